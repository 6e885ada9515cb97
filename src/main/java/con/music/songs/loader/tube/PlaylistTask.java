package con.music.songs.loader.tube;

/**
 * The cancellable state that PlaylistFile and PlaylistBuilder share. A playlist manager sets
 * state to CANCELLED from the main thread while the task runs on its worker thread.
 */
abstract class PlaylistTask {

	volatile TaskState state = TaskState.PENDING;

	public void cancel() {
		state = TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isFailed() {
		return state == TaskState.FAILED;
	}

	/**
	 * A cancelled task stays cancelled.
	 */
	void moveTo(TaskState next) {
		if (state != TaskState.CANCELLED) {
			state = next;
		}
	}
}
