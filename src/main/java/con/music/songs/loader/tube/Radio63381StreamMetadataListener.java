/*
 * Fills the Radio63381 info fields from stream statistics and opens the info dialog. It first
 * removes dialog 3 and clears info loading. It then builds the title and a multi-line status block
 * from the stats, blanks artist, album and year, and takes the description from the item. The
 * fields are set before showingTrackInfo is raised and dialog 2 is prepared and shown.
 */
package con.music.songs.loader.tube;

/**
 * For streaming radio through shoutcast streams
 */
final class Radio63381StreamMetadataListener implements MetadataCallback {

    final AudioItem item;
    final Radio63381 radio;
    
    Radio63381StreamMetadataListener(Radio63381 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onMetadataReceived(StreamStats stats) {

        radio.removeDialog(3);
        radio.clearInfoLoading();

        // The empty stats instance and null both give just the item title with no status block.
        if (stats == StreamStats.empty() || stats == null) {
            radio.infoTitle = item.getTitle();
            radio.infoShoutcast = "";
        }else {
            
            String nl = System.getProperty("line.separator");
            // A non-empty song title is placed after a blank line, as the item title, two
            // separators, then the song name.
            if (stats.getSongTitle().length() > 0) {
                radio.infoTitle = item.getTitle() + nl + nl + stats.getSongTitle();
            }else {
                radio.infoTitle = item.getTitle();
            }
            // Status 0 reads as offline and any other value as online. The following lines are
            // formatted strings for current and unique listeners, peak, maximum and bitrate, each
            // joined by the platform line separator.
            radio.infoShoutcast = 
                ((stats.getStatus() == 0) ? 
                    radio.getString(R.string.metadata_status_offline) :
                    radio.getString(R.string.metadata_status_online)) + nl +
                radio.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(), stats.getUniqueListeners()) + nl + 
                radio.getString(R.string.metadata_peak_listeners, stats.getPeakListeners()) + nl +
                radio.getString(R.string.metadata_max_listeners, stats.getMaxListeners()) + nl +
                radio.getString(R.string.metadata_bitrate, stats.getBitrate());
        }
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoYear = "";
        radio.infoDescription = item.getDescription();
            
        // Fields are set before the flag is set and dialog 2 is shown.
        radio.showingTrackInfo = true;
        radio.prepareInfoDialog();
        radio.showDialog(2);
    }
}
