/*
 * Clears showingTrackInfo on the Radio63382 instance whenever the dialog this listener is attached
 * to is cancelled.
 */
package con.music.songs.loader.tube;

import android.content.DialogInterface;

final class Radio63382DialogCancelListener implements DialogInterface.OnCancelListener
{
	private final Radio63382 radio;

	Radio63382DialogCancelListener( Radio63382 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel( DialogInterface dialog )
	{
		radio.showingTrackInfo = false;
	}
}
