/*
 * Broadcast receiver with a Radio68592 field whose onReceive ignores every intent it gets.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio68592AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio68592 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
