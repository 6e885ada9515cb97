/*
 * Turns stream statistics for the held item into the Radio63382 track info fields, then shows
 * dialog 2 after removing dialog 3. Usable statistics add the current song to the title and build
 * a multi-line statistics block. Otherwise only the item's title is used.
 */
package con.music.songs.loader.tube;

/**
 * Updates media information using extended shoutcast properties and shows
 * the track information dialog.
 */
final class StreamInfoHandler implements MetadataCallback
{
	final Radio63382 radio;
	final AudioItem item;

	StreamInfoHandler( Radio63382 radio, AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataReceived( StreamStats statistics )
	{
		radio.removeDialog( 3 );
        radio.clearInfoLoading();
		// Both null and the instance returned by StreamStats.empty(), compared by reference, count
		// as no statistics.
		if (statistics != null && statistics != StreamStats.empty()) {
			String sep = System.getProperty( "line.separator" );
			StringBuilder title = new StringBuilder(256);
			// For an item titled Jazz and song Blue, the title becomes Jazz, a blank line, then
			// Blue; an empty song title leaves just Jazz.
			if (statistics.getSongTitle().length() > 0) {
				title.append( item.getTitle() ).append( sep ).append( sep ).append( statistics.getSongTitle() );
			}
			else {
				title.append( item.getTitle() );
			}
			radio.trackInfoTitle = title.toString();
			StringBuilder data = new StringBuilder(256);
			// Any non-zero status reads as online. Each line ends with the platform line separator
			// except the last one, the bitrate line.
			data.append( (statistics.getStatus() != 0
				? radio.getString( R.string.metadata_status_online )
				: radio.getString( R.string.metadata_status_offline )) ).append( sep );
			data.append( radio.getString(
				R.string.metadata_current_listeners, statistics.getCurrentListeners(),
				statistics.getUniqueListeners() ) ).append( sep );
			data.append( radio.getString(
				R.string.metadata_peak_listeners, statistics.getPeakListeners() ) ).append( sep );
			data.append( radio.getString(
				R.string.metadata_max_listeners, statistics.getMaxListeners() ) ).append( sep );
			data.append( radio.getString(
				R.string.metadata_bitrate, statistics.getBitrate() ) );
			radio.trackInfoShoutcast = data.toString();
		}
		else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.showingTrackInfo = true;
        radio.prepareInfoDialog();
        radio.showDialog( 2 );
	}
}
