/*
 * Updates the Radio63380 seek bar and current-time text from the audio service position. While
 * playback continues it reposts itself one second later, so the display ticks each second until
 * playback stops.
 */
package con.music.songs.loader.tube;

/**
 * Runnable from main thread to update progress bar
 */
final class ProgressUpdater implements Runnable {

    /**
     * Parent ui
     */
    final Radio63380 radio;
        
    ProgressUpdater(Radio63380 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        // Without an audio service nothing updates and no repost happens, which ends the cycle.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int progress = radio.audioService.getPosition();
                // A position of -1 is shown as "0:00", and the seek bar is still given -1.
                if (progress != -1) {
                    radio.seekBar.setProgress(progress);
                    radio.setTimeText(TimeFormat.format(progress));
                }else {
                    radio.seekBar.setProgress(progress);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // The repost happens only while playing, so a pause or stop ends the loop, and
                    // the updater has to be posted again to resume.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            }else {
                // Without a seek bar, the time view is used for text and reposting.
                int progress = radio.audioService.getPosition();
                if (progress != -1) {
                    radio.setTimeText(TimeFormat.format(progress));
                }else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrent.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }
}
