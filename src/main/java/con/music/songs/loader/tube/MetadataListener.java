package con.music.songs.loader.tube;

/**
 * Receives the tags of a file or asset from FileInfoLoader or MetadataExtractTask.
 */
public interface MetadataListener {
	void onMetadataLoaded(TrackMetadata metadata);
}
