/*
 * Matches the ringtone service's RINGTONE_SET and ERROR broadcasts by action, and takes no action
 * on either.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver
		extends BroadcastReceiver {
	/**
	 * The activity that creates and registers this receiver in onStart.
	 */
	final Radio63380 radio;
	
	public SetRingtoneReceiver(Radio63380 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action;
		
		action = intent.getAction();
		if ("con.music.songs.loader.tube.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("con.music.songs.loader.tube.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
