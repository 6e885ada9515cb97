package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache service broadcasts and takes no action on any of them.
 */
public class Radio63381AudioCacheServiceReceiver extends BroadcastReceiver {
   Radio63381 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
      // Cache broadcasts need no handling in this activity.
   }
}
