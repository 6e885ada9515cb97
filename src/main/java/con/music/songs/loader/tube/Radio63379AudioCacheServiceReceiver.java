package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache service broadcasts.
 */
public class Radio63379AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio63379 activity;

    /**
     * Every broadcast is ignored; delivering one has no effect on the activity.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // No cache broadcasts are acted on here.
    }

}
