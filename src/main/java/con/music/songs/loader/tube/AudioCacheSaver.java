/*
 * Marshals the index passed in the intent into a Parcel and writes those bytes to the named
 * private file, replacing what was there. The broadcast echoes the file name, and its action is
 * switched from SAVED to ERROR when writing fails.
 */
package con.music.songs.loader.tube;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes an audio cache index to the app's private files and broadcasts SAVED, or ERROR.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.Extras.FILENAME);
		AudioCacheMap cache = intent.getParcelableExtra(AudioCacheService.Extras.AUDIO_CACHE);
		Intent result = new Intent("con.music.songs.loader.tube.AudioCacheSaver.broadcast.SAVED");
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(AudioCacheService.Extras.FILENAME, filename);
		Parcel parcel = Parcel.obtain();
		try (FileOutputStream out = openFileOutput(filename, MODE_PRIVATE)) {
			// A missing index extra makes this throw a RuntimeException, which reports ERROR.
			cache.writeToParcel(parcel, 0);
			out.write(parcel.marshall());
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			result.setAction("con.music.songs.loader.tube.AudioCacheSaver.broadcast.ERROR");
		} finally {
			parcel.recycle();
		}
		sendBroadcast(result);
	}
}
