/*
 * When a dialog is cancelled, this stops the radio's pending trackInfoTask with interruption,
 * clears it, and tears down its dialogs.
 */
package con.music.songs.loader.tube;

import android.content.DialogInterface;

final class Radio63378TaskCancelListener implements DialogInterface.OnCancelListener 
{
  final Radio63378 radio;
  
  Radio63378TaskCancelListener(final Radio63378 tube) 
  {
    radio = tube;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) 
  {
    // With no stored task, the dialog cleanup below is skipped as well.
    if (radio.trackInfoTask == null) return;
    radio.trackInfoTask.cancel(true);
    radio.clearTask();
    radio.dismissDialogSafe();
    radio.removeDialog(3);
  }
}
