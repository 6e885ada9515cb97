package con.music.songs.loader.tube;

/**
 * Where a playlist manager is in loading, expanding or saving; stored and broadcast by name.
 */
public enum PlaylistStatus {
	UNKNOWN, FRESH, STALE, NOT_FOUND, LOADING, CANCELLED_LOADING, ERROR_LOADING, SAVING, SAVED, ERROR_SAVING,
	EXPANDING, EXPANDED, CANCELLED_EXPANDING, ERROR_EXPANDING
}
