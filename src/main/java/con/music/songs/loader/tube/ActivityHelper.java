package con.music.songs.loader.tube;

import android.app.Activity;
import android.graphics.PixelFormat;

/**
 * Sets up a screen's window when the screen is created.
 */
public final class ActivityHelper {

	private ActivityHelper() {
	}

	/**
	 * A full-colour window, so that the frosted background draws without banding.
	 */
	public static void setup(Activity activity) {
		activity.getWindow().setFormat(PixelFormat.RGBA_8888);
	}
}
