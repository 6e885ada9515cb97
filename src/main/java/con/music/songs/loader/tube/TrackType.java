package con.music.songs.loader.tube;

/**
 * The kind of a track, as the RadioNNNNN_track_types arrays name it: a live stream, a file bundled
 * in the assets under the playlist's folder, a remote file, or a playlist file that expands into
 * live streams.
 */
public enum TrackType {
	STREAM, ASSET, FILE, PLAYLIST;

	public boolean isLiveStream() {
		return this == STREAM;
	}
}
