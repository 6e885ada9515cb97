/*
 * Turns stream statistics for one item into the track-info dialog. It clears dialog 3 and any open
 * dialog, builds the title and a multi-line stream status text from the metadata, blanks artist,
 * album and year, and then shows dialog 2.
 */
package con.music.songs.loader.tube;

final class Radio63379StreamInfoCallback implements MetadataCallback 
{
  final Radio63379 radio;
  final AudioItem item;

  Radio63379StreamInfoCallback(final Radio63379 tube, final AudioItem audioItem) 
  {
    radio = tube;
    item = audioItem;
  }

  @Override
  public final void onMetadataReceived(StreamStats metadata) 
  {
    radio.removeDialog(3);
    radio.dismissDialogSafe();
    
    // A null result, or the very StreamStats.empty() instance (compared by reference), falls back
    // to the plain item title with no stream text.
    if ((metadata == null) || metadata == StreamStats.empty()) 
    {
      radio.trackInfoTitle = item.getTitle();      
      radio.trackInfoShoutcast = "";
    } 
    else 
    {
      final String separator = System.getProperty("line.separator");
      // An item titled A with song title B gives A, two line separators, then B. An empty song
      // title leaves just A.
      if (metadata.getSongTitle().length() > 0) 
        radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();      
      else 
        radio.trackInfoTitle = item.getTitle();
      
      // The first line says online for any nonzero status and offline for zero. Then come lines
      // for current and unique listeners, peak, max and bitrate, joined by the line separator.
      radio.trackInfoShoutcast = (metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + separator + 
	radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + separator + 
	radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + separator + 
	radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + separator + 
	radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
    }
    
    // Both branches blank these because stream stats carry no artist, album or year.
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();
    radio.showingTrackInfo = true;
    radio.clearTask();
    radio.showDialog(2);
  }
}
