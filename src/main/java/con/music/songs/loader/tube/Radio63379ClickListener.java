/*
 * Sets the radio's showingTrackInfo flag back to false when any button of the attached dialog is
 * clicked, whatever the which value is.
 */
package con.music.songs.loader.tube;

import android.content.DialogInterface;

final class Radio63379ClickListener implements DialogInterface.OnClickListener 
{
  final Radio63379 radio;
  
  Radio63379ClickListener(final Radio63379 tube) 
  {
    radio = tube;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    radio.showingTrackInfo = false;
  }
}
