package con.music.songs.loader.tube;

import android.view.View;

/**
 * Runnable from main thread to blink the current time view
 */
final class Radio63381BlinkRunnable implements Runnable {
  
    final Radio63381 radio;
        
    Radio63381BlinkRunnable(Radio63381 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        // Does nothing while the time view is absent.
        if (radio.timeCurrentView != null) {
            // Each run shows or hides the view by the blink phase, then flips it.
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            }else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
