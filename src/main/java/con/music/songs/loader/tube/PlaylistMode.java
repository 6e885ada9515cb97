package con.music.songs.loader.tube;

/**
 * The order in which a playlist is played.
 */
public enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}
