/*
 * Shows the track-info dialog for an item without fetched metadata: it clears dialog 3, any open
 * dialog and the stored task, fills title and description from the item, blanks artist, album,
 * year and stream text, and then shows dialog 2.
 */
package con.music.songs.loader.tube;

final class Radio63379ShowTrackInfoRunnable implements Runnable 
{
  final Radio63379 radio;
  final AudioItem item;
    
  Radio63379ShowTrackInfoRunnable(final Radio63379 tube, final AudioItem audioItem) 
  {
    radio = tube;
    item = audioItem;
  }

  @Override
  public final void run() 
  {
	radio.removeDialog(3);
    radio.dismissDialogSafe();
    radio.clearTask();
    
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
