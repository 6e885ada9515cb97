package con.music.songs.loader.tube;

/**
 * Shows the track information dialog with only the title and URL of the item.
 */
final class ShowBasicTrackInfo implements Runnable
{
	private final Radio63381 radio;
	private final AudioItem item;

	ShowBasicTrackInfo( Radio63381 radio, AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// Dialog 3 is removed first. Only the title and URL are kept.
		radio.removeDialog( 3 );
        radio.clearInfoLoading();
        radio.prepareInfoDialog();
		radio.infoTitle = item.getTitle();
		// Every other field is blanked so nothing from an earlier track shows in the dialog.
		radio.infoArtist = "";
		radio.infoAlbum = "";
		radio.infoYear = "";
		radio.infoShoutcast = "";
		radio.infoDescription = item.getDescription();
		radio.showingTrackInfo = true;
		radio.showDialog( 2 );
	}
}
