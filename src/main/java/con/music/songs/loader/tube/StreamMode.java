package con.music.songs.loader.tube;

/**
 * How a track is played; the settings screen's DEFAULT_PLAY_MODE holds its name.
 */
public enum StreamMode {
	STREAM
}
