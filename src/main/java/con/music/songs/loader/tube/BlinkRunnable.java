/*
 * Shows or hides the Radio63380 current-time view on each run, then flips the shared blinkVisible
 * flag, so repeated posts make the time blink.
 */
package con.music.songs.loader.tube;

import android.view.View;

/**
 * Runnable from main thread to blink the current time view
 */
final class BlinkRunnable implements Runnable {
  
    final Radio63380 radio;
        
    BlinkRunnable(Radio63380 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        if (radio.timeCurrent != null) {
            if (radio.blinkVisible) {
                radio.timeCurrent.setVisibility(View.VISIBLE);
            }else {
                radio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            // The flag flips only after the phase is applied, so the next run shows the opposite
            // phase; a null time view leaves the flag as it was.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
