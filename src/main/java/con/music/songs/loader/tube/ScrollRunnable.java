package con.music.songs.loader.tube;

import android.widget.ScrollView;

/**
 * Dialog is ready. This runnable is queued to ensure
 * layout is complete.
 */
final class ScrollRunnable implements Runnable {
    
    /**
     * Parent radio
     */
    final Radio63380 radio;
    
    /**
     * Child scroll view
     */
    final ScrollView scrollView;
        
    ScrollRunnable(Radio63380 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
       // Restores the saved vertical offset. Run from a queued runnable because scrolling before
       // layout has no effect.
       scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
