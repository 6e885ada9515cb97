/*
 * Wraps one activity and intent as a Runnable so the start can run later; run calls startActivity
 * on that activity.
 */
package con.music.songs.loader.tube;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an activity when ActivityTracker runs it.
 */
final class IntentStarter implements Runnable {

	private final Activity activity;
	private final Intent intent;

	IntentStarter(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void run() {
		activity.startActivity(intent);
	}
}
