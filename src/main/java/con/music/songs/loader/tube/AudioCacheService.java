/*
 * Runs an Android service that keeps a map of audio download entries keyed by source URI and
 * answers CacheStore queries by delegating to that map. It drives three helper services through
 * intents: FileDownloader fetches files, and AudioCacheSaver and AudioCacheLoader write the map to
 * a named file and read it back. Results return as broadcasts caught by three nested receivers
 * registered in onCreate, which update entry states and re-broadcast under this service's own
 * actions. Saving and loading share savingFile, loadingFile, pendingFile and cacheFile, so
 * requestLoad can save the current cache first and start the requested load only once the saver
 * reports back. After onDestroy the map reference is null, so queries return defaults and setters
 * do nothing.
 */
package con.music.songs.loader.tube;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {

	/**
	 * Each CacheStore method forwards to cache. The null checks matter because onDestroy sets
	 * cache to null, after which queries return an empty item, empty strings, false or
	 * CacheState.NONE, and setters are ignored.
	 */
	@Override
	public CacheItem get(String file) {
		return cache != null ? cache.get(file) : CacheItem.empty();
	}

	@Override
	public String getFolder() {
		return cache != null ? cache.getFolder() : "";
	}

	@Override
	public void addListener(CacheListener listener) {
		// The listener is stored on the service only and is not handed to cache; the map gets its
		// own listener in onCreate and again after each load.
		this.listener = listener;

	}

	@Override
	public void setProgress(String file, int progress) {
		if (cache != null) {
			cache.setProgress(file, progress);
		}
	}

	@Override
	public void setProgress(String file, int progress, CacheState state) {
		if (cache != null) {
			cache.setProgress(file, progress, state);
		}
	}

	@Override
	public void setState(String file, CacheState state) {
		if (cache != null) {
			cache.setState(file, state);
		}
	}

	@Override
	public void setPath(String file, String path) {
		if (cache != null) {
			cache.setPath(file, path);
		}
	}

	@Override
	public void setDownloaded(String file, boolean downloaded) {
		if (cache != null) {
			cache.setDownloaded(file, downloaded);
		}
	}

	@Override
	public boolean contains(String file) {
		return cache != null ? cache.contains(file) : false;
	}

	@Override
	public boolean isReady(String file) {
		return cache != null ? cache.isReady(file) : false;
	}

	@Override
	public CacheState getState(String file) {
		return cache != null ? cache.getState(file) : CacheState.NONE;
	}

	@Override
	public String getPath(String file) {
		return cache != null ? cache.getPath(file) : "";
	}

	@Override
	public String getFileName(String uri) {
		return cache != null ? cache.getFileName(uri) : "";
	}

	@Override
	public String getDownloadPath(String uri) {
		return cache != null ? cache.getDownloadPath(uri) : "";
	}

	/**
	 * Actions this service accepts in onStartCommand and actions of the broadcasts it sends. Every
	 * outgoing broadcast also carries CATEGORY_DEBUG, which holds the standard default category.
	 */
	static final class Actions {
		static final String							START							= "con.music.songs.loader.tube.AudioCache.action.START";
		static final String							SAVE_CACHE						= "con.music.songs.loader.tube.AudioCache.action.SAVE_CACHE";
		static final String							LOAD_CACHE						= "con.music.songs.loader.tube.AudioCache.action.LOAD_CACHE";
		static final String							SET_ITEM						= "con.music.songs.loader.tube.AudioCache.action.SET_ITEM";
		static final String							DOWNLOAD						= "con.music.songs.loader.tube.AudioCache.action.DOWNLOAD";
		static final String							DELETE							= "con.music.songs.loader.tube.AudioCache.action.DELETE";

		static final String							BROADCAST_STATUS_CHANGE			= "con.music.songs.loader.tube.AudioCache.broadcast.STATUS_CHANGE";
		static final String							BROADCAST_DOWNLOADING			= "con.music.songs.loader.tube.AudioCache.broadcast.DOWNLOADING";
		static final String							BROADCAST_DOWNLOADED			= "con.music.songs.loader.tube.AudioCache.broadcast.DOWNLOADED";
		static final String							BROADCAST_DELETED				= "con.music.songs.loader.tube.AudioCache.broadcast.DELETED";
		static final String							BROADCAST_SAVED					= "con.music.songs.loader.tube.AudioCache.broadcast.SAVED";
		static final String							BROADCAST_LOADED				= "con.music.songs.loader.tube.AudioCache.broadcast.LOADED";
		static final String							BROADCAST_CANCELLED				= "con.music.songs.loader.tube.AudioCache.broadcast.CANCELLED";
		static final String							BROADCAST_ERROR					= "con.music.songs.loader.tube.AudioCache.broadcast.ERROR";
		static final String							BROADCAST_ALREADY_IN_CACHE		= "con.music.songs.loader.tube.AudioCache.broadcast.ALREADY_IN_CACHE";
		static final String							CATEGORY_DEBUG					= "android.intent.category.DEFAULT";
	}

	/**
	 * Extra keys put on intents for the helper services and on outgoing broadcasts. The nested
	 * receivers read the same keys as literal strings, so a renamed key must be changed there too.
	 */
	static final class Extras {
		static final String							FROM_URI						= "con.music.songs.loader.tube.extra.FROM_URI";
		static final String							TO_PATH							= "con.music.songs.loader.tube.extra.TO_PATH";
		static final String							AUTOPLAY						= "con.music.songs.loader.tube.extra.AUTOPLAY";
		static final String							ACCEPT_HEADER					= "con.music.songs.loader.tube.extra.ACCEPT_HEADER";
		static final String							UNACCEPTABLE_MIME_TYPES			= "con.music.songs.loader.tube.extra.UNACCEPTABLE_MIME_TYPES";
		static final String							OVERWRITE						= "con.music.songs.loader.tube.extra.OVERWRITE";
		static final String							FILENAME						= "con.music.songs.loader.tube.extra.FILENAME";
		static final String							STATUS							= "con.music.songs.loader.tube.extra.STATUS";
		static final String							FILE							= "con.music.songs.loader.tube.extra.FILE";
		static final String							ERROR_MESSAGE					= "con.music.songs.loader.tube.extra.ERROR_MESSAGE";
		/**
		 * Carries the whole parceled map, both on save requests and on the loader's LOADED result.
		 */
		static final String							AUDIO_CACHE						= "con.music.songs.loader.tube.extra.AUDIO_CACHE";

	}

	private FileDownloaderReceiver	downloaderReceiver;
	private AudioCacheSaverReceiver	saverReceiver;
	private AudioCacheLoaderReceiver	loaderReceiver;
	private final Handler							handler			= new Handler();
	/**
	 * Name of the file the current map was loaded from. It stays empty until a LOADED broadcast
	 * arrives; while it is empty, requestLoad loads directly and onDestroy saves nothing.
	 */
	String											cacheFile		= "";
	/**
	 * Names of the save and the load in progress, empty when idle. They drop repeated requests for
	 * the same file and broadcasts about any other file.
	 */
	String											savingFile;
	String											loadingFile;
	/**
	 * File to load once the current save ends; requestLoad sets it and AudioCacheSaverReceiver
	 * consumes it.
	 */
	String											pendingFile		= "";
	/**
	 * Starts as an empty map so queries work before any cache file is loaded; a successful load
	 * replaces it whole.
	 */
	CacheStore										cache			= new AudioCacheMap();
	CacheListener									listener;
	boolean											saving;
	boolean											loading;

	public AudioCacheService() {
	}

	@Override
	public void onCreate() {
		// Make sure there is a usable cache
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		// The ServiceCacheListener is attached only to the map created or kept here; a map that
		// arrives from the loader gets a LoaderCacheListener instead.
		cache.addListener(new ServiceCacheListener(this));
		// Initialised here because both download and deleteCached check NetworkState.isAvailable
		// before doing anything.
		NetworkState.init(this);
		// Start listening for downloader broadcasts
		if (downloaderReceiver == null) {
			final IntentFilter filter = new IntentFilter("con.music.songs.loader.tube.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("con.music.songs.loader.tube.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("con.music.songs.loader.tube.FileDownloader.broadcast.CANCELLED");
			filter.addAction("con.music.songs.loader.tube.FileDownloader.broadcast.ERROR");
			// A broadcast that carries a category matches only if the filter lists that category,
			// so each filter adds the one the broadcasts use.
			filter.addCategory(Actions.CATEGORY_DEBUG);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerPrivateReceiver(downloaderReceiver, filter);
			}
		}
		// Start listening for cache saver broadcasts
		if (saverReceiver == null) {
			final IntentFilter filter = new IntentFilter("con.music.songs.loader.tube.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("con.music.songs.loader.tube.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("con.music.songs.loader.tube.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Actions.CATEGORY_DEBUG);
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerPrivateReceiver(saverReceiver, filter);
				// Registering resets the save tracking so the first saveCache call is not mistaken
				// for a duplicate.
				saving = false;
				savingFile = "";
			}
		}
		// Start listening for cache loader broadcasts
		if (loaderReceiver == null) {
			final IntentFilter filter = new IntentFilter("con.music.songs.loader.tube.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("con.music.songs.loader.tube.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("con.music.songs.loader.tube.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Actions.CATEGORY_DEBUG);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerPrivateReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}
	}

	/**
	 * On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so only
	 * broadcasts from this app reach it; older versions lack that flag and use the plain overload.
	 */
	private void registerPrivateReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String action = intent.getAction();
		if (Actions.START.equals(action)) {
			// Nothing to do
		} else if (Actions.SAVE_CACHE.equals(action)) {
			// Cache saver
			String filename = intent.getStringExtra(Extras.FILENAME);
			// A missing or empty FILENAME extra falls back to the fixed default cache file name;
			// LOAD_CACHE uses the same default.
			if (filename == null || filename.length() == 0) {
				filename = "con.music.songs.loader.tube_cache.dat";
			}
			saveCache(filename);
		} else if (Actions.LOAD_CACHE.equals(action)) {
			// Cache loader
			String filename = intent.getStringExtra(Extras.FILENAME);
			if (filename == null || filename.length() == 0) {
				filename = "con.music.songs.loader.tube_cache.dat";
			}
			loadCache(filename);
		} else if (Actions.SET_ITEM.equals(action)) {
			// Not handled
		} else if (Actions.DOWNLOAD.equals(action)) {
			String fromUri = intent.getStringExtra(Extras.FROM_URI);
			// OVERWRITE becomes force in download, which fetches again even when a ready copy
			// exists; both flags default to false.
			final boolean force = intent.getBooleanExtra(Extras.OVERWRITE, false);
			final boolean autoplay = intent.getBooleanExtra(Extras.AUTOPLAY, false);
			download(fromUri, force, autoplay);
		} else if (Actions.DELETE.equals(action)) {
			// Delete
			String fromUri = intent.getStringExtra(Extras.FROM_URI);
			deleteCached(fromUri);
		}
		// START_NOT_STICKY means that if the process is killed, the system does not recreate the
		// service to redeliver a command.
		return Service.START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind rather than onBind when clients bind
		// again.
		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}

	@Override
	public void onDestroy() {
		// Receivers are unregistered first so no late broadcast reaches cache after it is set to
		// null below.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// savingFile was just cleared, so this save is not skipped as a duplicate even if a save
		// of cacheFile was running. It must run before cache is nulled, and with an empty
		// cacheFile saveCache does nothing.
		saveCache(cacheFile);
		if (cache != null) {
			// After the listener is cleared and the reference dropped, the CacheStore methods
			// above fall back to their defaults.
			cache.addListener(null);
		}
		cache = null;
	}

	/**
	 * Each broadcast helper builds an intent with one action and the debug category, so any
	 * receiver registered for that action and category gets it.
	 */
	void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction(Actions.BROADCAST_DOWNLOADING);
		intent.addCategory(Actions.CATEGORY_DEBUG);
		intent.putExtra(Extras.FROM_URI, fromUri);
		intent.putExtra(Extras.TO_PATH, toPath);
		sendBroadcast(intent);
	}

	void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction(Actions.BROADCAST_DOWNLOADED);
		intent.addCategory(Actions.CATEGORY_DEBUG);
		intent.putExtra(Extras.FROM_URI, fromUri);
		intent.putExtra(Extras.TO_PATH, toPath);
		intent.putExtra(Extras.AUTOPLAY, autoplay);
		sendBroadcast(intent);
	}

	void broadcastDeleted(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction(Actions.BROADCAST_DELETED);
		intent.addCategory(Actions.CATEGORY_DEBUG);
		intent.putExtra(Extras.FROM_URI, fromUri);
		intent.putExtra(Extras.TO_PATH, toPath);
		sendBroadcast(intent);
	}

	void broadcastStatusChange(String uri, CacheState status) {
		Intent intent = new Intent();
		intent.setAction(Actions.BROADCAST_STATUS_CHANGE);
		intent.addCategory(Actions.CATEGORY_DEBUG);
		// The status travels as its enum name string, not as the enum value.
		intent.putExtra(Extras.STATUS, status.name());
		intent.putExtra(Extras.FILE, uri);
		sendBroadcast(intent);
	}

	void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(Actions.BROADCAST_SAVED);
		intent.addCategory(Actions.CATEGORY_DEBUG);
		intent.putExtra(Extras.FILENAME, filename);
		sendBroadcast(intent);
	}

	void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(Actions.BROADCAST_LOADED);
		intent.addCategory(Actions.CATEGORY_DEBUG);
		intent.putExtra(Extras.FILENAME, filename);
		sendBroadcast(intent);
	}

	void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction(Actions.BROADCAST_CANCELLED);
		intent.addCategory(Actions.CATEGORY_DEBUG);
		intent.putExtra(Extras.FILENAME, filename);
		sendBroadcast(intent);
	}

	void broadcastAlreadyInCache(String fromUri, String toPath, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction(Actions.BROADCAST_ALREADY_IN_CACHE);
		intent.addCategory(Actions.CATEGORY_DEBUG);
		intent.putExtra(Extras.FROM_URI, fromUri);
		intent.putExtra(Extras.TO_PATH, toPath);
		intent.putExtra(Extras.AUTOPLAY, autoplay);
		sendBroadcast(intent);
	}

	/**
	 * Sends BROADCAST_ERROR with an empty FILE extra, for failures not tied to one file;
	 * broadcastFileError and broadcastErrorMessage use the same action.
	 */
	void broadcastError() {
		Intent intent = new Intent();
		intent.setAction(Actions.BROADCAST_ERROR);
		intent.addCategory(Actions.CATEGORY_DEBUG);
		intent.putExtra(Extras.FILE, "");
		sendBroadcast(intent);
	}

	void broadcastFileError(String file) {
		Intent intent = new Intent();
		intent.setAction(Actions.BROADCAST_ERROR);
		intent.addCategory(Actions.CATEGORY_DEBUG);
		intent.putExtra(Extras.FILE, file);
		sendBroadcast(intent);
	}

	void broadcastErrorMessage(String file, String message) {
		Intent intent = new Intent();
		intent.setAction(Actions.BROADCAST_ERROR);
		intent.addCategory(Actions.CATEGORY_DEBUG);
		intent.putExtra(Extras.ERROR_MESSAGE, message);
		intent.putExtra(Extras.FILE, file);
		sendBroadcast(intent);
	}

	void loadCache(String filename) {
		// Skip if this file is already being loaded
		if (filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFile)) {
			Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra(Extras.FILENAME, filename);
			loading = true;
			loadingFile = filename;
			startService(intent);
			// A direct load of the pending file fulfils that request, so it is cleared to stop the
			// saver receiver from loading it again.
			if (filename.equals(pendingFile)) {
				pendingFile = "";
			}
		}
	}

	private void saveCache(String filename) {
		// Skip if this file is already being saved
		if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFile)) {
			Intent intent = new Intent(this, AudioCacheSaver.class);
			// The map travels inside the intent, so cache must be an AudioCacheMap; any other
			// CacheStore throws ClassCastException here.
			AudioCacheMap cache = (AudioCacheMap)this.cache;
			intent.putExtra(Extras.AUDIO_CACHE, cache);
			intent.putExtra(Extras.FILENAME, filename);
			// savingFile is set before startService so the saver's result broadcast, matched
			// against it, is accepted.
			saving = true;
			savingFile = filename;
			startService(intent);
		}
	}

	/**
	 * Example: cacheFile is "a.dat" and "b.dat" is requested, so pendingFile becomes "b.dat" and
	 * "a.dat" is saved. When AudioCacheSaverReceiver sees SAVED, CANCELLED or ERROR for "a.dat",
	 * it calls loadCache("b.dat"). Asking for "a.dat" again only clears pendingFile, and a null or
	 * empty name does nothing.
	 */
	public void requestLoad(String filename) {
		if (filename != null && filename.length() > 0) {
			// With no current cache, load the requested one directly
			if (cacheFile == null || cacheFile.length() == 0) {
				loadCache(filename);
			} else {
				// If the requested cache is different from the current one, save the current
				// and load the requested one once the saver broadcasts
				if (!filename.equals(cacheFile)) {
					pendingFile = filename;
					saveCache(cacheFile);
				} else {
					pendingFile = "";
				}
			}
		}
	}

	public void cancelDownload(String fromUri) {
		if (cache != null && fromUri != null && fromUri.length() > 0) {
			final CacheState state = cache.getState(fromUri);
			// Only an entry in DOWNLOADING state gets a cancel intent sent to FileDownloader;
			// QUEUED and every other state are left as they are.
			if (state != CacheState.QUEUED) {
				if (state == CacheState.DOWNLOADING) {
					Intent intent = new Intent(FileDownloader.FILEDOWNLOADER_ACTION_CANCEL, null, this, FileDownloader.class);
					intent.putExtra(Extras.FROM_URI, fromUri);
					startService(intent);
				}
			}
		}
	}

	public boolean deleteCached(String fromUri) {
		boolean deleted = true;
		// Returns false with no cache, no URI, no network or an entry that is not ready. Otherwise
		// it returns true, even when the path is empty and nothing happens, and before any
		// background delete has finished.
		if (cache != null && fromUri != null && fromUri.length() > 0 && NetworkState.isAvailable() && cache.isReady(fromUri)) {
			final String path = cache.getPath(fromUri);
			if (path != null && path.length() > 0) {
				if (new File(path).exists()) {
					// The file is removed on a background task, and DeleteCallback gets the URI
					// and path to act on the result.
					new FileDeleteTask(new DeleteCallback(this, fromUri, path)).execute(path);
				} else {
					// In case the file doesn't exist
					cache.setDownloaded(fromUri, false);
					cache.setState(fromUri, CacheState.READY);
				}
			}
		} else {
			deleted = false;
		}
		return deleted;
	}

	public boolean download(String fromUri, boolean force, boolean autoplay) {
		boolean downloading = false;
		if (cache != null && fromUri != null && fromUri.length() > 0) {
			// If the file is already cached and not overwriting, broadcast the occurrence and return
			if (!force && cache.isReady(fromUri)) {
				final String toPath = cache.getPath(fromUri);
				if (new File(toPath).exists()) {
					cache.setState(fromUri, CacheState.READY);
					broadcastAlreadyInCache(fromUri, toPath, autoplay);
					return true;
				}
			}
			// Only continue if the network is available
			if (NetworkState.isAvailable()) {
				// QUEUED is set before FileDownloader starts; FileDownloaderReceiver later moves
				// the entry to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR as broadcasts arrive.
				cache.setState(fromUri, CacheState.QUEUED);
				// Prepare the file download
				new File(cache.getFolder()).mkdirs();
				String file = cache.getDownloadPath(fromUri);
				cache.setPath(fromUri, file);
				Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra(Extras.FROM_URI, fromUri);
				intent.putExtra(Extras.TO_PATH, cache.getPath(fromUri));
				intent.putExtra(Extras.ACCEPT_HEADER, "audio/*");
				intent.putExtra(Extras.AUTOPLAY, autoplay);
				// FileDownloader is always told not to overwrite, whatever force is; force only
				// bypasses the already-cached check above.
				intent.putExtra(Extras.OVERWRITE, false);
				final ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
				unacceptableMimeTypes.add("text/html");
				intent.putStringArrayListExtra(Extras.UNACCEPTABLE_MIME_TYPES, unacceptableMimeTypes);
				startService(intent);
				downloading = true;
			}
		}
		// True only when a download was handed to FileDownloader; false with no URI, no cache or
		// no network.
		return downloading;
	}

	/**
	 * Maps FileDownloader result broadcasts onto entry states and re-broadcasts them under this
	 * service's own actions; URIs not in the cache are ignored.
	 */
	static class FileDownloaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		FileDownloaderReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// This first test is a separate if rather than else-if; an action equals only one
			// string, so at most one branch runs.
			if("con.music.songs.loader.tube.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("con.music.songs.loader.tube.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
					String toPath = intent.getStringExtra("con.music.songs.loader.tube.extra.TO_PATH");
					this.service.cache.setState(fromUri, CacheState.DOWNLOADING);
					this.service.broadcastDownloading(fromUri, toPath);
				}
			}
			if("con.music.songs.loader.tube.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				final String fromUri = intent.getStringExtra("con.music.songs.loader.tube.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
					final String toPath = intent.getStringExtra("con.music.songs.loader.tube.extra.TO_PATH");
					// The downloaded flag is set before the state, so both are in place when
					// broadcastDownloaded goes out.
					this.service.cache.setDownloaded(fromUri, true);
					this.service.cache.setState(fromUri, CacheState.DOWNLOADED);
					final boolean autoplay = intent.getBooleanExtra("con.music.songs.loader.tube.extra.AUTOPLAY", false);
					this.service.broadcastDownloaded(fromUri, toPath, autoplay);
				}
			}
			else if("con.music.songs.loader.tube.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("con.music.songs.loader.tube.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
					// A cancelled download only changes the entry's state; nothing is broadcast
					// from here.
					this.service.cache.setState(fromUri, CacheState.CANCELLED);
				}
			}
			else if("con.music.songs.loader.tube.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("con.music.songs.loader.tube.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
					this.service.cache.setState(fromUri, CacheState.ERROR);
					String errorMessage = intent.getStringExtra("con.music.songs.loader.tube.extra.ERROR_MESSAGE");
					// A non-empty ERROR_MESSAGE is passed to broadcastFileError; otherwise
					// broadcastError sends an empty FILE extra.
					if(errorMessage != null && errorMessage.length() > 0) {
						this.service.broadcastFileError(errorMessage);
					}
					else
					this.service.broadcastError();
				}
			}
		}
	}

	/**
	 * Ends a save. Only a broadcast whose FILENAME equals savingFile counts, so results of older
	 * saves are ignored; SAVED, CANCELLED and ERROR each clear the save state, then start the load
	 * queued by requestLoad.
	 */
	static class AudioCacheSaverReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		AudioCacheSaverReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String filename;
			if("con.music.songs.loader.tube.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				if((filename = intent.getStringExtra("con.music.songs.loader.tube.extra.FILENAME")) != null && filename.equals(this.service.savingFile)) {
					this.service.broadcastSaved(filename);
					this.service.saving = false;
					this.service.savingFile = "";
					// The pending load starts after savingFile is cleared. pendingFile is reset
					// afterwards even if loadCache skipped it because that file was already
					// loading.
					if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
						this.service.loadCache(this.service.pendingFile);
						this.service.pendingFile = "";
					}
				}
			} else if("con.music.songs.loader.tube.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				if((filename = intent.getStringExtra("con.music.songs.loader.tube.extra.FILENAME")) != null && filename.equals(this.service.savingFile)) {
					this.service.broadcastCancelled(filename);
					this.service.saving = false;
					this.service.savingFile = "";
					if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
						this.service.loadCache(this.service.pendingFile);
						this.service.pendingFile = "";
					}
				}
			} else if("con.music.songs.loader.tube.AudioCacheSaver.broadcast.ERROR".equals(action) && (filename = intent.getStringExtra("con.music.songs.loader.tube.extra.FILENAME")) != null && filename.equals(this.service.savingFile)) {
				this.service.broadcastError();
				this.service.saving = false;
				this.service.savingFile = "";
				if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
					this.service.loadCache(this.service.pendingFile);
					this.service.pendingFile = "";
				}
			}
		}
	}

	/**
	 * Ends a load, matching FILENAME against loadingFile the same way the saver receiver matches
	 * savingFile.
	 */
	static class AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		AudioCacheLoaderReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String filename;
			if("con.music.songs.loader.tube.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				if((filename = intent.getStringExtra("con.music.songs.loader.tube.extra.FILENAME")) != null && filename.equals(this.service.loadingFile)) {
					this.service.cacheFile = filename;
					// On success the parceled map replaces cache whole and cacheFile records its
					// name, so a later onDestroy or requestLoad saves back to that file.
					this.service.cache = (AudioCacheMap)intent.getParcelableExtra("con.music.songs.loader.tube.extra.AUDIO_CACHE");
					if(filename.equals(this.service.pendingFile)) {
						this.service.pendingFile = "";
					}
					// The new map gets a LoaderCacheListener built from this receiver, not the
					// ServiceCacheListener attached in onCreate.
					this.service.cache.addListener(new LoaderCacheListener(this));
					this.service.broadcastLoaded(filename);
					this.service.loading = false;
					this.service.loadingFile = "";
				}
			} else if("con.music.songs.loader.tube.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				if((filename = intent.getStringExtra("con.music.songs.loader.tube.extra.FILENAME")) != null && filename.equals(this.service.loadingFile)) {
					// A cancelled or failed load leaves cache and cacheFile unchanged, so the
					// previous map stays in use.
					this.service.broadcastCancelled(filename);
					this.service.loading = false;
					this.service.loadingFile = "";
				}
			} else if("con.music.songs.loader.tube.AudioCacheLoader.broadcast.ERROR".equals(action) && (filename = intent.getStringExtra("con.music.songs.loader.tube.extra.FILENAME")) != null && filename.equals(this.service.loadingFile)) {
				this.service.broadcastError();
				this.service.loading = false;
				this.service.loadingFile = "";
			}
		}
	}
}
