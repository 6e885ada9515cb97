/*
 * Builds a settings screen from an XML preference resource and lets other code read the saved
 * default play mode through a static method. While the screen is in the foreground it listens to
 * the default shared preferences, so each list setting shows its chosen label as its summary. The
 * listener is registered in onResume and removed in onPause.
 */
package con.music.songs.loader.tube;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * The preference resource and both readers share this key. The play-mode item in the XML must
	 * use this exact key, or the lookup in onCreate finds nothing.
	 */
	private static final String	DEFAULT_PLAY_MODE	= "DEFAULT_PLAY_MODE";
	
	/**
	 * Returns STREAM when nothing is stored. A stored string that names no StreamMode constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	public static StreamMode getDefaultPlayMode(Context context) {
		StreamMode mode = StreamMode.STREAM;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (sharedPreferences != null) {
			mode = StreamMode.valueOf(sharedPreferences.getString(DEFAULT_PLAY_MODE, StreamMode.STREAM.name()));
		}
		return mode;
	}
	
	private ListPreference playModePreference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_prefs);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ShareHelper.setDisplayHome(actionBar, true, false);
			ShareHelper.setTitle(actionBar, getString(R.string.app_name));
			actionBar.setHomeButtonEnabled(false);
		}
		
		playModePreference = (ListPreference) getPreferenceScreen().findPreference(PodcastPreferences.DEFAULT_PLAY_MODE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the label of the stored choice before any change event arrives, because the
		// listener only reacts to later edits.
		playModePreference.setSummary(playModePreference.getEntry().toString());
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPreferences != null) {
			sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any changed key is looked up on the screen, so every list preference gets its summary
		// refreshed, not only the play mode.
		Preference preference = findPreference(key);
		if (preference instanceof ListPreference) {
			((ListPreference) preference).setSummary(((ListPreference) preference).getEntry());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.activityStopped(this);
	}
}
