/*
 * Restores the given scroll view to the radio's saved vertical offset, at horizontal position 0,
 * whenever run.
 */
package con.music.songs.loader.tube;

import android.widget.ScrollView;

final class Radio68227ScrollRunnable implements Runnable
{
   final Radio68227 radio;
   final ScrollView scrollView;

   Radio68227ScrollRunnable(Radio68227 r, ScrollView sv)
   {
      radio = r;
      scrollView = sv;
   }

   @Override
   public final void run()
   {
      scrollView.scrollTo(0, radio.trackInfoScrollY);
   }
}
