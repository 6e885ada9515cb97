/*
 * Accepts cache service broadcasts for the station screen but does nothing with any of them.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

        public class Radio63378AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio63378 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
