/*
 * Scrolls the track-info view back to the vertical offset the station keeps in trackInfoScrollY,
 * always at horizontal offset 0.
 */
package con.music.songs.loader.tube;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable
{
   final Radio68592 radio;
   final ScrollView scrollView;

   ScrollToBottomRunnable(Radio68592 r, ScrollView sv)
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
