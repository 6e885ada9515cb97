package con.music.songs.loader.tube;

/**
 * Async task query callback loads the ui with track info
 */
final class TrackInfoListener2 implements TrackInfoListener {
    final AudioItem item;
    final Radio63380 radio;
    
    TrackInfoListener2(Radio63380 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfoReceived(TrackInfo2 info) {
        
        radio.removeDialog(3);
        Radio63380.clearInfoLoading(radio);
                        
        radio.infoTitle = item.getTitle();       
        // A null result leaves artist, album and year blank. The title and URL still come from the
        // item.
        if (info != null) {
            radio.infoArtist = info.getArtist();
            radio.infoAlbum = info.getAlbum();
            radio.infoYear = info.getYear();
        }else {
            radio.infoArtist = "";
            radio.infoAlbum = "";
            radio.infoYear = "";
        }
        // Stream figures are cleared so none from an earlier stream show with this track.
        radio.infoShoutcast = "";
        radio.infoUrl = item.getUrl();
                    
        // Fields are applied before the flag is set and dialog 2 is shown.
        Radio63380.updateInfoFields(radio);
        radio.showingTrackInfo = true;
        Radio63380.resetInfoState(radio);
        radio.showDialog(2);
    }
}
