package con.music.songs.loader.tube;

/**
 * Receives a live stream's statistics from ExtractTask.
 */
public interface MetadataCallback {
	void onMetadataReceived(StreamStats stats);
}
