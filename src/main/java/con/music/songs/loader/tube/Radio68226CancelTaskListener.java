/*
 * On dialog cancel, stops any pending track info task on the radio and resets its scroll position
 * and track info state.
 */
package con.music.songs.loader.tube;

import android.content.DialogInterface;

final class Radio68226CancelTaskListener implements DialogInterface.OnCancelListener
{
   final Radio68226 radio;

   Radio68226CancelTaskListener(Radio68226 r)
   {
      radio = r;
   }

   @Override
   public final void onCancel(DialogInterface dialog)
   {
      // With no task present, the radio's state and dialogs are left untouched.
      if (radio.trackInfoTask != null)
      {
         radio.trackInfoTask.cancel(true);

         radio.resetTrackInfoScroll();
         radio.cancelTrackInfo();
         radio.removeDialog(3);
      }
   }
}
