/*
 * Handles a failed track-info lookup by removing dialog 3 from the radio and then showing a long
 * toast that says track info could not be obtained.
 */
package con.music.songs.loader.tube;

import android.widget.Toast;

final class Radio63379ErrorToastRunnable implements Runnable 
{
  final Radio63379 radio;
  
  Radio63379ErrorToastRunnable(final Radio63379 tube) 
  {
    radio = tube;
  }
  
  @Override
  public final void run() 
  {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
