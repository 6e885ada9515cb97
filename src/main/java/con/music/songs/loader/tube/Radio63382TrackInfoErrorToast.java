package con.music.songs.loader.tube;

import android.widget.Toast;

/**
 * Shows a toast indicating an error occurred while obtaining metadata
 * information.
 */
final class Radio63382TrackInfoErrorToast implements Runnable
{
	private final Radio63382 radio;

	Radio63382TrackInfoErrorToast( Radio63382 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		// Dialog 3 is removed even on failure, so it does not stay open behind the toast.
		radio.removeDialog( 3 );
		Toast.makeText( radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}
}
