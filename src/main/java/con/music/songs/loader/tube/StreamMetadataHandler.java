/*
 * Copies a loaded TrackMetadata, plus the held item's title and description, into the Radio63382
 * track info fields, then shows dialog 2 after removing dialog 3 and calling clearInfoLoading.
 */
package con.music.songs.loader.tube;

/**
 * Fills in the track information from the metadata result and shows the
 * track information dialog.
 */
final class StreamMetadataHandler implements MetadataListener
{
	final Radio63382 radio;
	final AudioItem item;

	StreamMetadataHandler( Radio63382 radio, AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded( TrackMetadata info )
	{
		radio.removeDialog( 3 );
        radio.clearInfoLoading();
		radio.trackInfoTitle = item.getTitle();
		// A null result blanks artist, album and year, so no values from an earlier track remain.
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		}
		else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.showingTrackInfo = true;
        radio.prepareInfoDialog();
        radio.showDialog( 2 );
	}
}
