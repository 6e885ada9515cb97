/*
 * Holds arrays indexed by enum ordinal that turn PlaylistStatus, PlayerState and RepeatMode
 * constants into case numbers starting at 1. A constant given no number keeps the array default of
 * 0. For example, playerStateMap[PlayerState.Paused.ordinal()] reads 4.
 */
package con.music.songs.loader.tube;

final class RadioEnumSwitchMap {
	static final int[] playlistStatusMap =
		new int[PlaylistStatus.values().length];
	static final int[] playerStateMap =
		new int[PlayerState.values().length];
	static final int[] repeatModeMap =
			new int[RepeatMode.values().length];

	static {
		// Each assignment sits in its own try. A constant missing from the enum at run time throws
		// NoSuchFieldError, leaves its slot at 0 and does not stop the other assignments.
		try {
			playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignored) { }
		try {
			playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignored) { }
		try {
			playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignored) { }

		try {
			playerStateMap[PlayerState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignored) { }
		try {
			playerStateMap[PlayerState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignored) { }

		try {
			playerStateMap[PlayerState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignored) { }
		try {
			playerStateMap[PlayerState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError ignored) { }

		try {
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) { }
		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) { }
		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) { }
	}
}
