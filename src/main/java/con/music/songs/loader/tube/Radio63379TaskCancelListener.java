/*
 * When a dialog is cancelled, this stops the radio's pending infoTask with interruption, clears
 * it, and tears down its dialogs.
 */
package con.music.songs.loader.tube;

import android.content.DialogInterface;

final class Radio63379TaskCancelListener implements DialogInterface.OnCancelListener 
{
  final Radio63379 radio;
  
  Radio63379TaskCancelListener(final Radio63379 tube) 
  {
    radio = tube;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) 
  {
    // With no stored task, the dialog cleanup below is skipped as well.
    if (radio.infoTask == null) return;
    
    radio.infoTask.cancel(true);
    radio.clearTask();
    radio.dismissDialogSafe();
    radio.removeDialog(3);
  }
}
