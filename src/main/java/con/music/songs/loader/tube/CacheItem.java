package con.music.songs.loader.tube;

/**
 * One entry of the audio cache: its state, whether its file is downloaded, where the file is, the
 * saved playback progress and the content length.
 */
public class CacheItem {

	private static final CacheItem EMPTY = new CacheItem();

	CacheState state = CacheState.NONE;
	boolean downloaded;
	String path = "";
	int progress;
	int contentLength;

	public static CacheItem empty() {
		return EMPTY;
	}

	public CacheState getState() {
		return state;
	}

	public boolean isDownloaded() {
		return downloaded;
	}
}
