/*
 * Sets the radio's showingTrackInfo flag back to false when the dialog this listener is attached
 * to is cancelled.
 */
package con.music.songs.loader.tube;

import android.content.DialogInterface;

final class Radio63379CancelListener implements DialogInterface.OnCancelListener 
{
  final Radio63379 radio;
  
  Radio63379CancelListener(final Radio63379 tube) 
  {
    radio = tube;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) 
  {
    radio.showingTrackInfo = false;
  }
}
