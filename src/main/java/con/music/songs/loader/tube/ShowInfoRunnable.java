/*
 * Opens the track info dialog for an item with no fetched metadata. On the main thread it removes
 * dialog 3, clears loading and info state, takes the title and description from the item, blanks
 * the other fields, and shows dialog 2.
 */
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
        radio.clearInfoLoading();
        radio.resetInfoState();

        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();

        // The flag is raised just before dialog 2 is shown, and DismissClickListener and
        // DismissCancelListener clear it again.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
