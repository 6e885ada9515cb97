package con.music.songs.loader.tube;

/**
 * A live stream's statistics, the seven fields of its server's /7.html page: current listeners,
 * status (0 off the air), peak, maximum and unique listeners, bitrate and song title.
 */
public class StreamStats {

	private static final StreamStats EMPTY = new StreamStats(new String[] {"0", "0", "0", "0", "0", "0", ""});

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	/**
	 * Throws NumberFormatException for a field that is not a number.
	 */
	StreamStats(String[] fields) {
		currentListeners = Integer.parseInt(fields[0].trim());
		status = Integer.parseInt(fields[1].trim());
		peakListeners = Integer.parseInt(fields[2].trim());
		maxListeners = Integer.parseInt(fields[3].trim());
		uniqueListeners = Integer.parseInt(fields[4].trim());
		bitrate = Integer.parseInt(fields[5].trim());
		songTitle = fields[6];
	}

	/**
	 * Nothing known; compared by identity.
	 */
	public static StreamStats empty() {
		return EMPTY;
	}

	public int getStatus() {
		return status;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getBitrate() {
		return bitrate;
	}

	public String getSongTitle() {
		return songTitle;
	}
}
