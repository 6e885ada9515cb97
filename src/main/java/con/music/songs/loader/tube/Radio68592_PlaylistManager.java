package con.music.songs.loader.tube;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A background service that manages the caching and expanding of Playlists (see {@link Playlist}).
 * You send an Intent to this Service to start it doing something (what it does is determined
 * by the action contained in the Intent).
 * After it has finished, this class sends a broadcast.
 */
public class Radio68592_PlaylistManager extends IntentService {
	
	/**
	 * Actions, broadcasts and the preferences file name are prefixed with this, so each manager
	 * class gets its own. The EXTRA_ keys below are not prefixed and are the same in every manager
	 * class.
	 */
	static final String PACKAGE = "con.music.songs.loader.tube.Radio68592";
	// ----------------------------- Actions ----------------------------- //
	public static final String ACTION_LOAD = PACKAGE + ".PlaylistManager.action.LOAD"; // Load the Playlist from cache.
	public static final String ACTION_EXPAND = PACKAGE + ".PlaylistManager.action.EXPAND"; // Add the tracks from string-array resources to the current Playlist.
	public static final String ACTION_SAVE = PACKAGE + ".PlaylistManager.action.SAVE"; // Save the Playlist to cache for future use.
	public static final String ACTION_CANCEL = PACKAGE + ".PlaylistManager.action.CANCEL"; // Shuts down the Service.
	
	// Extras for the ACTION_LOAD and ACTION_SAVE:
	
	public static final String EXTRA_FILENAME = "con.music.songs.loader.tube.PlaylistManager.extra.FILENAME";
	/**
	 * Read with getLongExtra(). Zero or a negative value turns the age check off.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "con.music.songs.loader.tube.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/** One day. */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	// ----------------------------- Broadcasts ----------------------------- //
	/** Signalled when a playlist has finished being loaded from cache. */
	public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
	/** Signalled when a playlist could not be loaded from cache. */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/** Signalled when a playlist has been expanded. */
	public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/** Signalled when a Playlist has been saved to cache. */
	public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	// Error broadcast and its extras.
	private static final String BROADCAST_ERROR = PACKAGE + ".PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_STATUS = "con.music.songs.loader.tube.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "con.music.songs.loader.tube.PlaylistManager.extra.PLAYLIST_ID";
	
	// Extra for the ACTION_EXPAND Intent:
	public static final String EXTRA_FILES_RES_ID = "con.music.songs.loader.tube.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "con.music.songs.loader.tube.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "con.music.songs.loader.tube.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "con.music.songs.loader.tube.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Ignored when EXTRA_FILENAME is an empty string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "con.music.songs.loader.tube.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	private static final String SHARED_PREFS_NAME = PACKAGE + ".PlaylistManager";
	private static final String SHARED_PREF_STATUS = "STATUS";

	/** The Playlist that was last loaded or expanded. */
	private static Playlist currentPlaylist;
	
	/**
	 * These fields are written on the worker thread and read on the main thread in
	 * onStartCommand() and onDestroy(), hence volatile.
	 */
	private volatile PlaylistFile playlistStore;
	private volatile PlaylistBuilder playlistExpander;
	
	/**
	 * Holds the value last written to SharedPreferences. broadcastError() sends it, so it must be
	 * set before any error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/** Whether the Service has been shutdown before finished. */
	private volatile boolean cancelled;

