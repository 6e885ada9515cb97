package con.music.songs.loader.tube;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE requests one at a time on a worker thread and reports each outcome by
 * broadcast. The status is kept in a field and in shared preferences, so static callers can read
 * it without a service instance.
 */
public class Radio63382_PlaylistManager extends IntentService {
    /**
     * The Singleton playlist
     */
    private static Playlist currentPlaylist;

    /**
     * Null until a LOAD or EXPAND succeeds; shared by every caller in the process.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    /**
     * Playlist file service for persistence of Playlists to/from the file system
     */
    private volatile PlaylistFile store;
    /**
     * Playlist builder service for intensive playlist building process
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set to true when a cancel operation is received
     */
    private volatile boolean cancelled;
    /**
     * The current playlist status
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Initializes a new instance of the PlaylistManager class
     */
    public Radio63382_PlaylistManager() {

        super("Radio63382_PlaylistManager");
    }
    /**
     * Loads a playlist from a file on the file system
     * @param filename the filename
     * @param maxAgeMillis the maximum age to accept
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        Playlist playlist = null;

        // Every load puts a new store in the field, so a cancel from onStartCommand or onDestroy
        // reaches the file being opened now.
        this.store = new PlaylistFile();
        if (this.store != null)
            try {
                // The clock is read before open, so the age is measured from the request time.
                long now = System.currentTimeMillis();
                this.store.load(this, filename);
                if (!this.store.isFailed() && !this.store.isCancelled()) {
                    // if there's an age, check it
                    long age = (now - this.store.lastModified);
                    // A maxAgeMillis of 0 or less turns the age check off. A negative age, from a
                    // modification time in the future, counts as stale. Example: with the 86400000
                    // ms default, a file written 25 hours ago has an age of 90000000 ms and is
                    // rejected.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        // too old: mark it stale and return no playlist
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // read all playlist records
                        playlist = this.store.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException noFileErr) { // File Not Found
                // This catch must stay above the IOException one, since FileNotFoundException is
                // its subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exErr) {
                exErr.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        // Null when the file is stale, missing or unreadable, or when open reported an error or
        // cancel; the status tells which.
        return playlist;
    }
    /**
     * Reads the playlist status from storage.  By making this a static function common to
     * every instantiated version of this class, we will know if a playlist is in the
     * middle of building even during screen rotations.
     * @param contextWrapper any context wrapper (i.e. an Activity)
     * @return the status of the playlist
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The preferences name and STATUS key must match those written in setStatus.
        SharedPreferences preferences = contextWrapper.getSharedPreferences("con.music.songs.loader.tube.Radio63382.PlaylistManager", MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            String statusText = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // The stored text is an enum name written by setStatus; valueOf throws
            // IllegalArgumentException for any other text.
            status = PlaylistStatus.valueOf(statusText);
        }
        return status;
    }
    /**
     * Makes this playlist the newly set current Playlist
     * @param currentPlaylist the current playlist
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {

        Radio63382_PlaylistManager.currentPlaylist = currentPlaylist;
    }
    /**
     * Saves the specified playlist to persistent storage with the specified filename
     * @param playlist the playlist to be saved
     * @param filename the playlist filename
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // Check the playlist and file names
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is set before the write so that onDestroy leaves this store running and
            // isSavingOrExpanding reports it.
            setStatus(PlaylistStatus.SAVING);
            this.store = new PlaylistFile(playlist);
            if (this.store != null)
                try {
                    this.store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent savedIntent = new Intent();
                    savedIntent.setAction("con.music.songs.loader.tube.Radio63382.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(savedIntent);
                    return; // everything was OK, so there's no error
                } catch (IOException exErr) {
                    exErr.printStackTrace();
                }
        }
        // This code block will be reached only if there was any error saving above
        setStatus(PlaylistStatus.ERROR_SAVING);
        // Reached on a null playlist, a null or empty filename, or an IOException. With a null
        // filename the error broadcast carries no FILENAME extra.
        broadcastError(filename, null);
    }
    /**
     * Updates and persists the playlist status
     * @param newStatus the new playlist status
     */
    private void setStatus(PlaylistStatus newStatus) {

        // broadcastError and onDestroy read this field; the preferences copy serves the static
        // readers.
        this.status = newStatus;

        SharedPreferences preferences = getSharedPreferences("con.music.songs.loader.tube.Radio63382.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor changer = preferences.edit();
            if (changer != null) {
                changer.putString("STATUS", newStatus.name());
                // commit writes synchronously, so the stored status is in place before any
                // broadcast that follows.
                changer.commit();
            }
        }
    }
    /**
     * Broadcasts an playlist error
     * @param filename the filename if one is affected
     * @param playlistId the playlist id if one is affected
     */
    private void broadcastError(String filename, String playlistId) {

        Intent errorIntent = new Intent();
        errorIntent.setAction("con.music.songs.loader.tube.Radio63382.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Callers set the status first, because the broadcast carries the field's current value.
        errorIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null)
            errorIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            errorIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.PLAYLIST_ID", playlistId);

        sendBroadcast(errorIntent);
    }
    /**
     * Determines if the current playlist is undergoing expansion
     * @param contextWrapper a context wrapper (i.e. an Activity)
     * @return true if the playlist is expanding
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {

        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }
    /**
     * Determines if the current playlist is undergoing loading or expansion
     * @param contextWrapper a context wrapper (i.e. an Activity)
     * @return true if the playlist is loading or expanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {

        PlaylistStatus status = readStatus(contextWrapper);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    /**
     * Determines if the current playlist is undergoing saving or expansion
     * @param contextWrapper a context wrapper (i.e. an Activity)
     * @return true if the playlist is saving or expanding
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {

        PlaylistStatus status = readStatus(contextWrapper);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    /**
     * Called by the system when the service is first created.
     */
    @Override
    public void onCreate() {

        super.onCreate();
    }
    /**
     * Called by the system to notify a Service that it is no longer used and is being removed.
     */
    @Override
    public void onDestroy() {

        // If we are saving, don't cancel
        if (this.status != PlaylistStatus.SAVING) {
            // Unless the status is SAVING, a store that is loading or saving is marked cancelled.
            if (this.store != null && (this.store.isPending() || this.store.isRunning())) {
                this.store.state = TaskState.CANCELLED;
            }
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }
    /**
     * This method is invoked on the worker thread with a request to process. Only one Intent is
     * processed at a time, but the processing happens on a worker thread that runs independently
     * from other application logic. So, if this code takes a long time, it will hold
     * up other requests to the same IntentService, but it will not hold up anything else.
     * @param intent the submitted intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            if ("con.music.songs.loader.tube.Radio63382.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME");
                // The default age limit is 86400000 ms, which is 24 hours.
                final long maxAge = intent.getLongExtra("con.music.songs.loader.tube.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // A cancel, a store error, or a cancelled builder left from an earlier EXPAND
                    // in this instance all report CANCELLED_LOADING, even if a playlist came back.
                    if (cancelled || (this.store != null && this.store.isFailed()) || (this.expander != null && this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else  if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("con.music.songs.loader.tube.Radio63382.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is made current before the broadcast so receivers can
                            // fetch it with getCurrentPlaylist.
                            setCurrentPlaylist(playlist);
                            loadedIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(loadedIntent);
                        }
                    } else {
                        // No playlist could be loaded; report the status
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("con.music.songs.loader.tube.Radio63382.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers can tell why.
                        notLoadedIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.STATUS", this.status.name());
                        notLoadedIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(notLoadedIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if ("con.music.songs.loader.tube.Radio63382.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expanding works on the playlist made current by an earlier LOAD or EXPAND; with
                // none, ERROR_EXPANDING is reported.
                Playlist current = getCurrentPlaylist();
                if (current != null) {
                    String playlistId = current.getId();
                    // All four resource ids must be passed; 0 is no valid resource id, and
                    // getStringArray throws Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("con.music.songs.loader.tube.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("con.music.songs.loader.tube.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("con.music.songs.loader.tube.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String saveFilename = intent.getStringExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME");
                    // A missing filename passes this test; savePlaylist then rejects it with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(saveFilename) && intent.getBooleanExtra("con.music.songs.loader.tube.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    Playlist playlist = null;
                    // The flag is checked only before building; a cancel during the build reaches
                    // the builder through expander.cancel().
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
                        return;
                    } else if (current != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in a field so onStartCommand and onDestroy can cancel the build
                            // while it runs.
                            this.expander = new PlaylistBuilder(current.getId(), current.getTitle());
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                playlist = this.expander
                                        .setOwner(current.getOwner())
                                        .setAuthor(current.getAuthor())
                                        .setDescription(current.getDescription())
                                        .setGenre(current.getGenre())
                                        .setTags(current.getTags())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancelled builder wins over any playlist it returned.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("con.music.songs.loader.tube.Radio63382.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            expandedIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        if (saveAfterExpanding) {
                            // savePlaylist sets its own SAVING, SAVED or ERROR_SAVING status,
                            // replacing EXPANDED.
                            savePlaylist(playlist, saveFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("con.music.songs.loader.tube.Radio63382.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME"));
            } else if ("con.music.songs.loader.tube.Radio63382.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }
    /**
     * The system calls this method when another component, such as an activity, requests that
     * the service be started, by calling startService(Intent). A cancel request is handled here
     * so that it takes effect while another intent is still being processed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on the main thread as the intent arrives, while onHandleIntent may still be busy;
        // the volatile fields let the worker see the change.
        if (intent != null && "con.music.songs.loader.tube.Radio63382.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // Once set, the flag stays true for every later LOAD and EXPAND handled by this
            // instance.
            cancelled = true;

            if (this.store != null) {
                this.store.state = TaskState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        // The intent is still queued, so CANCEL also reaches onHandleIntent, which does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
