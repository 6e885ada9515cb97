/*
 * On dialog cancel, stops Radio63382's currentTask with cancel(true), then calls prepareInfoDialog
 * and clearInfoLoading and removes dialog 3; with no current task nothing happens.
 */
package con.music.songs.loader.tube;

import android.content.DialogInterface;

/**
 * Cancels the running task when the dialog is cancelled.
 */
final class Radio63382TaskCancelListener implements DialogInterface.OnCancelListener
{
	private final Radio63382 radio;

	Radio63382TaskCancelListener( Radio63382 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel( DialogInterface dialog )
	{
		if (radio.currentTask != null) {
			radio.currentTask.cancel( true );
			radio.prepareInfoDialog();
			radio.clearInfoLoading();
			radio.removeDialog( 3 );
		}
	}
}
