package con.music.songs.loader.tube;

import android.graphics.Color;

/**
 * Parses "#rrggbb" or "#aarrggbb"; IllegalArgumentException for anything else.
 */
public final class ColorParser {

	private ColorParser() {
	}

	public static int parse(String color) {
		return Color.parseColor(color);
	}
}
