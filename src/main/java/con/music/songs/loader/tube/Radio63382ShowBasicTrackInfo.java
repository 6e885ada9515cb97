package con.music.songs.loader.tube;

/**
 * Shows the track information dialog with only the title and URL of the item.
 */
final class Radio63382ShowBasicTrackInfo implements Runnable
{
	private final Radio63382 radio;
	private final AudioItem item;

	Radio63382ShowBasicTrackInfo( Radio63382 radio, AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// Dialog 3 is removed first. Only the title and description are kept.
		radio.removeDialog( 3 );
        radio.clearInfoLoading();
        radio.prepareInfoDialog();
		radio.trackInfoTitle = item.getTitle();
		// All other fields are blanked so nothing from an earlier track remains in the dialog.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.showingTrackInfo = true;
		radio.showDialog( 2 );
	}
}
