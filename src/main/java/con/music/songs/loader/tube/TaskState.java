package con.music.songs.loader.tube;

/**
 * The life of a cancellable playlist task (PlaylistFile, PlaylistBuilder).
 */
public enum TaskState {
	PENDING, RUNNING, CANCELLED, FAILED, FINISHED
}
