package con.music.songs.loader.tube;

import android.os.Handler;
import android.os.Looper;

/**
 * Blinks the elapsed time while playback is paused: runs its runnable on the main thread every
 * half second from startBlinking until stopBlinking.
 */
public class PositionTimer implements Runnable {

	private static final long PERIOD_MILLIS = 500;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable blink;
	private boolean blinking;

	public PositionTimer(Runnable blink) {
		this.blink = blink;
	}

	public void startBlinking() {
		if (!blinking) {
			blinking = true;
			handler.postDelayed(this, PERIOD_MILLIS);
		}
	}

	public void stopBlinking() {
		blinking = false;
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (blinking) {
			blink.run();
			handler.postDelayed(this, PERIOD_MILLIS);
		}
	}
}
