package con.music.songs.loader.tube;

import android.app.Activity;

/**
 * The lifecycle hooks that every screen calls, and the way a screen starts another. Creating,
 * pausing and resuming a screen is passed on to the ad networks of FallbackManager.
 */
public final class ActivityTracker {

	private ActivityTracker() {
	}

	/**
	 * Runs the starter of a scheduled launch.
	 */
	public static void schedule(Activity activity, Runnable starter) {
		starter.run();
	}

	/**
	 * Forgets launches that are not yet scheduled; there are none to keep.
	 */
	public static void reset() {
	}

	public static void activityCreated(Activity activity) {
		FallbackManager.onActivity(activity);
	}

	public static void activityStarted(Activity activity) {
	}

	public static void activityResumed(Activity activity) {
		FallbackManager.dispatchSecond(activity);
	}

	public static void activityPaused(Activity activity) {
		FallbackManager.dispatchFirst(activity);
	}

	public static void activityStopped(Activity activity) {
	}

	public static void activityDestroyed(Activity activity) {
	}

	public static void activityRestarted() {
	}

	public static void backPressed(Activity activity) {
	}
}
