/*
 * Receives the SetRingtoneService broadcasts for Radio68592, registered in onStart for
 * RINGTONE_SET and ERROR. Both actions are matched, but neither branch does anything with them.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio68592SetRingtoneReceiver extends BroadcastReceiver {
	final Radio68592 activity;
	public Radio68592SetRingtoneReceiver(Radio68592 activity) {
		super();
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
