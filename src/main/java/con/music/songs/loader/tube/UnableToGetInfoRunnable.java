package con.music.songs.loader.tube;

import android.widget.Toast;

/**
 * Runnable from async task thread to display results on the main thread
 */
final class UnableToGetInfoRunnable implements Runnable {

    final Radio63380 radio;
    
    UnableToGetInfoRunnable(Radio63380 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        // Dialog 3 is closed and a long toast reports the failure. No info dialog is opened.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
