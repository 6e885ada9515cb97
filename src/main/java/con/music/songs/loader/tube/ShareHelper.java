package con.music.songs.loader.tube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * What the stations share: the action bar's set-up and theme, the name that share texts give,
 * and the items of the default options menu.
 */
public final class ShareHelper {

	private ShareHelper() {
	}

	public static void setDisplayHome(ActionBar actionBar, boolean showHome, boolean homeAsUp) {
		actionBar.setDisplayShowHomeEnabled(showHome);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	public static void setTitle(ActionBar actionBar, String title) {
		actionBar.setTitle(title);
	}

	public static void setupActionBar(ActionBar actionBar, boolean homeAsUp, int displayOptions) {
		actionBar.setDisplayOptions(displayOptions);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/**
	 * The chosen theme: an index into R.array.theme_colors, 0 unless the THEME_ID setting holds
	 * another.
	 */
	public static int getThemeId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("THEME_ID", 0);
	}

	public static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
		applyTheme(actionBar, themeId);
	}

	/**
	 * Colours the action bar with the theme's colour.
	 */
	public static void applyTheme(ActionBar actionBar, int themeId) {
		TypedArray colors = actionBar.getThemedContext().getResources().obtainTypedArray(R.array.theme_colors);
		actionBar.setBackgroundDrawable(new ColorDrawable(colors.getColor(Math.max(themeId, 0) % colors.length(), 0)));
		colors.recycle();
	}

	/**
	 * The name that a share text gives when no track is playing.
	 */
	public static String getShareTitle(Context context, int themeId) {
		return context.getString(R.string.app_name);
	}

	/**
	 * About shows dialog 0 and Settings opens PodcastPreferences.
	 */
	public static boolean handleOptionsItem(Activity activity, MenuItem item) {
		if (item.getItemId() == R.id.about) {
			activity.showDialog(0);
			return true;
		} else if (item.getItemId() == R.id.settings) {
			activity.startActivity(new Intent(activity, PodcastPreferences.class));
			return true;
		}
		return false;
	}
}
