package con.music.songs.loader.tube;

/**
 * When a playlist's expandable entries are fetched.
 */
public enum ExpandMode {
	AUTOMATIC
}
