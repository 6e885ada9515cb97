package con.music.songs.loader.tube;

/**
 * Async task query callback loads the ui with track info
 */
final class Radio63380TrackInfoListener implements MetadataListener {
    final AudioItem item;
    final Radio63380 radio;
    
    Radio63380TrackInfoListener(Radio63380 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onMetadataLoaded(TrackMetadata info) {
        
        radio.removeDialog(3);
        radio.clearInfoLoading();
                        
        radio.trackTitle = item.getTitle();       
        // A null result leaves artist, album and year blank. The title and URL still come from the
        // item.
        if (info != null) {
            radio.trackArtist = info.getArtist();
            radio.trackAlbum = info.getAlbum();
            radio.trackYear = info.getYear();
        }else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        // Stream figures are cleared so none from an earlier stream show with this track.
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
                    
        // Fields are set before the flag is set and dialog 2 is shown.
        radio.showingTrackInfo = true;
        radio.resetInfoState();
        radio.showDialog(2);
    }
}
