package con.music.songs.loader.tube;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible; blinkVisible holds the blink
 * phase.
 */
final class Radio63379BlinkRunnable implements Runnable
{
  final Radio63379 radio;
  
  Radio63379BlinkRunnable(final Radio63379 tube) 
  {
    radio = tube;
  }
  
  @Override
  public final void run() 
  {
    // If the current time view is  not available, just return.
    if (radio.timeCurrentView == null) return;          
    // Update the visibility of the view.
    if (radio.blinkVisible) radio.timeCurrentView.setVisibility(View.VISIBLE);
    else radio.timeCurrentView.setVisibility(View.INVISIBLE);
    // Flip the blink state.
    radio.blinkVisible = !radio.blinkVisible;
  }
}
