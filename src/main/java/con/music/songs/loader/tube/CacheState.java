package con.music.songs.loader.tube;

/**
 * The state of one entry of the audio cache; broadcast by name.
 */
public enum CacheState {
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PAUSED, PLAYING, STOPPED, STREAMING
}
