/*
 * Keeps the activity it was built with and compares the action of ringtone-service broadcasts with
 * the ringtone-set and error actions; neither outcome changes the activity.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast messages for the set ringtone action.
 */
public class Radio63379SetRingtoneReceiver extends BroadcastReceiver {
    final Radio63379 activity;

    public Radio63379SetRingtoneReceiver(Radio63379 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	if (!"con.music.songs.loader.tube.SetRingtoneService.RINGTONE_SET".equals(action)) {
    		"con.music.songs.loader.tube.SetRingtoneService.ERROR".equals(action);
    	}
    }
}
