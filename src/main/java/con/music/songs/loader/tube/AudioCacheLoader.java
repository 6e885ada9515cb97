/*
 * Runs on the IntentService's worker thread: each request names a file, whose bytes are read
 * whole, unmarshalled into a Parcel and rebuilt as an AudioCacheMap. The map goes back in a
 * broadcast with the file name, so receivers can tell requests apart.
 */
package con.music.songs.loader.tube;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads an audio cache index from the app's private files and broadcasts LOADED with the map, or
 * ERROR. A missing file loads as an empty index.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.Extras.FILENAME);
		Intent result = new Intent();
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(AudioCacheService.Extras.FILENAME, filename);
		try {
			result.putExtra(AudioCacheService.Extras.AUDIO_CACHE, read(filename));
			result.setAction("con.music.songs.loader.tube.AudioCacheLoader.broadcast.LOADED");
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			result.setAction("con.music.songs.loader.tube.AudioCacheLoader.broadcast.ERROR");
		}
		sendBroadcast(result);
	}

	private AudioCacheMap read(String filename) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A file that does not exist yet is not an error: it yields an empty index and a LOADED
		// broadcast.
		try (FileInputStream in = openFileInput(filename)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
		} catch (FileNotFoundException none) {
			return new AudioCacheMap();
		}
		Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
			// unmarshall leaves the position at the end of the data, so it is rewound before the
			// map reads it.
			parcel.setDataPosition(0);
			return new AudioCacheMap(parcel, (byte) 0);
		} finally {
			parcel.recycle();
		}
	}
}
