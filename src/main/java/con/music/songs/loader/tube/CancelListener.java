/*
 * Clears the station's showingTrackInfo flag when the dialog is cancelled. OkClickListener does
 * the same for a button press.
 */
package con.music.songs.loader.tube;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener
{
   final Radio68227 radio;

   CancelListener(Radio68227 r)
   {
      radio = r;
   }

   @Override
   public final void onCancel(DialogInterface dialog)
   {
      radio.showingTrackInfo = false;
   }
}
