/*
 * The OK button of the track-info dialog clears showingTrackInfo, just as cancelling it does in
 * TrackInfoCancelListener.
 */
package con.music.songs.loader.tube;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener
{
   final Radio68592 radio;

   TrackInfoOkListener(Radio68592 r)
   {
      radio = r;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      radio.showingTrackInfo = false;
   }
}
