/*
 * Registered by the activity for the ringtone service's set and error broadcasts; onReceive only
 * compares the action with both names and changes no state.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio63381SetRingtoneReceiver extends BroadcastReceiver {
   final Radio63381 activity;

   public Radio63381SetRingtoneReceiver(Radio63381 radio) {
      this.activity = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!"con.music.songs.loader.tube.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "con.music.songs.loader.tube.SetRingtoneService.ERROR".equals(action);
      }
   }
}
