/*
 * Runs one radio station's screen: a list of its tracks, play, pause and stop controls, a
 * track-info dialog, and ringtone, share and cache actions on each track. The playlist is either
 * built straight from resource arrays or, when expandable, loaded, expanded and saved by
 * Radio63381_PlaylistManager through service intents whose results come back as broadcasts.
 * Playback lives in AudioService, reached both through a bound connection (audioService) and
 * through startService intents carrying its play, pause, stop, next and previous actions. onStart
 * binds the audio and cache services and registers three receivers, and onStop undoes each step,
 * so audioService and the other service fields can be null outside that span and most methods
 * check them first. Preferences keep the list scroll position, player state, and the shuffle and
 * repeat modes.
 */
package con.music.songs.loader.tube;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Also the click listener for the buttons wired in onCreate; onClick additionally handles the
 * prev, next, shuffle and repeat ids.
 */
public class Radio63381 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabledByDefault = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Created and registered in onStart, unregistered and nulled in onStop; the null check there
     * keeps it to one registration per start.
     */
    private Radio63381PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Background task started by startCacheSyncTask and cancelled by clearCacheState or onStop, so
     * at most one runs through this field.
     */
    private CacheRefreshTask infoTask;
    /**
     * Inflated in onCreateDialog for dialog 2 and reused by onPrepareDialog and
     * onSaveInstanceState to reach the dialog's views.
     */
    private View infoView;
    /**
     * Scroll offset of the info dialog; it is written to the bundle only while that dialog is
     * showing.
     */
    int infoScrollY;
    /**
     * Values shown by the info dialog; for each one that is null or empty, its heading, line and
     * text are hidden.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Item whose info is being fetched; saved under GettingTrackInfo, and a restored value makes
     * onCreate treat the dialog as being restored.
     */
    AudioItem pendingItem;
    /**
     * The running info-fetch task, cancelled in onDestroy.
     */
    LoadTask currentTask;
    /**
     * True when the resource tracks need expanding; it selects the PlaylistManager load, expand
     * and save path in onCreate, onRestart and onStop.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh create with no bundle; updateList may then start track 0 once and
     * clears it.
     */
    boolean needsInitialLoad;
    private boolean retainingConfig;
    /**
     * List scroll state from onRestoreInstanceState, applied and cleared in the next onResume.
     */
    private Parcelable savedListState;
    /**
     * Refresh menu item, held only when needsRefreshAction is set and null otherwise.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made while refreshItem is still null, so onCreateOptionsMenu can
     * show it once the item exists.
     */
    private boolean progressPending;
    private boolean needsRefreshAction;
    /**
     * Whether info dialog 2 is on screen; restored from the bundle so onPrepareDialog refills it
     * after recreation.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indexes, and subtracted when a playlist index is
     * selected in the list.
     */
    private int trackOffset;
    Playlist playlist;
    CacheStore cacheStore;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView artView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last title text set; saved and restored with the bundle and compared with the no_track
     * string by the receiver.
     */
    String statusText;
    AudioService audioService;
    private Radio63381AudioServiceReceiver audioServiceReceiver;
    /**
     * Set by the cache connection; onStart binds only while it is false and onStop unbinds only
     * while it is true.
     */
    boolean cacheServiceConnected;
    AudioCacheService audioCacheService;
    private Radio63381SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means not yet read; onCreate fills it from ShareHelper once.
     */
    int themeId = -1;
    private StreamMode streamMode = StreamMode.STREAM;
    /**
     * A single toast reused by showToast, so a new message replaces the one showing rather than
     * queueing behind it.
     */
    private Toast emptyToast = null;
    /**
     * Set by the service connection; together with bindRequested it stops onStart and playTrack
     * from binding twice.
     */
    boolean serviceConnected = false;
    /**
     * Marks a bind already issued; onStop unbinds when either this or serviceConnected is set,
     * then clears both.
     */
    private boolean bindRequested = false;
    /**
     * These flags gate both the context-menu entries and their handlers; ringtone, notification
     * and alarm start off, share starts on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of attaching a share intent
     * to it.
     */
    private boolean shareInMenu = false;
    boolean blinkVisible = false;
    /**
     * Main-thread handler used by onPrepareDialog to post the fallback info and error results.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation read at the end of onCreate; stays -1 if no display was returned.
     */
    private int displayRotation = -1;
    private ServiceConnection serviceConnection = new Radio63381AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio63381CacheServiceConnection(this);
    /**
     * Blinks the elapsed-time view: stopProgressIndicator starts the blink and showTimeView stops
     * it.
     */
    PositionTimer positionTimer = new PositionTimer(new Radio63381BlinkRunnable(this));
    /**
     * Posted by refreshNowPlaying one second ahead while the service is playing.
     */
    Runnable progressTicker = new Radio63381ProgressUpdater(this);

    /**
     * Builds the share text for an item. With a title, any non-empty artist, album and year follow
     * in that order inside parentheses, comma separated; for example title Song, no artist, album
     * Hits, year 1999 gives Song (Hits, 1999). A shareable URI is then added after a space.
     * Without a title the URI alone is used, and with neither, or with a null item, the text is
     * empty. The result is always formatted into the listening_to string.
     */
    private String buildTrackText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist;
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                } else {
                    hasArtist = false;
                }

                boolean hasAlbum;
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                } else {
                    hasAlbum = false;
                }

                boolean hasYear;
                if (year != null && year.length() > 0) {
                    hasYear = true;
                } else {
                    hasYear = false;
                }

                // The three branches open with the first field that is present, so no leading
                // comma is ever written inside the parentheses.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }

                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }

                    text = details + ")";
                }

                if (item.hasShareableUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }

                    text = text + item.getUri();
                }
            } else {
                // An item without a title falls back to its URI, so a bare stream still shares
                // something identifiable.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }

        return this.getString(R.string.listening_to, text);
    }

    /**
     * type must be a RingtoneManager type, or getTypeName throws. The checks run in order:
     * storage mounted, playlist present, index valid, item not a live stream, and phone hardware
     * for ringtones. Each failure shows its own toast. SetRingtoneService does the work and
     * reports back by broadcast.
     */
    private void setRingtone(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                } else {
                    item = null;
                }

                if (item != null) {
                    // The checks keep their order, so a live stream is refused before the phone
                    // check is reached, even for a notification or alarm.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!this.isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The extra keys must match the names SetRingtoneService reads; the
                        // playlist folder goes along with the item and type.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("con.music.songs.loader.tube.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("con.music.songs.loader.tube.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("con.music.songs.loader.tube.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the PlaylistManager service to load the saved JSON playlist, passing maxAgeMillis
     * through (0 from onCreate while a dialog is restored, 86400000, one day, otherwise). The
     * answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, which
     * playlistManagerReceiver only hears after onStart has registered it.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("con.music.songs.loader.tube.Radio63381.PlaylistManager.action.LOAD", null, this, Radio63381_PlaylistManager.class);
        intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", "Radio63381_playlist.json");
        intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Attaches this.playlist to the list: the first call creates the adapter and later calls swap
     * the playlist into it. It then restores the scroll saved by savePosition, defaulting to row 0
     * with offset 0. A null listView skips everything.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio63381));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(this.playlist);
                }
            }

            SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }

            // needsInitialLoad is cleared even when nothing plays; if the service is not yet bound
            // the flag stays set, so a later call can still start playback.
            if (this.needsInitialLoad && this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Because && binds tighter than ||, this plays track 0 when the service is idle,
                // or when it is stopped on another playlist; a stopped service already on this
                // station is left alone.
                if (this.audioService.isIdle() || this.audioService.isStopped() && !samePlaylist) {
                    this.playTrack(0);
                }

                this.needsInitialLoad = false;
            }
        }
    }

    /**
     * Hands a newly loaded or expanded playlist to the service while keeping the playing track.
     * Nothing happens without a bound service or with a null newPlaylist. If the service has no
     * playlist, newPlaylist is simply installed and refreshed.
     */
    void applyPlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                // When the service already holds this activity's own playlist object, the index
                // carry-over is skipped and only the player state is copied.
                if (!current.equals(this.playlist)) {
                    // The service holds another station's playlist, so it is left playing
                    // untouched.
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // The service's index is trusted only while its item is still the playing one;
                    // otherwise the playing item is looked up in newPlaylist, first as an item,
                    // then by URI. Example: the playing item was index 4 but expansion puts it at
                    // 6, so indexOf returns 6.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(current.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1 or out of range leaves newPlaylist's own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // Copying the service's state lets the list show the current track as playing or
                // paused.
                newPlaylist.setPlayerState(this.audioService.getState());
            }

            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }

    /**
     * Shows pause in place of play only when playing is true and the service is playing this
     * station; any other case shows play. Both buttons are looked up on first use and cached.
     */
    void updatePlayButtons(boolean playing) {
        boolean showPause;
        if (playing && this.isPlayingThisPlaylist()) {
            showPause = true;
        } else {
            showPause = false;
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The id of AudioService's notification while it plays this station.
     */
    static final int RadioNotifyId = 63381;

    /**
     * The pending track-info item is done with.
     */
    void clearInfoLoading() {
        this.pendingItem = null;
    }

    void prepareInfoDialog() {
        // Drops the reference to the info task so onDestroy no longer cancels it.
        this.currentTask = null;
    }

    /**
     * Marks the playlist's cache entries from the cache service and the player, in the background.
     */
    void startCacheSyncTask() {
        this.clearCacheState();
        this.infoTask = new CacheRefreshTask();
        this.infoTask.radio = this;
        this.infoTask.execute();
    }

    /**
     * Cancels the running cache-sync task and drops it; startCacheSyncTask calls this first so a
     * second task never overlaps the first.
     */
    void clearCacheState() {
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
    }

    /**
     * True only with a bound cache service and a non-empty URI whose cache path exists as a file;
     * the short-circuit keeps getPath from seeing null or empty URIs.
     */
    boolean isCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Makes index the current track and asks the service to play it.
     */
    void playTrack(int index) {
        if (this.playlist != null) {
            // The index is set first so the playlist handed to the service already points at the
            // chosen track.
            this.playlist.setCurrentIndex(index);
        }

        // Needs a list adapter to be set, as updateList does; a null item or an unbound service
        // stops here after the index change.
        if ((AudioItem) this.getListAdapter().getItem(index) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            // The play request goes through startService with the track index as an extra, so it
            // is a started request rather than a bound call.
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("con.music.songs.loader.tube.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Clearing the cached view makes refreshNowPlaying set the title again.
            this.trackTitleView = null;
            // When not yet connected, the same intent is bound so the connection will deliver the
            // service object; otherwise the screen is refreshed at once.
            if (!this.serviceConnected) {
                this.bindRequested = true;
                this.bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
            } else {
                this.refreshNowPlaying();
            }
        }
    }

    void setTrackTitle(String title) {
        // statusText is kept even when the view is missing, so the title can still be saved and
        // restored.
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    void showTimeView() {
        // Does nothing until setTimeText has looked up the time view; it ends the paused blink and
        // leaves the time visible.
        if (this.positionTimer != null && this.timeCurrentView != null) {
            this.positionTimer.stopBlinking();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the seek bar and elapsed time to the start, for the Stopped state.
     */
    void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setTimeText("0:00");
    }

    void stopProgressIndicator() {
        // Starts the blink of the elapsed time; the audio receiver calls this on Paused.
        if (this.positionTimer != null) {
            this.positionTimer.startBlinking();
        }
    }

    /**
     * Any type other than RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM
     * throws.
     */
    private String getTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    /**
     * Builds a new playlist with this station's id and modes, publishes it through the manager's
     * static setter, then asks the manager to fill it from the four resource arrays and save the
     * JSON file afterwards. The spinner shows until the expand result arrives. If the builder
     * returns null, a toast appears and the current list is redrawn instead.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("con.music.songs.loader.tube.Radio63381.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio63381_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setId("Radio63381/radio_playlist_357615_10265_63381").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(this.getPlaybackMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (newPlaylist != null) {
            // Set before startService so the manager already holds this playlist when it handles
            // EXPAND.
            Radio63381_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILES_RES_ID", R.array.Radio63381_track_files);
            intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio63381_track_titles);
            intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio63381_track_descriptions);
            intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio63381_track_types);
            intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", "Radio63381_playlist.json");
            intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showProgressAction();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateList(this.getListView());
        }
    }

    /**
     * Uses the activity's playlist first, then the service's, and falls back to SEQUENTIAL when
     * neither exists; the shuffle toggle in onClick reads this.
     */
    final PlaylistMode getPlaybackMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Saves the first visible row and its top pixel offset so updateList can restore the exact
     * scroll; for example row 12 scrolled 30 px up stores listIndex 12 and listTop -30. An empty
     * list stores offset 0. The player state and current track are written only when a playlist
     * exists.
     */
    private void savePosition() {
        int firstVisible = this.getListView().getFirstVisiblePosition();
        View firstChild = this.getListView().getChildAt(0);
        int top;
        if (firstChild == null) {
            top = 0;
        } else {
            top = firstChild.getTop();
        }

        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisible);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                // commit writes synchronously, so the values are on disk before onPause returns.
                editor.commit();
            }
        }
    }

    /**
     * Looks the time view up on first use; if the layout has none, the text is silently dropped.
     */
    void setTimeText(String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }

    /**
     * Compares with isSamePlaylist rather than equals, and needs both a bound service and a
     * playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * A missing telephony service counts as a phone; only a device reporting PHONE_TYPE_NONE is
     * treated as not a phone.
     */
    private boolean isPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the text for a SEND intent. The service's now-playing text is preferred unless empty
     * or equal to no_track, with the current item's URI added when shareable. Without a service
     * track, the playlist's current item goes through buildTrackText.
     */
    private Intent createShareIntent() {
        String text = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, nowPlaying);
            }

            AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }

                text = text + item.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = this.buildTrackText(this.playlist.getCurrentItem());
        }

        // Any empty result is replaced by listening_to with the theme's share title.
        String shareText = text.length() == 0 ? this.getString(R.string.listening_to, ShareHelper.getShareTitle(this, this.themeId)) : text;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * Shows the spinner on the refresh item, or records the request in progressPending when the
     * menu has not been built yet.
     */
    private void showProgressAction() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }
    }

    /**
     * Clearing progressPending as well means a spinner requested before the menu existed is
     * dropped.
     */
    final void hideProgressAction() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }

        this.progressPending = false;
    }

    /**
     * Acts only while the service plays this station. The title is set only when the title view
     * has been cleared (by playTrack or onStop); otherwise the title set by the receiver stays. A
     * position of -1 shows 0:00.
     */
    final void refreshNowPlaying() {
        if (this.audioService != null && this.isPlayingThisPlaylist()) {
            if (this.audioService.hasTrack()) {
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                int position = this.audioService.getPosition();
                if (position != -1) {
                    this.setTimeText(TimeFormat.format(position));
                } else {
                    this.setTimeText("0:00");
                }

                if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                    // Posted on the time view, so no tick is scheduled until setTimeText has found
                    // that view.
                    this.timeCurrentView.postDelayed(this.progressTicker, 1000L);
                }
            } else {
                this.setTimeText("0:00");
            }

            this.updatePlayButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Publishes this.playlist through the manager's static slot and asks it to write the JSON
     * file.
     */
    final void savePlaylist() {
        Intent intent = new Intent("con.music.songs.loader.tube.Radio63381.PlaylistManager.action.SAVE", null, this, Radio63381_PlaylistManager.class);
        intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", "Radio63381_playlist.json");
        Radio63381_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play sends this station's playlist again and starts at its current index, or index 0
            // without a playlist.
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("con.music.songs.loader.tube.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("con.music.songs.loader.tube.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // While the service plays this station, prev and next go to the service; otherwise
                // they only move the playlist's current index and redraw the list.
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two modes; any mode other than SEQUENTIAL switches back to
                // SEQUENTIAL.
                if (this.getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it
                // reads as OFF, so the first tap sets ONE_TRACK.
                RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id is the list position stored by onCreateContextMenu, and adding trackOffset gives
     * the playlist index; the group id chooses the action. Every listed group returns true even
     * when its guard fails; unknown groups and id -1 go to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            int index = this.trackOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    // The enable flags are checked again here, not only when the menu is built.
                    if (this.ringtoneEnabled) {
                        this.setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (this.notificationEnabled) {
                        this.setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        this.setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Builds the same kind of SEND text as createShareIntent, but for the chosen
                    // item rather than the current one.
                    if (this.shareEnabled) {
                        Intent intent;
                        if (this.playlist != null) {
                            AudioItem selected = this.playlist.getItem(index);
                            if (selected != null) {
                                String text = this.buildTrackText(selected);
                                String shareText = text.length() == 0
                                        ? this.getString(R.string.listening_to, ShareHelper.getShareTitle(this, this.themeId))
                                        : text;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }

                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        AudioItem selected = this.playlist.getItem(index);
                        if (selected != null) {
                            selected.getTrackType().isLiveStream();
                            // pendingItem must be set before showDialog, because onPrepareDialog
                            // for dialog 3 starts the fetch from that field.
                            this.pendingItem = selected;
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        AudioItem selected = this.playlist.getItem(index);
                        // Groups 11 and 12 both download the item into the cache, skipping live
                        // streams and items that are not cacheable; the third argument matches the
                        // AUTOPLAY extra used when no cache service is bound.
                        if (selected != null && selected.isCacheable() && !selected.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(selected.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("con.music.songs.loader.tube.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("con.music.songs.loader.tube.extra.FROM_URI", selected.getUri());
                                intent.putExtra("con.music.songs.loader.tube.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem selected = this.playlist.getItem(index);
                        if (selected != null && selected.isCacheable() && !selected.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(selected.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("con.music.songs.loader.tube.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("con.music.songs.loader.tube.extra.FROM_URI", selected.getUri());
                                intent.putExtra("con.music.songs.loader.tube.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; without one this does nothing.
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem selected = this.playlist.getItem(index);
                        if (selected != null) {
                            this.audioCacheService.cancelDownload(selected.getUri());
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the chosen track.
                    this.playTrack(index);
                    break;
                case 15:
                    this.playTrack(index);
                    break;
                case 16:
                    // Groups 16 and 17 act only on the service's current track of this station,
                    // sending pause or stop through startService.
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 18:
                    // Resets the item's saved cache progress to 0; if it is the track playing now,
                    // the player is released first. Without a cache service, a track that is not
                    // current changes nothing, and the list is redrawn only when something
                    // changed.
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.releasePlayer();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
                            }
                            changed = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }

                        if (changed) {
                            BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Deletes the cached file directly when the cache service is bound, otherwise
                    // by a DELETE intent to that service.
                    if (this.playlist != null) {
                        AudioItem selected = this.playlist.getItem(index);
                        if (selected != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCached(selected.getUri());
                            } else {
                                Intent intent = new Intent("con.music.songs.loader.tube.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("con.music.songs.loader.tube.extra.FROM_URI", selected.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        // The stub is given the radio controls layout; with NO_ID the inflated view keeps the id
        // set in its own layout.
        ViewStub controlsStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controls = controlsStub.inflate();
            // If inflation yields no view, the stub is hidden so no empty space is left.
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default text color.
                    }
                }
            }
        }

        // Only play, pause and stop are wired here.
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if (this.stopButton == null) {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }

        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        // Read once; a value already set is kept.
        if (this.themeId == -1) {
            this.themeId = ShareHelper.getThemeId(this);
        }

        ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ShareHelper.setupActionBar(supportActionBar, false, themeHelper.getStyle(this, "list"));
            ShareHelper.applyTheme(this, supportActionBar, this.themeId);
        }

        ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        View frosting = this.findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        // True when the info dialog was showing or an info fetch was in progress before
        // recreation.
        boolean restoringDialog;
        if (bundle != null) {
            restoringDialog = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoringDialog;
            this.pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                restoringDialog = true;
            }

            this.infoTitle = bundle.getString("TrackInfoTitle");
            this.infoAlbum = bundle.getString("TrackInfoAlbum");
            this.infoArtist = bundle.getString("TrackInfoArtist");
            this.infoYear = bundle.getString("TrackInfoYear");
            this.infoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.infoDescription = bundle.getString("TrackInfoDescription");
            this.infoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            this.needsRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            restoringDialog = false;
        }

        // Only a fresh start, with no saved state, may auto-play track 0 from updateList.
        this.needsInitialLoad = bundle == null;
        // When the manager is already loading, no second load starts and the pending result is
        // left to arrive by broadcast.
        if (!Radio63381_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio63381_track_types, R.array.Radio63381_track_files);
            if (this.playlistExpandable) {
                this.needsRefreshAction = true;
                long maxAge = 0L;
                // A max age of 0 is sent while a dialog is being restored, and 86400000 (one day)
                // otherwise.
                if (!this.showingTrackInfo && !restoringDialog) {
                    maxAge = 86400000L;
                }

                this.loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built directly from the four resource arrays and
                // shown at once.
                this.playlist = new PlaylistBuilder(this).setId("Radio63381/radio_playlist_357615_10265_63381").fromResources(this, R.array.Radio63381_track_files, R.array.Radio63381_track_titles, R.array.Radio63381_track_descriptions, R.array.Radio63381_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(this.getPlaybackMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                this.updateList(listView);
            }
        } else {
            // Without a bundle nothing was restored, so expandability is recomputed; with one, the
            // saved flags stand.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio63381_track_types, R.array.Radio63381_track_files);
                this.needsRefreshAction = this.playlistExpandable;
            }

            // An expansion still running shows the spinner, deferred until the menu exists if need
            // be.
            if (Radio63381_PlaylistManager.isExpanding(this)) {
                this.showProgressAction();
            }
        }

        // Makes the volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.activityCreated(this);
        ActivityHelper.setup(this);
        Display display = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * Each entry's id is the list position, to which onContextItemSelected adds trackOffset back.
     * Nothing is added for an invalid index, and the ringtone entry also needs phone hardware.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + this.trackOffset;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The info entry appears only for a non-null item; a null item gets the generic
                // menu title instead.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.ringtoneEnabled && this.isPhone()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs: 0 comes from DialogFactory, 2 is the info dialog, and 3 is an indeterminate
     * progress dialog whose cancel goes to TaskCancelListener. Each is built once and reused,
     * while onPrepareDialog fills it on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                this.infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.infoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .setOnCancelListener(new DialogCancelListener(this))
                        .create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TaskCancelListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // With shareInMenu set, the share provider gets an intent built now, so it reflects the
        // track playing when the menu was built.
        if (this.shareInMenu) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(this.createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needsRefreshAction is set; a spinner requested
        // earlier is applied now that the item exists.
        if (this.needsRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                this.showProgressAction();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();
        // Cancels any info fetch still running so it does not report back to a destroyed activity.
        if (this.currentTask != null) {
            this.currentTask.cancel(true);
            this.currentTask = null;
        }

        this.pendingItem = null;
        this.audioService = null;
        // Clears the art view's drawables before dropping the view.
        if (this.artView != null) {
            this.artView.setImageDrawable(null);
            this.artView.setBackgroundDrawable(null);
            this.artView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // A negative playlist index is ignored, but super still receives the click.
        int index = this.trackOffset + position;
        if (index >= 0) {
            this.playTrack(index);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll is saved first so the redrawn list can return to the same place after
                // expansion.
                this.savePosition();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                // The shuffle items return false, so ShareHelper and super still see them after
                // the mode changes.
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    // Subtracting trackOffset turns the playlist index back into a list position.
                    this.getListView().setSelection(this.playlist.getCurrentIndex() - this.trackOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled || ShareHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.activityPaused(this);
        super.onPause();
        // The list position is saved on every pause, so updateList can restore it later.
        this.savePosition();
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Fills the info dialog from the info fields. Each of the five sections shows or hides its
        // heading, line and text together, depending on whether its value is empty.
        if (id == 2) {
            if (this.showingTrackInfo && this.infoView != null) {
                TextView titleText = (TextView) this.infoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.infoTitle != null && this.infoTitle.length() > 0) {
                        titleText.setText(this.infoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = this.infoView.findViewById(R.id.artist_heading);
                View artistLine = this.infoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.infoView.findViewById(R.id.artist_text);
                if (this.infoArtist != null && this.infoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null) {
                        artistText.setText(this.infoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = this.infoView.findViewById(R.id.album_heading);
                View albumLine = this.infoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.infoView.findViewById(R.id.album_text);
                if (this.infoAlbum != null && this.infoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null) {
                        albumText.setText(this.infoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = this.infoView.findViewById(R.id.year_heading);
                View yearLine = this.infoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.infoView.findViewById(R.id.year_text);
                if (this.infoYear != null && this.infoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (yearText != null) {
                        yearText.setText(this.infoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = this.infoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.infoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.infoView.findViewById(R.id.shoutcast_text);
                if (this.infoShoutcast != null && this.infoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setText(this.infoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = this.infoView.findViewById(R.id.description_heading);
                View descriptionLine = this.infoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.infoView.findViewById(R.id.description_text);
                if (this.infoDescription != null && this.infoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setText(this.infoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) this.infoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view, so it runs on the UI thread after this
                            // method returns.
                            scrollView.post(new ScrollToBottomTask(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Starts the fetch for pendingItem by kind: a live stream runs ExtractTask on its URI,
            // an asset runs MetadataExtractTask on an opened asset descriptor, and anything else
            // runs FileInfoLoader on its URI. currentTask holds whichever runs so onDestroy can
            // cancel it.
            AudioItem item = this.pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    this.pendingItem = item;
                    Radio63381StreamMetadataListener listener = new Radio63381StreamMetadataListener(this, item);
                    ExtractTask extractTask = new ExtractTask(listener);
                    this.currentTask = extractTask;
                    extractTask.execute(new String[]{item.getUri()});
                } else {
                    this.pendingItem = item;
                    MetadataResultHandler resultHandler = new MetadataResultHandler(this, item);
                    if (item.isAsset()) {
                        MetadataExtractTask extractTask = new MetadataExtractTask(resultHandler);
                        this.currentTask = extractTask;
                        try {
                            String fileName = item.getUri();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // The asset path joins a non-empty folder and the file name; for
                            // example folder radio and file a.mp3 give radio/a.mp3, while an empty
                            // or null folder leaves just a.mp3.
                            String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            extractTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.currentTask = null;
                            this.pendingItem = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new ShowBasicTrackInfo(this, item));
                            }
                        }
                    } else {
                        FileInfoLoader infoLoader = new FileInfoLoader(resultHandler);
                        this.currentTask = infoLoader;
                        infoLoader.execute(new String[]{item.getUri()});
                    }
                }
            } else if (this.uiHandler != null) {
                this.uiHandler.post(new TrackInfoErrorToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-syncs with the manager's recorded status: EXPANDED runs the expansion again, and
        // SAVED reloads the file with a one-day max age.
        if (this.playlistExpandable) {
            ActivityTracker.activityRestarted();
            PlaylistStatus status = Radio63381_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // The list state is held until onResume, when the list can take it.
        this.savedListState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.savedListState != null) {
            this.getListView().onRestoreInstanceState(this.savedListState);
            this.savedListState = null;
        }

        ActivityTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set during a configuration change; the next onPause resets it.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The keys written here are the ones onCreate and onRestoreInstanceState read back.
        this.savedListState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.savedListState);
        if (this.pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingItem);
        }

        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.infoView != null) {
            View scrollView = this.infoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.infoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.infoScrollY);
            }
        }

        bundle.putString("TrackInfoTitle", this.infoTitle);
        bundle.putString("TrackInfoAlbum", this.infoAlbum);
        bundle.putString("TrackInfoArtist", this.infoArtist);
        bundle.putString("TrackInfoYear", this.infoYear);
        bundle.putString("TrackInfoShoutcast", this.infoShoutcast);
        bundle.putString("TrackInfoDescription", this.infoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.progressPending);
        bundle.putBoolean("NeedRefreshAction", this.needsRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.activityStarted(this);
        ShareHelper.applyTheme(this.getSupportActionBar(), this.themeId);
        this.streamMode = PodcastPreferences.getDefaultPlayMode(this);
        // Binds only when neither connected nor already requested; the START intent carries the
        // player type extra.
        if (!this.serviceConnected && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("con.music.songs.loader.tube.audio.action.START", null, this, AudioService.class);
            intent.putExtra("con.music.songs.loader.tube.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
        }

        // The cache connection loads this station's cache index and starts its cache-sync task.
        if (!this.cacheServiceConnected) {
            // The cache service is bound without a start request.
            this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
        }

        if (this.audioServiceReceiver == null) {
            // Listens for the five player broadcasts; each receiver field is registered once and
            // undone in onStop.
            IntentFilter filter = new IntentFilter("con.music.songs.loader.tube.broadcast.STATE_CHANGED");
            filter.addAction("con.music.songs.loader.tube.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("con.music.songs.loader.tube.broadcast.POSITION_CHANGED");
            filter.addAction("con.music.songs.loader.tube.broadcast.TRACK_CHANGED");
            filter.addAction("con.music.songs.loader.tube.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio63381AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("con.music.songs.loader.tube.SetRingtoneService.RINGTONE_SET");
            filter.addAction("con.music.songs.loader.tube.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Radio63381SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("con.music.songs.loader.tube.Radio63381.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("con.music.songs.loader.tube.Radio63381.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("con.music.songs.loader.tube.Radio63381.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("con.music.songs.loader.tube.Radio63381.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("con.music.songs.loader.tube.Radio63381.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Radio63381PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        // Brings the controls up to date with a service that may have been playing while the
        // screen was stopped.
        this.refreshNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Writes the expandable playlist back to its file unless a save is already running.
        if (this.playlistExpandable && !Radio63381_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }

        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }

        if (this.cacheServiceConnected) {
            this.unbindService(this.cacheConnection);
            this.cacheServiceConnected = false;
        }

        // Unbinds when connected or merely requested, since onStart and playTrack call bindService
        // before the connection is made.
        if (this.serviceConnected || this.bindRequested) {
            this.unbindService(this.serviceConnection);
            this.serviceConnected = false;
            this.bindRequested = false;
        }

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // The cached views are dropped so lookups start fresh after the next start.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideProgressAction();
        ActivityTracker.activityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Applies the mode to this playlist and to the service's playlist, since they can be separate
     * objects, then stores it under PLAYLIST_MODE in the AudioActivity preferences file rather
     * than this activity's own preferences. A null or empty message shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }

        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences preferences = this.getSharedPreferences("con.music.songs.loader.tube.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Sets the repeat mode on the service and on this playlist, then stores it under REPEAT_MODE
     * in the same preferences file as the playlist mode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        SharedPreferences preferences = this.getSharedPreferences("con.music.songs.loader.tube.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Reuses one toast created with empty text, so a quick run of mode changes shows only the
     * latest message.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.emptyToast == null) {
                this.emptyToast = Toast.makeText(this, "", 0);
            }

            if (this.emptyToast != null) {
                this.emptyToast.setText(message);
                this.emptyToast.show();
            }
        }
    }
}
