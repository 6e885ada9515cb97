package con.music.songs.loader.tube;

/**
 * Lookup tables from an enum ordinal to a fixed case number starting at 1. Switches keep working
 * if the constants are reordered.
 */
final class AltEnumSwitchMaps
{
	static final int[] $SwitchMap$con$music$songs$loader$tube$PlaylistStatus;
	static final int[] $SwitchMap$con$music$songs$loader$tube$PlayerState;
	static final int[] $SwitchMap$con$music$songs$loader$tube$RepeatMode;

	static
	{
		// The size comes from values().length. Entries not listed stay 0, which matches no case.
		$SwitchMap$con$music$songs$loader$tube$PlaylistStatus = new int[PlaylistStatus.values().length];

		try
		{
			// NoSuchFieldError is swallowed so the table still loads if a constant is removed.
			// That constant then maps to 0.
			$SwitchMap$con$music$songs$loader$tube$PlaylistStatus[PlaylistStatus.ERROR_SAVING.
				ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$con$music$songs$loader$tube$PlaylistStatus[PlaylistStatus.ERROR_LOADING.
				ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$con$music$songs$loader$tube$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.
				ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}

		$SwitchMap$con$music$songs$loader$tube$PlayerState = new int[PlayerState.values().length];

		try
		{
			$SwitchMap$con$music$songs$loader$tube$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$con$music$songs$loader$tube$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$con$music$songs$loader$tube$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$con$music$songs$loader$tube$PlayerState[PlayerState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}

		$SwitchMap$con$music$songs$loader$tube$RepeatMode = new int[RepeatMode.values().length];

		try
		{
			$SwitchMap$con$music$songs$loader$tube$RepeatMode[RepeatMode.OFF.
				ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$con$music$songs$loader$tube$RepeatMode[RepeatMode.ONE_TRACK.
				ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$con$music$songs$loader$tube$RepeatMode[RepeatMode.ALL_TRACKS.
				ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
