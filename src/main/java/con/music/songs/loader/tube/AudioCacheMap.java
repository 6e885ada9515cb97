/*
 * Maps each track URI to its mutable CacheItem and reports every change to one listener with the
 * key's new state. Missing keys read as the shared empty item, while the setters create an entry
 * on first write, so reads never add keys. The index travels as a Parcel: writeToParcel and the
 * Parcel constructor use the same field order, and AudioCacheLoader and AudioCacheSaver rely on
 * that order to store the index as raw bytes.
 */
package con.music.songs.loader.tube;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache's index: a CacheItem per track URI, with downloaded files kept in the app's own
 * music folder on external storage. Each change is passed to the listener.
 */
public class AudioCacheMap implements CacheStore, Parcelable {

	static final AudioCacheMap EMPTY = new AudioCacheMap();
	public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Reads the count written by writeToParcel, then for each entry the key, state name,
	 * downloaded flag as 0 or 1, path, progress and content length; changing the order in only one
	 * of the two methods breaks files already saved.
	 */
	AudioCacheMap(Parcel in, byte marker) {
		for (int count = in.readInt(); count > 0; count--) {
			CacheItem item = new CacheItem();
			String key = in.readString();
			item.state = CacheState.valueOf(in.readString());
			item.downloaded = in.readInt() != 0;
			item.path = in.readString();
			item.progress = in.readInt();
			item.contentLength = in.readInt();
			items.put(key, item);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.state.name());
			out.writeInt(item.downloaded ? 1 : 0);
			out.writeString(item.path);
			out.writeInt(item.progress);
			out.writeInt(item.contentLength);
		}
	}

	/**
	 * The folder that downloaded files go to.
	 */
	@Override
	public String getFolder() {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + R.class.getPackage().getName() + "/files/" + Environment.DIRECTORY_MUSIC).getPath();
	}

	@Override
	public synchronized CacheItem get(String key) {
		CacheItem item = items.get(key);
		// The empty item is shared by every missing key, so callers must not change it; writes go
		// through entry instead.
		return item != null ? item : CacheItem.empty();
	}

	/**
	 * The name of the key's file, guessed from its URL.
	 */
	@Override
	public String getFileName(String key) {
		return URLUtil.guessFileName(key, null, null);
	}

	/**
	 * The path that the key's file is downloaded to.
	 */
	@Override
	public String getDownloadPath(String key) {
		return new File(getFolder(), getFileName(key)).getPath();
	}

	@Override
	public String getPath(String key) {
		return get(key).path;
	}

	@Override
	public CacheState getState(String key) {
		return get(key).state;
	}

	@Override
	public void addListener(CacheListener listener) {
		// Only one listener is kept; a second call replaces the first.
		this.listener = listener;
	}

	@Override
	public synchronized boolean contains(String key) {
		return items.containsKey(key);
	}

	/**
	 * The key's file has been downloaded.
	 */
	@Override
	public boolean isReady(String key) {
		CacheItem item = get(key);
		// A key with no entry gets the empty item, whose downloaded flag is false, so it is not
		// ready.
		return item.downloaded && item.path.length() > 0;
	}

	@Override
	public void setProgress(String key, int contentLength, CacheState state) {
		// The content length is stored without a notice of its own; the single notice comes from
		// setState.
		entry(key).contentLength = contentLength;
		setState(key, state);
	}

	@Override
	public void setState(String key, CacheState state) {
		entry(key).state = state;
		changed(key);
	}

	@Override
	public void setPath(String key, String path) {
		entry(key).path = path;
		changed(key);
	}

	@Override
	public void setDownloaded(String key, boolean downloaded) {
		entry(key).downloaded = downloaded;
		changed(key);
	}

	@Override
	public void setProgress(String key, int progress) {
		entry(key).progress = progress;
		changed(key);
	}

	/**
	 * Synchronized like get and contains, so two first writes for one key create a single entry.
	 */
	private synchronized CacheItem entry(String key) {
		CacheItem item = items.get(key);
		if (item == null) {
			item = new CacheItem();
			items.put(key, item);
		}
		return item;
	}

	private void changed(String key) {
		if (listener != null) {
			listener.onCached(key, getState(key));
		}
	}
}