	/**
	 * Static, so the Playlist is shared by all instances and outlives a single run of the Service
	 * within the same process.
	 */
	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	/**
	 * @param maxAgeMillis
	 * 	The longest the Playlist is allowed to be cached (in millisecs) before it counts as stale (and we don't load the cached version).
	 * 	<code>0</code> disables the cache timeout and a value less than that has the same effect.
	 * 
	 * @return <code>null</code> if the cached Playlist could not be loaded.
	 *         In this case the Status is set accordingly.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		playlistStore = new PlaylistFile();
		if (playlistStore != null) {
			try {
				// Taken before load(), so the age counts from when the request started, not from
				// when reading finished.
				long now = System.currentTimeMillis();
				
				playlistStore.load(this, filename);
				
				// If load() leaves the store cancelled or failed, no status is set here, the
				// status stays LOADING and null is returned.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					// Example: with a max age of 86400000, a timestamp of 1000 and now at
					// 86401000, the age is 86400000 and the Playlist is still fresh. One
					// millisecond later it is stale. A timestamp in the future gives a negative
					// age, which counts as stale unless the timeout is off.
					long age = now - playlistStore.lastModified;
					// If the cache timeout is disabled or the age is within it:
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						playlist = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so its catch must come first
				// to tell a missing cache apart from a read error.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}


	/**
	 * Works from any Context of the app, because the status lives in SharedPreferences rather than
	 * in the Service instance. A status left by an earlier run stays until it is overwritten.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The status is shared through SharedPreferences:
		SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(SHARED_PREF_STATUS)) {
			// valueOf() throws IllegalArgumentException if the stored text is not the name of a
			// PlaylistStatus constant, so stored values must keep matching the enum names.
			status = PlaylistStatus.valueOf(sharedPrefs.getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) { Radio68592_PlaylistManager.currentPlaylist = currentPlaylist; }


	/**
	 * Saves only a non-null Playlist to a non-empty filename. Any other input, or an IOException,
	 * ends in ERROR_SAVING and an error broadcast carrying the filename, which may be null.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// Set before writing so that onDestroy() does not mark the store cancelled while the
			// save runs.
			setStatus(PlaylistStatus.SAVING);
			
			playlistStore = new PlaylistFile(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
				// Tell any Services that's needed that we're finished.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcastIntent);
				// Returning here keeps a successful save from falling through to the error path
				// below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


	/**
	 * commit() writes synchronously on the calling thread, so readStatus() sees the new value as
	 * soon as this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// The status is shared through SharedPreferences:
		SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(SHARED_PREF_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}


	/**
	 * Sends the current status, so callers set the error or cancel status first.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) { broadcastIntent.putExtra(EXTRA_FILENAME, filename); }
		if (playlistID != null) { broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID); }
		sendBroadcast(broadcastIntent);
	}


	/** Whether we are currently expanding a playlist. */
	static boolean isExpanding(ContextWrapper context) { return (readStatus(context) == PlaylistStatus.EXPANDING); }
	
	
	/** Whether we are currently loading or expanding a playlist. */
	static boolean isLoadingOrExpanding(ContextWrapper context) { PlaylistStatus status = readStatus(context); return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING); }
	
	
	/** Whether we are currently saving or expanding a playlist. */
	static boolean isSavingOrExpanding(ContextWrapper context) { PlaylistStatus status = readStatus(context); return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING); }
	
	
	
	/**
	 * The name is passed to IntentService as the name of its worker thread.
	 */
	public Radio68592_PlaylistManager() { // NB Must be public for internal Android use.
		super("Radio68592_PlaylistManager");
	}


	/* ------------------------------------------------ Service Lifecycle ------------------------------------------------ */
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	

	@Override
	public void onDestroy() {
		// A save in progress is left to finish. Only other reads or pending work are marked
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null) {
				// If we are in the middle of reading/writing or still waiting to do so:
				if (playlistStore.isRunning() || playlistStore.isPending()) {
					playlistStore.state = TaskState.CANCELLED;
				}
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isRunning() || playlistExpander.isPending()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the Intent is queued, so a cancel takes effect at once
		// instead of waiting behind earlier Intents.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// Never reset, so every later load or expand on this instance is reported as
			// cancelled.
			cancelled = true;
			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			
			stopSelf();
		}
		// The cancel Intent is still queued, and onHandleIntent() does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// Intents are handled one at a time on the worker thread, in the order received.
			String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				// Load from cache...
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					
					// Checked before the result, so a cancelled load is reported as cancelled even
					// if a Playlist was read.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							// Tell any Services that's needed that we're finished.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers calling getCurrentPlaylist()
							// get the new Playlist.
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					} else { // If the Playlist could not be loaded (not found, stale, etc.):
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Tells receivers why: NOT_FOUND, STALE, ERROR_LOADING, or still LOADING
						// when the store reported a failure.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = getCurrentPlaylist();
				Playlist newPlaylist;
				String id = null;
						
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// There is no Playlist to expand, so the error carries neither a filename nor
					// an id.
					broadcastError(null, null);
					return;
				} else {
					id = playlist.getId();
					
					// The IDs of XML string-array resources containing the track details:
					int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfter = false;
					// A missing filename still allows saving, which then reports an error.
					if (!"".equals(filename)) {
						saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
						
					newPlaylist = null;
					// If the Service was cancelled, don't bother with work that isn't going to be used.
					if (cancelled) {
						// Tell any listener that we received a cancel request.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						// Expand the Playlist with the tracks from the string-array resources:
						Resources r = getResources();
						if (r != null) {
							playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
							if (playlistExpander != null) {
								// Each of the four extras must name an existing string-array. An
								// absent one yields 0, for which getStringArray() throws
								// Resources.NotFoundException.
								String[] files = r.getStringArray(filesResID);
								String[] titles = r.getStringArray(titlesResID);
								String[] descriptions = r.getStringArray(descriptionsResID);
								String[] trackTypes = r.getStringArray(trackTypesResID);
								// The new Playlist keeps the id, title, owner, description, track
								// settings, thumbnail and tracks of the current one, plus the
								// tracks from the four arrays.
								newPlaylist = playlistExpander.setOwner(playlist.getOwner()).setDescription(playlist.getDescription()).setTrackSettings(playlist.getTrackSettings())
										.setImage(playlist.getImage()).addTracks(playlist.getTracks())
										.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// The builder's own flag is checked after build(), since onStartCommand() or
					// onDestroy() may cancel it while it runs.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						// Tell any listener that we received a cancel request.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (newPlaylist != null) {
						// If the playlist expanded OK:
						setStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null) {
							// Tell any Services that's needed that we're finished.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before broadcasting, as in the load path, so receivers see
							// the expanded Playlist.
							setCurrentPlaylist(newPlaylist);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// Saving runs after the EXPANDED broadcast, so the status then moves on to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfter) {
							savePlaylist(newPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Set here as well as in savePlaylist(), so the status reads SAVING even for
				// invalid input until ERROR_SAVING replaces it.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(getCurrentPlaylist(), filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand().
			}
		}
	}

}
