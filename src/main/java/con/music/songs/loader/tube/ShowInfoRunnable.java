package con.music.songs.loader.tube;

/**
 * Runnable from async task thread to display results on the main thread
 */
final class ShowInfoRunnable implements Runnable {
    
    final AudioItem item;
    final Radio63380 radio;
    
    ShowInfoRunnable(Radio63380 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void run() {

        radio.removeDialog(3);
        Radio63380.clearInfoLoading(radio);
        // Unlike the callbacks, this resets the info state before filling the fields rather than
        // after.
        Radio63380.resetInfoState(radio);

        // Only the title and URL are known here. Every other field is blanked.
        radio.infoTitle = item.getTitle();
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoYear = "";
        radio.infoShoutcast = "";
        radio.infoUrl = item.getUrl();

        Radio63380.updateInfoFields(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
