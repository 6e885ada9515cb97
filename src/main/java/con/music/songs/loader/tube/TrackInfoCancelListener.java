/*
 * When the track-info dialog is cancelled rather than confirmed, clears showingTrackInfo, as
 * TrackInfoOkListener does for the OK button.
 */
package con.music.songs.loader.tube;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
   final Radio68592 radio;

   TrackInfoCancelListener(Radio68592 r)
   {
      radio = r;
   }

   @Override
   public final void onCancel(DialogInterface dialog)
   {
      radio.showingTrackInfo = false;
   }
}
