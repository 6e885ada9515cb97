/*
 * Sets the radio's showingTrackInfo flag back to false when any button of the attached dialog is
 * clicked, whatever the which value is.
 */
package con.music.songs.loader.tube;

import android.content.DialogInterface;

final class Radio63378ClickListener implements DialogInterface.OnClickListener 
{
  final Radio63378 radio;
  
  Radio63378ClickListener(final Radio63378 tube) 
  {
    radio = tube;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    radio.showingTrackInfo = false;
  }
}
