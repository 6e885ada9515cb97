/*
 * Each intent handled by onHandleIntent reads the item, folder and type extras, checks that the
 * item is a file and storage is mounted, and registers a media-store row. It then streams the
 * track's bytes into that row through copy, points the system default of that type at it, and
 * finally broadcasts the outcome.
 */
package con.music.songs.loader.tube;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Makes a track the default ringtone, notification sound or alarm sound: adds it to the media
 * store in the shared Ringtones, Notifications or Alarms folder, copies it there (an asset under
 * the playlist's folder, or a file), sets it as the default of its type and broadcasts
 * RINGTONE_SET, or ERROR when it can't.
 */
public class SetRingtoneService extends IntentService {

	static final String AUDIO_ITEM = "con.music.songs.loader.tube.SetRingtoneService.AUDIO_ITEM";
	static final String AUDIO_FOLDER = "con.music.songs.loader.tube.SetRingtoneService.AUDIO_FOLDER";
	static final String RINGTONE_TYPE = "con.music.songs.loader.tube.SetRingtoneService.RINGTONE_TYPE";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
		String folder = intent.getStringExtra(AUDIO_FOLDER);
		// A missing type extra means ringtone, and any type other than notification or alarm is
		// filed under the Ringtones folder.
		int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		// Any IOException or RuntimeException below turns this into ERROR, so each intent ends in
		// exactly one broadcast.
		String action = "RINGTONE_SET";
		try {
			// A live stream has no finite file to copy, so it is refused before anything is
			// written.
			if (item == null || item.getTrackType().isLiveStream()) {
				throw new IOException("Not a file: " + (item != null ? item.getUri() : null));
			}
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				throw new IOException("No external storage");
			}
			String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
					: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
			ContentValues values = new ContentValues();
			// Only the last path segment of the URI is kept, so "songs/a.mp3" is shown as "a.mp3".
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(item.getUri()).getName());
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			try (OutputStream out = getContentResolver().openOutputStream(uri)) {
				copy(item, folder, out);
			}
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			action = "ERROR";
		}
		// The action is the service prefix plus RINGTONE_SET or ERROR, which are the two actions
		// the ringtone receiver compares against.
		Intent result = new Intent("con.music.songs.loader.tube.SetRingtoneService." + action);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(RINGTONE_TYPE, type);
		sendBroadcast(result);
	}

	/**
	 * The source is an asset under folder, an http URL opened with the download helper, or
	 * otherwise a local file path. copy closes only the input and the connection, because the
	 * caller's try block owns out.
	 */
	private void copy(AudioItem item, String folder, OutputStream out) throws IOException {
		InputStream in;
		HttpURLConnection connection = null;
		if (item.isAsset()) {
			in = getAssets().open(folder + "/" + item.getUri());
		} else if (item.getUri().startsWith("http")) {
			connection = HttpDownloadHelper.openConnection(item.getUri(), "audio/*", null, 30000, 60000);
			in = connection.getInputStream();
		} else {
			in = new java.io.FileInputStream(item.getUri());
		}
		try {
			byte[] buffer = new byte[8192];
			// Copying ends when read returns 0 or -1.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
