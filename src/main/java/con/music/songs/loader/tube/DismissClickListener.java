/*
 * Clears the radio's showingTrackInfo flag when a button of the track info dialog is clicked,
 * whatever its id, so the info counts as closed.
 */
package con.music.songs.loader.tube;

import android.content.DialogInterface;

/**
 * Called by track info dialog event handler
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
  
    private final Radio63380 radio;
    
    DismissClickListener(Radio63380 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onClick(DialogInterface iface, int id) {
        radio.showingTrackInfo = false;
    }
}
