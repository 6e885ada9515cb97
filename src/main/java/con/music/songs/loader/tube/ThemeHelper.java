package con.music.songs.loader.tube;

import android.content.Context;

import com.actionbarsherlock.app.ActionBar;

/**
 * The action bar's display options for each kind of screen.
 */
public class ThemeHelper {

	/**
	 * A list screen shows the app's icon and the screen's title.
	 */
	public int getStyle(Context context, String screen) {
		return ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE;
	}
}
