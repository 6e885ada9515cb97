/*
 * Clears showingTrackInfo on the Radio63382 instance when any button of its dialog is clicked;
 * which button is ignored.
 */
package con.music.songs.loader.tube;

import android.content.DialogInterface;

final class Radio63382DialogClickListener implements DialogInterface.OnClickListener
{
	private final Radio63382 radio;

	Radio63382DialogClickListener( Radio63382 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		radio.showingTrackInfo = false;
	}
}
