package con.music.songs.loader.tube;

/**
 * A track-info lookup that its station cancels when the user gives up or the station closes;
 * AsyncTask.cancel fulfils it.
 */
public interface LoadTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
