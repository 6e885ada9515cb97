/*
 * Scrolls the given ScrollView to x 0 and to the vertical offset in the radio's trackInfoScrollY,
 * which is read when the runnable runs, not when it is built.
 */
package con.music.songs.loader.tube;

import android.widget.ScrollView;

final class Radio63379ScrollRunnable implements Runnable 
{
  final Radio63379 radio;
  final ScrollView  view;
  
  Radio63379ScrollRunnable(final Radio63379 tube, final ScrollView scrollView) 
  {
    radio = tube;
    view = scrollView;
  }
  
  @Override
  public final void run() 
  {
    view.scrollTo(0, radio.trackInfoScrollY);
  }
}
