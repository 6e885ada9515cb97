package con.music.songs.loader.tube;

/**
 * What happens when a track ends: nothing, the same track again, or the list again from the top.
 */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
