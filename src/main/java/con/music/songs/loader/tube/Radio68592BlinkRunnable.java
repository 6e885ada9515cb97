package con.music.songs.loader.tube;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible, so repeated runs make it
 * blink.
 */
final class Radio68592BlinkRunnable implements Runnable
{
   final Radio68592 radio;

   Radio68592BlinkRunnable(Radio68592 r)
   {
      radio = r;
   }

   @Override
   public final void run()
   {
      // toggle visibility to blink the view
      if (radio.timeCurrentView != null)
      {
         if (radio.blinkVisible)
         {
            radio.timeCurrentView.setVisibility(View.VISIBLE);
         }
         else
         {
            radio.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         // blinkVisible holds whether the view is now visible or hidden, and it is inverted on every
         // run.
         radio.blinkVisible = !radio.blinkVisible;
      }
   }
}
