/*
 * Listens for the ringtone service's success and error broadcasts for the station screen; both
 * actions are matched, but nothing is done for either of them.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

        public class Radio63378SetRingtoneReceiver extends BroadcastReceiver {
    final Radio63378 radio;

    public Radio63378SetRingtoneReceiver(Radio63378 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("con.music.songs.loader.tube.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("con.music.songs.loader.tube.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
