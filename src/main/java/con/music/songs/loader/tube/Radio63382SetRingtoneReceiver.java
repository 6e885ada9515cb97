/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the radio activity, which
 * registers it in onStart and unregisters it in onStop; both branches take no action.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio63382SetRingtoneReceiver extends BroadcastReceiver {
	final Radio63382 activity;

	/**
	 * Constructor for passing in the main activity.
	 *
	 * @param activity the activity to update
	 */
	public Radio63382SetRingtoneReceiver(Radio63382 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("con.music.songs.loader.tube.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("con.music.songs.loader.tube.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
