package con.music.songs.loader.tube;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible, so repeated runs make it
 * blink.
 */
final class Radio68592_ProgressCallback implements Runnable
{
   final Radio68592 radio;

   Radio68592_ProgressCallback(Radio68592 r)
   {
      radio = r;
   }

   @Override
   public final void run()
   {
      // toggle visibility to blink the view
      if (radio.timeCurrentView != null)
      {
         if (radio.audioServicePausedAtPause)
         {
            radio.timeCurrentView.setVisibility(View.VISIBLE);
         }
         else
         {
            radio.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         // audioServicePausedAtPause holds whether the view is now visible or hidden, and it is inverted on every
         // run.
         radio.audioServicePausedAtPause = radio.audioServicePausedAtPause ? false : true;
      }
   }
}
