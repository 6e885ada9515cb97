/*
 * Turns loaded metadata for one item into the radio's track-info fields. It first clears dialog 3
 * and any open dialog. It takes the title and description from the item and the artist, album and
 * year from the metadata, then shows dialog 2.
 */
package con.music.songs.loader.tube;

final class Radio63379TrackInfoCallback implements MetadataListener 
{
  final Radio63379 radio;
  final AudioItem item;
  
  Radio63379TrackInfoCallback(final Radio63379 tube, final AudioItem audioItem) 
  {
    radio = tube;
    item = audioItem;
  }
  
  @Override
  public final void onMetadataLoaded(TrackMetadata trackInfo) 
  {
    radio.removeDialog(3);
    radio.dismissDialogSafe();

    radio.trackInfoTitle = item.getTitle();
    
    // A null result still shows the dialog, with artist, album and year left empty.
    if (trackInfo != null) 
    {
      radio.trackInfoArtist = trackInfo.getArtist();
      radio.trackInfoAlbum = trackInfo.getAlbum();
      radio.trackInfoYear = trackInfo.getYear();
    } 
    else 
    {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.showingTrackInfo = true;
    radio.clearTask();
    radio.showDialog(2);
  }
}
