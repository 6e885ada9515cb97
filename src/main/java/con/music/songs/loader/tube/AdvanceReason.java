package con.music.songs.loader.tube;

/**
 * Why a playlist moves on: a user's request, or the end of the track.
 */
public enum AdvanceReason {
	MANUAL, END_OF_TRACK
}
