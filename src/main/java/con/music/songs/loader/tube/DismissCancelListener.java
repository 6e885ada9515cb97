/*
 * Clears the radio's showingTrackInfo flag when the track info dialog is cancelled, for example
 * with the back key, so the info is no longer treated as shown.
 */
package con.music.songs.loader.tube;

import android.content.DialogInterface;

/**
 * Called by track info dialog event handler
 */
final class DismissCancelListener implements DialogInterface.OnCancelListener {
    
    private final Radio63380 radio;
    
    DismissCancelListener(Radio63380 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onCancel(DialogInterface iface) {
        radio.showingTrackInfo = false;
    }
}
