/*
 * A broadcast receiver holding a radio activity reference; its onReceive does nothing.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio63382AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio63382 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
