/*
 * Scrolls the given scroll view back to the activity's saved vertical offset trackInfoScrollY,
 * with horizontal scroll at zero.
 */
package con.music.songs.loader.tube;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable
{
   final Radio68226 radio;
   final ScrollView scrollView;

   ScrollToPositionTask(Radio68226 r, ScrollView sv)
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
