/*
 * Builds a plain alert with the app's name as title, the about text as message and an OK button
 * that just dismisses it.
 */
package con.music.songs.loader.tube;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * The About dialog, dialog 0 of every station.
 */
public final class DialogFactory {

	private DialogFactory() {
	}

	public static Dialog create(Activity activity) {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(R.string.about_text)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
