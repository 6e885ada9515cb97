package con.music.songs.loader.tube;

import android.view.View;

/*
 * Blinks the current time view on the UI.
 */
final class BlinkIndicatorTask implements Runnable
{
	private final Radio63382 radio;

	BlinkIndicatorTask( Radio63382 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (this.radio.timeCurrentView != null) {
			// Each run flips blinkVisible, so successive runs alternate the time view between
			// visible and hidden. Nothing happens without the view.
			if (this.radio.blinkVisible) {
				this.radio.timeCurrentView.setVisibility( View.VISIBLE );
			}
			else {
				this.radio.timeCurrentView.setVisibility( View.INVISIBLE );
			}
			this.radio.blinkVisible = !this.radio.blinkVisible;
		}
	}
}
