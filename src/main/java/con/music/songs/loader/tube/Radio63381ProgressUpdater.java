/*
 * Refreshes the Radio63381 seek bar and time text from the audio service position, and while
 * playing reposts progressTicker after one second, so updates repeat each second until playback
 * stops.
 */
package con.music.songs.loader.tube;

/**
 * Runnable from main thread to update progress bar
 */
final class Radio63381ProgressUpdater implements Runnable {

    final Radio63381 radio;
        
    Radio63381ProgressUpdater(Radio63381 radio) {
       this.radio = radio;
    }
    
    @Override
    public final void run() {
       // With no audio service the run does nothing, so no further tick is posted.
       if (radio.audioService != null) {
          if (radio.seekBar != null) {
             int progress = radio.audioService.getPosition();
             // The value -1 shows as "0:00", while the seek bar still receives -1.
             if (progress != -1) {
                radio.seekBar.setProgress(progress);
                radio.setTimeText(TimeFormat.format(progress));
             } else {
                radio.seekBar.setProgress(progress);
                radio.setTimeText("0:00");
             }
             // Only a playing service keeps the loop alive, so after a pause the ticker must be
             // posted again.
             if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.progressTicker, 1000);
             }
          }else {
             // Without a seek bar, the time view carries the text and the repost.
             int progress = radio.audioService.getPosition();
             if (progress != -1) {
                radio.setTimeText(TimeFormat.format(progress));
             } else {
                radio.setTimeText("0:00");
             }
             if (radio.audioService.isPlaying()) {
                radio.timeCurrentView.postDelayed(radio.progressTicker, 1000);
             }
          }
       }
    }
}
