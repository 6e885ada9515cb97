/*
 * Refreshes the elapsed-time text, and the seek bar when one exists, from the audio service's
 * position. It then reposts itself one second later while the service is still playing, so the
 * updates stop once playback stops.
 */
package con.music.songs.loader.tube;

import android.text.format.DateUtils;

final class ProgressUpdateTask implements Runnable
{
	final Radio63382 radio;

	ProgressUpdateTask( Radio63382 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (this.radio.audioService != null) {
			if ( this.radio.progressSeekBar != null) {
				int position = this.radio.audioService.getPosition();
				// A position of -1 shows 0:00 instead of a formatted time.
				if (position != -1) {
					this.radio.progressSeekBar.setProgress( position );
					this.radio.setTimeText( TimeFormat.format( position ) );
				}
				else {
					this.radio.progressSeekBar.setProgress( position );
					this.radio.setTimeText( "0:00" );
				}
				// re-run the position updater if we're still playing
				if (this.radio.audioService.isPlaying()) {
					this.radio.progressSeekBar.postDelayed( this.radio.positionUpdater, DateUtils.SECOND_IN_MILLIS );
				}
			}
			else {
				int position = this.radio.audioService.getPosition();
				if (position != -1) {
					this.radio.setTimeText( TimeFormat.format( position ) );
				}
				else {
					this.radio.setTimeText( "0:00" );
				}
				// re-run the position updater if we're still playing
				if (this.radio.audioService.isPlaying()) {
					// Without a seek bar, the time view is the one that reposts the task.
					this.radio.timeCurrentView.postDelayed( this.radio.positionUpdater, DateUtils.SECOND_IN_MILLIS );
				}
			}
		}
	}
}
