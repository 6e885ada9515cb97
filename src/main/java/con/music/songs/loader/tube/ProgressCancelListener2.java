package con.music.songs.loader.tube;

import android.content.DialogInterface;

/**
 * Cancelling the dialog stops a running track-info task with interruption. Nothing happens when
 * there is no task.
 */
final class ProgressCancelListener2 implements DialogInterface.OnCancelListener
{
   final Radio68227 radio;

   ProgressCancelListener2(Radio68227 r)
   {
      radio = r;
   }

   @Override
   public final void onCancel(DialogInterface dialog)
   {
      if (radio.loadTask != null)
      {
         radio.loadTask.cancel(true);

         radio.resetTrackInfoScroll();
         radio.cancelTrackInfo();
         radio.removeDialog(3);
      }
   }
}
