/*
 * Closes dialog 3, the progress dialog shown while track info is fetched, and reports in a long
 * toast that none came.
 */
package con.music.songs.loader.tube;

import android.widget.Toast;

final class ShowNoPlaylistRunnable implements Runnable
{
   final Radio68592 radio;

   ShowNoPlaylistRunnable(Radio68592 r)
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
