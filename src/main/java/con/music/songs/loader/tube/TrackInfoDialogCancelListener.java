/*
 * Cancelling the progress dialog cancels a running track-info fetch with cancel(true), then resets
 * the scroll offset and the pending info and removes dialog 3.
 */
package con.music.songs.loader.tube;

import android.content.DialogInterface;

final class TrackInfoDialogCancelListener implements DialogInterface.OnCancelListener
{
   final Radio68592 radio;

   TrackInfoDialogCancelListener(Radio68592 r)
   {
      radio = r;
   }

   @Override
   public final void onCancel(DialogInterface dialog)
   {
      // With no fetch under way, nothing is cancelled or reset.
      if (radio.trackInfoTask != null)
      {
         radio.trackInfoTask.cancel(true);

         radio.resetTrackInfoScroll();
         radio.cancelTrackInfo();
         radio.removeDialog(3);
      }
   }
}
