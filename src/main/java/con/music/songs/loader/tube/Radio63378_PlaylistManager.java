/*
 * Runs playlist work on an IntentService worker thread, one queued intent at a time, and picks
 * load, expand or save by the intent action. Each step records a PlaylistStatus both in a field
 * and under "STATUS" in a private preferences file, so the static status queries can read it from
 * any component. Each outcome is announced by a broadcast. The static currentPlaylist links the
 * actions: a load stores it, an expand reads and replaces it, and a save writes it out, so EXPAND
 * and SAVE depend on an earlier load or setCurrentPlaylist. CANCEL is caught in onStartCommand on
 * the main thread, where it sets volatile fields that the worker checks between steps.
 */
package con.music.songs.loader.tube;

import android.app.IntentService;
import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio63378_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives this service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist. Each successful load or expand replaces it.
	 */
	private static Playlist	currentPlaylist;
	/**
	 * Written on the worker thread and read or cancelled from the main thread in onStartCommand
	 * and onDestroy, hence volatile.
	 */
	private volatile PlaylistFile	playlistFile;
	private volatile PlaylistBuilder expander;
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status set here. broadcastError and the not-loaded broadcast read
	 * it, so setStatus must run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Reads the persisted status, so it reflects the last setStatus of any instance of this
	 * service. Returns UNKNOWN when the key was never written; a stored name outside
	 * PlaylistStatus makes valueOf throw.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences("con.music.songs.loader.tube.Radio63378.PlaylistManager", Service.MODE_PRIVATE);
		if(preferences != null) {
			if(preferences.contains("STATUS")) {
				status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	 
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status ==PlaylistStatus.EXPANDING;
	}
	
	public Radio63378_PlaylistManager() {
		super("Radio63378_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the playlist only when the file loads and is young enough; otherwise it returns null
	 * and leaves the reason in the status. The time is taken before loading, so load time does not
	 * count toward the age. Example: with the default maximum of 86400000 ms and a file last
	 * modified 25 hours ago, age is 90000000 ms, which is above the maximum, so the status becomes
	 * STALE and the result is null. A maximum of zero or less turns the age check off.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist playlist = null;
		playlistFile = new PlaylistFile();
		if(playlistFile != null) {
			try {
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled or failed load throws nothing here, so the status stays LOADING and
				// null is returned.
				if(!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					long age = now - playlistFile.lastModified;
					if(maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds)) {
						// The file's age is negative or older than the specified maximum age.
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	 
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Needs a non-null playlist and a non-empty filename. Otherwise, or when save throws
	 * IOException, control falls through to ERROR_SAVING and an error broadcast that carries the
	 * filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			if(playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent savedIntent = new Intent();
				savedIntent.setAction("con.music.songs.loader.tube.Radio63378.PlaylistManager.broadcast.PLAYLIST_SAVED"); 
				savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				savedIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(savedIntent);
				// Returning here keeps a successful save from reaching the error reporting below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * The field is set first so that broadcasts built right after this call see the new value.
	 * commit writes the preferences file before returning, unlike apply.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences preferences = getSharedPreferences("con.music.songs.loader.tube.Radio63378.PlaylistManager", Service.MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The status extra is taken from the current field, so callers must set the failure status
	 * first. Filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("con.music.songs.loader.tube.Radio63378.PlaylistManager.broadcast.ERROR"); 
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) errorIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", filename);
		if(playlistId != null) errorIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(errorIntent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Skipped while the status is SAVING, so a save in progress is not marked cancelled. A
		// pending or running load is marked cancelled, and a live expander is cancelled.
		if(status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.state = TaskState.CANCELLED;
		}
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, before it is queued, so CANCEL reaches
		// work already running on the worker instead of waiting behind it. The flag stays set for
		// the rest of this instance. The CANCEL intent is still passed on to the queue, where
		// onHandleIntent ignores it.
		if(intent != null) {
			String action = intent.getAction();
			if("con.music.songs.loader.tube.Radio63378.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if(playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			String action = intent.getAction();
			if("con.music.songs.loader.tube.Radio63378.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);	
				String filename = intent.getStringExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME");
				// The default maximum age of 86400000 ms equals 24 hours.
				long maxAgeInMilliseconds = intent.getLongExtra("con.music.songs.loader.tube.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if(filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeInMilliseconds);
					// Checked after loading, so a cancel that arrived during the load wins even
					// when a playlist was read.
					if(cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) { 
						setStatus(PlaylistStatus.CANCELLED_LOADING);	
						broadcastError(filename, null);
					}
					else {
						if(playlist != null) {
							if(playlist != null) {
								Intent loadedIntent = new Intent();
								loadedIntent.setAction("con.music.songs.loader.tube.Radio63378.PlaylistManager.broadcast.PLAYLIST_LOADED"); 
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before the broadcast so receivers that call
								// getCurrentPlaylist get the new playlist. The status stays FRESH,
								// as loadPlaylist left it.
								currentPlaylist = playlist; // Store the loaded playlist
								loadedIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(loadedIntent);
							}
						}
						else {
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction("con.music.songs.loader.tube.Radio63378.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); 
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is whatever loadPlaylist left: STALE, NOT_FOUND,
							// ERROR_LOADING, or still LOADING when the file reported failure.
							notLoadedIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.STATUS", status.name());
							notLoadedIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(notLoadedIntent);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} 
			else if("con.music.songs.loader.tube.Radio63378.PlaylistManager.action.EXPAND".equals(action)) {
				String filename;
				boolean saveAfterExpanding;
				int filesResourceId;
				int titlesResourceId;
				int descriptionsResourceId;
				int trackTypesResourceId;
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlistToExpand = currentPlaylist;
				if(playlistToExpand != null) {
					String playlistId = playlistToExpand.getId();
					// A missing resource-id extra gives 0, which names no resource, so
					// getStringArray below throws Resources.NotFoundException.
					filesResourceId = intent.getIntExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResourceId = intent.getIntExtra("con.music.songs.loader.tube.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResourceId = intent.getIntExtra("con.music.songs.loader.tube.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResourceId = intent.getIntExtra("con.music.songs.loader.tube.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a missing filename passes this step. If the
					// save flag, which defaults to false, is also true, savePlaylist gets null and
					// reports ERROR_SAVING.
					saveAfterExpanding = !"".equals(filename);
					saveAfterExpanding = saveAfterExpanding && intent.getBooleanExtra("con.music.songs.loader.tube.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist extraPlaylist = null;
					// A CANCEL received before this point aborts before any resources are read.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);	
						broadcastError(null, playlistToExpand.getId());
						return;
					}
					else {
						if(playlistToExpand != null) {
							Resources res = getResources();
							if(res != null) {
								expander = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getTitle());
								if(expander != null) {
									String[] files = res.getStringArray(filesResourceId);
									String[] titles = res.getStringArray(titlesResourceId);
									String[] descriptions = res.getStringArray(descriptionsResourceId);
									String[] trackTypes = res.getStringArray(trackTypesResourceId);
									// Keeps the old id, title, owner, description, image, link and
									// tracks, then appends the tracks built from the four arrays.
									extraPlaylist = expander
											.setOwner(playlistToExpand.getOwner())
											.setDescription(playlistToExpand.getDescription())
											.setImage(playlistToExpand.getImage())
											.setLink(playlistToExpand.getLink())
											.addTracks(playlistToExpand.getTracks())
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					}
					// Checked after build, so a cancel that reached the builder part way through
					// is reported instead of the result.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						if(extraPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if(extraPlaylist != null) {
								Intent expandedIntent = new Intent();
								expandedIntent.setAction("con.music.songs.loader.tube.Radio63378.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Replaced before the broadcast so receivers read the expanded
								// playlist. An optional save then moves the status from EXPANDED
								// to SAVING, then to SAVED or ERROR_SAVING.
								currentPlaylist = extraPlaylist; // Set the updated playlist as the current one
								expandedIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.PLAYLIST_ID", extraPlaylist.getId());
								sendBroadcast(expandedIntent);
							}
							if(saveAfterExpanding) {
								savePlaylist(extraPlaylist, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
				else {
					// There is no current playlist to expand, so the error carries neither a
					// filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if("con.music.songs.loader.tube.Radio63378.PlaylistManager.action.SAVE".equals(action)) {
				String filename = intent.getStringExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME");
				// Saves whatever currentPlaylist holds; a null playlist or a missing filename ends
				// as ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, filename);
			}
			else if("con.music.songs.loader.tube.Radio63378.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
}
