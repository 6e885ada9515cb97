/*
 * Handles a cancelled track-info loading dialog. A running load task is cancelled with
 * interruption, the info state and loading are cleared, and dialog 3 is removed.
 */
package con.music.songs.loader.tube;

import android.content.DialogInterface;

/**
 * Track info dialog event handler
 */
final class CancelTaskListener implements DialogInterface.OnCancelListener {

    private final Radio63380 radio;
    
    CancelTaskListener(Radio63380 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onCancel(DialogInterface iface) {
        // Without a load task, cancelling changes nothing here.
        if (radio.loadTask != null) {
            radio.loadTask.cancel(true);
            radio.resetInfoState();
            radio.clearInfoLoading();
            radio.removeDialog(3);
        }
    }
}
