/*
 * Copies a loaded TrackMetadata, plus the held item's title and description, into the Radio63381
 * info fields, then shows dialog 2 after removing dialog 3 and calling clearInfoLoading.
 */
package con.music.songs.loader.tube;

/**
 * Fills in the track information from the metadata result and shows the
 * track information dialog.
 */
final class MetadataResultHandler implements MetadataListener
{
	final Radio63381 radio;
	final AudioItem item;

	MetadataResultHandler( Radio63381 radio, AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded( TrackMetadata info )
	{
		radio.removeDialog( 3 );
        radio.clearInfoLoading();
		radio.infoTitle = item.getTitle();
		// A null result blanks artist, album and year, so no values from an earlier track remain.
		if (info != null) {
			radio.infoArtist = info.getArtist();
			radio.infoAlbum = info.getAlbum();
			radio.infoYear = info.getYear();
		}
		else {
			radio.infoArtist = "";
			radio.infoAlbum = "";
			radio.infoYear = "";
		}
		radio.infoShoutcast = "";
		radio.infoDescription = item.getDescription();
		radio.showingTrackInfo = true;
        radio.prepareInfoDialog();
        radio.showDialog( 2 );
	}
}
