package con.music.songs.loader.tube;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio63380_PlaylistManager extends IntentService {

    /**
     * A Playlist that has been loaded or expanded after a LOAD or EXPAND
     * intent respectively.
     */
    private static Playlist currentPlaylist;

    /**
     * Current state of loading, expanding or saving the current playlist. It is
     * also stored in the SharedPreferences so other components can read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Tracks whether the PlaylistManager service has been cancelled or not.
     */
    private volatile boolean cancelled;

    /**
     * Used for providing either loading or saving of a local {@code Playlist} file.
     */
    private volatile PlaylistFile playlistFile;

    /**
     * Used for expanding the current {@code Playlist} from string-array resources.
     */
    private volatile PlaylistBuilder playlistBuilder;


    /**
     * The name is handed to IntentService for its worker thread, which handles the queued intents
     * one at a time.
     */
    public Radio63380_PlaylistManager() {
        super("Radio63380_PlaylistManager");
    }

    /**
     * currentPlaylist is static, so every instance shares it and it outlives a stopped service
     * while the process lives.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Attempt to load the {@code Playlist} from a locally-cached file.
     *
     * @param filename a String denoting the filename the {@code Playlist} resides in.
     * @param maxAgeMS a long denoting the number of milliseconds after which the
     *                    file is considered STALE (i.e. not FRESH). Zero or less
     *                    disables the age check.
     * @return a Playlist, or null if the Playlist could not be loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMS) {
        Playlist playlist = null;       // Used to return the loaded playlist.

        // Held in the field rather than a local so a CANCEL handled in onStartCommand on the main
        // thread can reach this load.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // A cancelled or failed load returns without setting a status, leaving LOADING as
                // set by onHandleIntent.
                if (playlistFile.isCancelled() || playlistFile.isFailed())
                    return null;
                else {
                    // A timestamp later than now gives a negative age, which also counts as STALE.
                    // With maxAgeMS 86,400,000, a file 25 hours old has age 90,000,000 and is
                    // STALE, so null is returned.
                    long age = now - playlistFile.lastModified;
                    if (maxAgeMS > 0 && (age < 0 || age > maxAgeMS))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        playlist = playlistFile.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfex) {
                // This catch must precede the IOException one; FileNotFoundException is a
                // subclass, and the reverse order does not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Convenience method for findiing the {@link PlaylistStatus} of the
     * {@link Playlist} currently loading, expanding or saving.
     *
     * @param context an instance of a class with a Context, such as a {@code Service}, or {@code Activity}.
     * @return a PlaylistStatus
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The file name and STATUS key must match setStatus. The value persists, so after a
        // restart it still holds the last status written.
        SharedPreferences sharedPreferences = context.getSharedPreferences("con.music.songs.loader.tube.Radio63380.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null) {
            String pstatus = (sharedPreferences != null && sharedPreferences.contains("STATUS"))
                    ? sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()) : PlaylistStatus.UNKNOWN.name();
            // The stored string must be a PlaylistStatus constant name; valueOf throws
            // IllegalArgumentException for anything else, such as a renamed constant.
            status = PlaylistStatus.valueOf(pstatus);
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the playlist, indicating the action is saving through {@link #setStatus(PlaylistStatus)},
     * broadcasting PLAYLIST_SAVED on success or an error through {@link #broadcastError(String, String)}.
     *
     * @param playlist a Playlist to save.
     * @param filename a String denoting the filename the Playlist will reside in within local storage.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the field so CANCEL and onDestroy act on this save, not an earlier load.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    // SAVED is stored before the broadcast so receivers calling readStatus see the
                    // final state.
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("con.music.songs.loader.tube.Radio63380.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on a null playlist, a null or empty filename, or an IOException from save; a
        // null filename is left out of the broadcast.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the status of the current playlist operation and stores it in the
     * SharedPreferences.
     *
     * @param status a PlaylistStatus
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError reads it, so setStatus must always come
        // before broadcastError.
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences("con.music.songs.loader.tube.Radio63380.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously on the worker thread, so readStatus elsewhere sees
                // the value once this returns.
                editor.commit();
            }
        }
    }

    /**
     * Broadcast an ERROR intent with a PlaylistStatus depicting the nature of
     * the error, and optional filename or Playlist Id, where one was involved.
     *
     * @param filename   (optional) a String denoting the name of a file that was
     *                   incorrect or otherwise responsible for an error saving or
     *                   expanding a {@link Playlist}.
     * @param playlistId (optional) the Id of the Playlist involved.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("con.music.songs.loader.tube.Radio63380.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            broadcastIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            broadcastIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Convenience method for finding whether a {@link Playlist} is currently loading.
     *
     * @param context an instance of a class with a Context, such as a {@code Service}, or {@code Activity}.
     * @return true if either currently loading or expanding, false if not.
     */
    static boolean isLoading(ContextWrapper context) {
        // EXPANDING counts here and in isSaving, so both report true while expanding.
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Convenience method for finding whether a {@link Playlist} is currently saving
     * or expanding.
     *
     * @param context an instance of a class with a Context, such as a {@code Service}, or {@code Activity}.
     * @return true if either currently saving or expanding, false if not.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Reached after stopSelf or when the queue empties. A file task is spared while SAVING; a
     * pending or running builder is always cancelled.
     */
    @Override
    public void onDestroy() {
        // If the Playlist is being saved, we don't cancel in the destroy method.
        // Else, set the Playlist File or Builder tasks to be cancelled.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
            playlistFile.state = TaskState.CANCELLED;
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning()))
            playlistBuilder.cancel();
        super.onDestroy();
    }

    /**
     * <p>Checks the action and performs loading, expanding, saving or cancelling
     *  of a Playlist.
     * <p>With LOAD, specify the FILENAME extra and optionally MAX_AGE_MILLISECS as a Long.
     * <p>With EXPAND, the current Playlist in the PlaylistManager is expanded from the
     *    string-array resources given by the FILES, TITLES, DESCRIPTIONS and TRACK_TYPES
     *    resource id extras, and saved to FILENAME if SAVE_AFTER_EXPANDING is set.
     * <p>With SAVE, specify the FILENAME extra.
     * <p>In all cases, broadcast results are sent back to interested parties such as
     *  {@code Activity} instances.
     *
     * @param intent an Intent instance specifying a LOAD, EXPAND, SAVE or CANCEL
     *               operation along with appropriate extra parameters.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread while onStartCommand runs on the main thread, which is why
        // cancelled, status and the task fields are volatile.
        if (intent != null) {
            final String action = intent.getAction();
            if ("con.music.songs.loader.tube.Radio63380.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME");
                // Default is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in an int.
                // Zero or less disables the age check.
                long maxAgeMS = intent.getLongExtra("con.music.songs.loader.tube.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMS);
                    // Checked after loading so a CANCEL that arrived mid-load is reported instead
                    // of a result.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("con.music.songs.loader.tube.Radio63380.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("con.music.songs.loader.tube.Radio63380.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Status here is NOT_FOUND, STALE, ERROR_LOADING, or still LOADING
                            // when the file task failed without throwing.
                            broadcastIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("con.music.songs.loader.tube.Radio63380.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Local snapshot so the whole expansion works on one playlist even if
                // setCurrentPlaylist runs meanwhile.
                Playlist current = currentPlaylist;
                String currentPlaylistId = null;
                if (current != null) {
                    currentPlaylistId = current.getId();
                    // All four ids must name string-array resources; the default 0 names none, and
                    // getStringArray throws Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("con.music.songs.loader.tube.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("con.music.songs.loader.tube.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("con.music.songs.loader.tube.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test; savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra("con.music.songs.loader.tube.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;
                    Resources resources = null;

                    // For this Thread Handler to be able to respond to a Cancel action,
                    // the Cancelled field must be checked before beginning.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
                        return;
                    } else if (current != null) {
                        resources = getResources();
                        if (resources != null) {
                            String[] files, titles, descriptions, trackTypes;

                            playlistBuilder = new PlaylistBuilder(current.getId(), current.getTitle());

                            if (playlistBuilder != null) {
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);

                                // Keeps the current id, name, owner, description, language, creation time
                                // and tracks, then appends the tracks read from resources.
                                expandedPlaylist = playlistBuilder
                                        .setOwner(current.getOwner())
                                        .setDescription(current.getDescription())
                                        .setLanguage(current.getLanguage())
                                        .setCreated(current.getCreated())
                                        .addTracks(current.getTracks())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // A CANCEL during building discards the result and leaves currentPlaylist
                    // unchanged.
                    if (playlistBuilder != null && (playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                        return;
                    }

                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("con.music.songs.loader.tube.Radio63380.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Saving follows the EXPANDED broadcast, so receivers see
                        // PLAYLIST_EXPANDED before PLAYLIST_SAVED or a save error.
                        if (saveAfter)
                            savePlaylist(expandedPlaylist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    // No playlist has been loaded or set, so the error carries no PLAYLIST_ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                }
            } else if ("con.music.songs.loader.tube.Radio63380.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME"));
            } else if ("con.music.songs.loader.tube.Radio63380.PlaylistManager.action.CANCEL".equals(action)) {
                // Do nothing.      // Cancelling is handled in onStartCommand().
            }
        }
    }

    /**
     * On a CANCEL action, set the {@link #cancelled} flag, cancel the Playlist
     * File and Builder tasks and stop the {@link Radio63380_PlaylistManager}.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)  {
        if (intent != null) {
            String action = intent.getAction();
            if ("con.music.songs.loader.tube.Radio63380.PlaylistManager.action.CANCEL".equals(action)) {
                // Set on the main thread while the worker may be busy; nothing here clears it, so
                // it holds for the rest of this instance's life.
                cancelled = true;
                if (playlistFile != null)
                    playlistFile.state = TaskState.CANCELLED;
                if (playlistBuilder != null)
                    playlistBuilder.cancel();
                stopSelf();
            }
        }
        // super still queues the CANCEL intent; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
