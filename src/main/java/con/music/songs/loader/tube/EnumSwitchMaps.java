package con.music.songs.loader.tube;

/**
 * Gives PlaylistStatus, PlayerState and RepeatMode each a table that maps a constant's ordinal to
 * a fixed number counting from 1, filled once when the class loads. Ordinals not set keep 0, so a
 * lookup never fails for a constant that exists.
 */
final class EnumSwitchMaps
{
	static final int[] playlistStatusMap;
	static final int[] playerStateMap;
	static final int[] repeatModeMap;

	static
	{
		// The array length comes from values(), so every ordinal fits; for example, Paused always
		// maps to 4 here even if it moves within PlayerState.
		playlistStatusMap = new int[PlaylistStatus.values().length];

		// Wrapping each assignment separately means a constant missing at run time
		// (NoSuchFieldError) costs only its own entry, and the class still initialises.
		try
		{
			playlistStatusMap[PlaylistStatus.ERROR_SAVING.
				ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playlistStatusMap[PlaylistStatus.ERROR_LOADING.
				ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.
				ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}

		playerStateMap = new int[PlayerState.values().length];

		try
		{
			playerStateMap[PlayerState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playerStateMap[PlayerState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playerStateMap[PlayerState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playerStateMap[PlayerState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}

		repeatModeMap = new int[RepeatMode.values().length];

		try
		{
			repeatModeMap[RepeatMode.OFF.
				ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			repeatModeMap[RepeatMode.ONE_TRACK.
				ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			repeatModeMap[RepeatMode.ALL_TRACKS.
				ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
