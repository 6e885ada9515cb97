package con.music.songs.loader.tube;

/**
 * Elapsed time as m:ss.
 */
public final class TimeFormat {

	private TimeFormat() {
	}

	/**
	 * A negative time, such as an unknown position, shows as 0:00.
	 */
	public static String format(int millis) {
		int seconds = Math.max(millis, 0) / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
