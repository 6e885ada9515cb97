/*
 * On cancel of its dialog, cancels the running load task with interruption, then resets the info
 * scroll, calls cancelTrackInfo and removes dialog 3; if no load task exists, nothing happens.
 */
package con.music.songs.loader.tube;

import android.content.DialogInterface;

final class Radio68227ProgressCancelListener implements DialogInterface.OnCancelListener
{
   final Radio68227 radio;

   Radio68227ProgressCancelListener(Radio68227 r)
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
