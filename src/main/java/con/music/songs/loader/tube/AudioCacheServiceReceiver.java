/*
 * A broadcast receiver whose onReceive takes no action on any intent and never reads its radio
 * field.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver
	extends BroadcastReceiver {
	Radio63380 radio;

	@Override
	public void onReceive(final Context context, final Intent intent) 
	{
	}
}
