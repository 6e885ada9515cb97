/*
 * Closes dialog 3 and shows a long toast saying the track info could not be got. Run it on the
 * main thread, as dialog and toast calls need.
 */
package con.music.songs.loader.tube;

import android.widget.Toast;

final class NoTrackPoster implements Runnable
{
   final Radio68227 radio;

   NoTrackPoster(Radio68227 r)
   {
      radio = r;
   }

   @Override
   public final void run()
   {
      radio.removeDialog(3);
      Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
