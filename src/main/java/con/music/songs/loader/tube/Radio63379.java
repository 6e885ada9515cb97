/*
 * Shows a radio station's playlist in a list, drives the bound AudioService with intents, and
 * mirrors its state in play/pause buttons, a title line, a seek bar and a blinking elapsed time.
 * On create the playlist is either built at once from resource arrays and bound, or requested from
 * the playlist manager service; in the second case the manager's broadcasts later install the
 * result and call bindListView. onStart binds the audio and cache services and registers three
 * broadcast receivers, and onStop unbinds and unregisters each one, so these steps must stay
 * paired. Shuffle and repeat modes are written to both this activity's playlist and the service's,
 * and stored in shared preferences. Long-press menu groups map to ringtone, share, track-info,
 * download and playback actions, and track info is fetched in a background task and shown through
 * managed dialogs whose state is saved across configuration changes.
 */
package con.music.songs.loader.tube;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
 * Registered in onCreate as the click listener for the play, pause and stop buttons; onClick also
 * handles the prev, next, shuffle and repeat ids.
 */
public class Radio63379 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Managed dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog;
	 * showing DIALOG_TRACK_INFO_PROGRESS is what starts a track-info fetch.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

	private static boolean firstRun = true;
	/**
	 * Static, so one helper is shared by every instance of this activity; onCreate uses it to pick
	 * the action bar style for "list".
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	// A value of -1 means the theme id still has to be looked up.
	int themeId = -1;

	/**
	 * Set when refresh progress was requested before the options menu created refreshMenuItem;
	 * onCreateOptionsMenu then replays showRefreshProgress. Saved in the instance state so the
	 * spinner survives rotation.
	 */
	private boolean progressPending;
    /**
     * True when the resource arrays describe a playlist that the manager service must load or
     * expand; it gates the asynchronous load in onCreate, the reload in onRestart and the save in
     * onStop.
     */
    private boolean playlistExpandable;

	/**
	 * When false, onCreateOptionsMenu removes the refresh item and leaves refreshMenuItem null.
	 */
	private boolean needRefreshAction;
    /**
     * True only when onCreate ran without saved state; the first bindListView that finds both a
     * playlist and a bound service may auto-play track 0 and then clears it.
     */
    boolean needsPlaylistSync;
	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private StreamMode streamMode = StreamMode.STREAM;
	private Radio63379AudioServiceReceiver audioReceiver;
	private Radio63379SetRingtoneReceiver ringtoneReceiver;
    private Radio63379PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * List view scroll state carried from onRestoreInstanceState to onResume, where it is applied
     * once and cleared.
     */
    private Parcelable listState;

	/**
	 * One toast reused by showMessage so that a new message replaces the text of one still on
	 * screen instead of queuing behind it.
	 */
	private Toast toast = null;

	boolean showingTrackInfo;
	Playlist playlist;
	SeekBar seekBar;

	/**
	 * Set by onCreateOptionsMenu only when the refresh action is kept, otherwise null, which is
	 * why showRefreshProgress and hideRefreshProgress check it before use.
	 */
	private MenuItem refreshMenuItem;

    /**
     * Used by onPrepareDialog to post follow-up runnables so they run after dialog preparation has
     * returned.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
		
	/**
	 * Whether the share action provider is offered in the options menu.
	 */
	private boolean shareActionEnabled = false;
	
	/*
	 * Service connections.
	 */
	
    boolean serviceBound = false;
    /**
     * Checked in onStart to skip a second cache bind and cleared by onStop after unbinding.
     */
    boolean cacheServiceConnected;
	/**
	 * Set as soon as bindService is called for the player, before the connection reports back; it
	 * stops onStart from binding twice and lets onStop unbind a bind that is still pending.
	 */
	private boolean bindRequested = false;
	boolean playWhenReady = false;

	/**
	 * Null until the player connection supplies it and cleared in onDestroy, so the methods here
	 * check it before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	
	/**
	 * Connection objects are created once per activity so the same instance is passed to
	 * bindService and later to unbindService.
	 */
	private ServiceConnection playerConnection = new Radio63379ServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio63379CacheServiceConnection(this);
	/**
	 * The timer runs the blink runnable that flashes the elapsed time while paused; startBlinking
	 * and stopBlinking drive it.
	 */
	PositionTimer positionTimer = new PositionTimer(new Radio63379BlinkRunnable(this));
	/**
	 * Posted on the time view one second after refreshNowPlaying finds the service playing.
	 */
	Runnable progressRunnable = new Radio63379ProgressUpdateRunnable(this);

	// Context menu settings.
	private boolean ringtoneEnabled = false;
	/**
	 * These flags gate both which items onCreateContextMenu adds and whether onContextItemSelected
	 * acts on them; with the values here only sharing is offered.
	 */
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	/**
	 * The offset added to list view positions to get playlist indexes.
	 */
	private int listOffset;
	/**
	 * Cache-sync task; startCacheSyncTask cancels any previous one first, so at most one runs, and
	 * onStop cancels it.
	 */
	private PlaylistCacheTask infoLoadTask = null;

	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing; it is saved in
	 * the instance state and compared with the no-track string by the audio receiver.
	 */
	String statusText;
	/**
	 * Inflated once in onCreateDialog for DIALOG_TRACK_INFO and filled in by onPrepareDialog each
	 * time that dialog is shown.
	 */
	private View trackInfoView;
	/**
	 * Cached lookup; playTrack and onStop null it, and refreshNowPlaying only sets the title while
	 * it is null, so clearing it lets the next now-playing text show.
	 */
	private TextView trackTitleView;
	TextView timeCurrentView;
	
    // Track info state kept across configuration changes.
    String trackInfoTitle;
    /**
     * These strings are written to the Bundle under TrackInfo keys in onSaveInstanceState, read
     * back in onCreate, and displayed by onPrepareDialog, each section hidden when its string is
     * null or empty.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, captured in onSaveInstanceState only while the dialog is
     * showing and restored from the Bundle with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause resets it.
     */
    private boolean retainingConfig;

    /**
     * Item whose info is being fetched; while non-null it is saved as GettingTrackInfo, and
     * onCreate then treats track info as being restored.
     */
    AudioItem trackInfoItem;
    /**
     * The running info loader, kept so onDestroy can cancel it.
     */
    LoadTask infoTask;

	CacheStore cacheStore;

    
	private ImageView albumArtView;
	
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
	
	/**
	 * Builds share text: the title, then any of artist, album and year in parentheses joined by
	 * commas, then the URI when it is shareable; with no title the URI alone is used. Example:
	 * title "Song", artist "A", no album, year "1999", shareable URI U gives "Song (A, 1999) U",
	 * which is then wrapped by the listening_to string. A null item, or one with neither title nor
	 * URI, gives an empty inner text, still wrapped by listening_to.
	 */
	private String describeItem(AudioItem item) {
        String text = "";
        if (item != null) {
            text = item.getTitle();
            if ((text == null) || (text.length() <= 0)) {
                text = item.getUri();
                if (text == null || text.length() <= 0)
                    text = "";
                else text = item.getUri();
            } else {
                String artist = item.getArtist();
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                String album = item.getAlbum();
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                String year = item.getYear();
                boolean hasYear = ((year != null) && (year.length() > 0));

                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                if (item.hasShareableUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

	/**
	 * Each failed check shows a long toast and returns: no mounted external storage, no playlist,
	 * an index outside the playlist, or a missing item. Live streams are refused, and a plain
	 * ringtone is refused on a device without telephony, while notification and alarm sounds are
	 * not; otherwise the item, playlist folder and type go to SetRingtoneService, whose result
	 * comes back as a broadcast to the ringtone receiver.
	 */
	private void setRingtone(int position, int type) {
		// Ensure external storage is available.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
			return;
		}
		
		// Get the playlist.
		Playlist list = null;
		if (playlist != null)
			list = playlist;
		if (list == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		// Get the item.
		AudioItem item = null;
		// Checking the index first keeps getItem from being called with a position outside the
		// playlist.
		if (list.isValidIndex(position))
            item = list.getItem(position);
		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item,
					Toast.LENGTH_LONG).show();
			return;
		}
		// A live stream can't be used.
		if (item.getTrackType().isLiveStream())
			Toast.makeText(this,
				getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
				Toast.LENGTH_LONG).show();
		else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE))
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
					Toast.LENGTH_LONG).show();
		else {
			// Create and start an intent for the ringtone service.
			Intent cacheIntent = new Intent(this, SetRingtoneService.class);
			cacheIntent.putExtra("con.music.songs.loader.tube.SetRingtoneService.AUDIO_ITEM", item);
			cacheIntent.putExtra("con.music.songs.loader.tube.SetRingtoneService.AUDIO_FOLDER", list.getFolder());
			cacheIntent.putExtra("con.music.songs.loader.tube.SetRingtoneService.RINGTONE_TYPE", type);
			startService(cacheIntent);
		}
	}

    /**
     * Asks the manager service to load the saved JSON playlist with the given maximum age in
     * milliseconds; the outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
     * receiver answers the latter with expandPlaylist. onCreate passes 0 while track info is being
     * restored and 86,400,000 (one day) otherwise.
     */
    private void loadPlaylist(long timeLimit) {
		// Load list through PlaylistManager service.
		Intent managerIntent = new Intent("con.music.songs.loader.tube.Radio63379.PlaylistManager.action.LOAD", null,
				this, Radio63379_PlaylistManager.class);
		managerIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", "Radio63379_playlist.json");
		managerIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.MAX_AGE_MILLISECS", timeLimit);
		startService(managerIntent);
	}
	
	/**
	 * Creates the adapter on the first call and afterwards swaps the current playlist into the
	 * existing one, then restores the scroll position written by savePosition. Called from
	 * onCreate for a resource-built list and by the manager receiver after each load or expand.
	 */
	void bindListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio63379));
			else {
				PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
				if (pa != null)
					pa.setPlaylist(playlist);
			}
			// Restore list position before returning.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// On a fresh start, if the service is idle, or stopped while holding some other
			// playlist, playback of our first track begins; a stopped service already on our
			// playlist is left alone. With no bound service the flag stays set for a later call.
			if (needsPlaylistSync && (playlist != null) && (audioService != null)){
			    boolean isOurs = playlist.isSamePlaylist(audioService.getPlaylist());
			    
			    if (audioService.isIdle() || (audioService.isStopped() && (!isOurs)))
			    	playTrack(0);
			        
			    needsPlaylistSync = false;
			}
		}
	}

	/**
	 * The mode is set on both playlists because the service may hold a different Playlist object
	 * for the same list, then stored as PLAYLIST_MODE in the AudioActivity preferences file; a
	 * non-empty message is shown as a toast.
	 */
	private void setPlaybackOrder(PlaylistMode mode, String message) {
		if (playlist != null)
            playlist.setPlaylistMode(mode);
		Playlist p = null;
		if (audioService != null)
		    p = audioService.getPlaylist();
        if (p != null)
            p.setPlaylistMode(mode);

		// commit writes synchronously before returning, so the stored mode is current when this
		// method ends.
		SharedPreferences prefs = getSharedPreferences("con.music.songs.loader.tube.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}

		// If message is set, display to user.
		if ((message != null) && (message.length() > 0))
			showMessage(message);
	}

	/**
	 * Set the player repeat mode on the audio service and the playlist, and
	 * store the mode in shared preferences.
	 *
	 * @param mode
	 * @param message
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// Set mode on the audio service.
		if (audioService != null)
			audioService.setRepeatMode(mode);
		// Set mode on our playlist, if we have one.
		if (playlist != null)
			playlist.setRepeatMode(mode);

        // Stored in the same preferences file as the playback order, under REPEAT_MODE.
        SharedPreferences prefs = getSharedPreferences("con.music.songs.loader.tube.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }

		// If message is set, display to user.
		if ((message != null) && (message.length() > 0))
			showMessage(message);
	}

	/**
	 * Displays text to the user. If a message is already displayed, that
	 * message will be updated immediately even if it has not yet disappeared.
	 *
	 * @param message
	 */
	private void showMessage(String message) {
		if (message != null)
			if (message.length() > 0) {
				if (toast == null)
					toast = Toast.makeText(Radio63379.this, "", Toast.LENGTH_SHORT);

				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
	}
	
	/**
	 * Update the player UI's play and pause buttons to match the current
	 * playback state of our playlist.
	 */
	void updatePlayPauseButtons(boolean isActive) {
		// Pause is shown only when the caller reports the service active and the service holds our
		// playlist; if another playlist is playing, this screen shows play.
		boolean isPlaying = isActive && isCurrentPlaylistPlaying();
		
        // Show or conceal the play button as needed.
        if(playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if(playButton != null)
	        if (isPlaying)
	            playButton.setVisibility(View.GONE);
	        else
	            playButton.setVisibility(View.VISIBLE);
        // Show or conceal the pause button as needed.
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
	        if (isPlaying)
	            pauseButton.setVisibility(View.VISIBLE);
	        else
	            pauseButton.setVisibility(View.GONE);
	}

	/**
	 * The id of AudioService's notification while it plays this station.
	 */
	static final int RadioNotifyId = 63379;

	/**
	 * The blink phase of the elapsed time while paused.
	 */
	boolean blinkVisible;

	/**
	 * The pending track-info item is done with.
	 */
	void dismissDialogSafe() {
		// Clearing the item means onSaveInstanceState no longer stores GettingTrackInfo.
		trackInfoItem = null;
	}

	/**
	 * Drops the reference without cancelling, so onDestroy will no longer cancel that task.
	 */
	void clearTask() {
		infoTask = null;
	}

	/**
	 * Marks the playlist's cache entries from the cache service and the player, in the background.
	 */
	void startCacheSyncTask() {
		// Cancels any running sync task first, so two sync tasks never run at once.
		onCacheServiceLost();
		infoLoadTask = new PlaylistCacheTask();
		// The activity is set before execute so the background task can reach it when it runs.
		infoLoadTask.radio = this;
		infoLoadTask.execute();
	}

	void onCacheServiceLost() {
		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI, and an existing file at the path the
	 * service gives for that URI.
	 */
	boolean isCached(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Marks the position current in our playlist, installs the playlist on the service and sends a
	 * play intent carrying TRACK_INDEX. The same position is used as an adapter position and a
	 * playlist index, and getListAdapter must already be set, which bindListView does; with no
	 * bound service nothing is sent.
	 */
	void playTrack(int position) {
		// Update the current position in the playlist to the selected item.
		if (playlist != null)
            playlist.setCurrentIndex(position);

		AudioItem mediaItem = (AudioItem) getListAdapter().getItem(position);
		if (mediaItem != null) {
			if (audioService != null) {				
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // Auto-play is turned off because the explicit play intent below chooses the
                // track.
                audioService.setAutoPlay(false);
			 	
				// Start playing the selected item.
				Intent sendIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				sendIntent.putExtra("con.music.songs.loader.tube.extra.TRACK_INDEX", position);
				startService(sendIntent);
				
				// Cleared so the next refreshNowPlaying sets the title from the service's
				// now-playing text.
				trackTitleView = null;
				
				// When not yet bound, the send intent doubles as the bind intent; when bound, the
				// UI is refreshed at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(sendIntent, playerConnection, BIND_AUTO_CREATE);
				} else {
					// If service is already running, make sure what's playing is
					// reflected in the UI.
					refreshNowPlaying();
				}
			}
		}
	}

	/**
	 * Keeps the audio service's playlist in step with the given playlist.
	 */
	void syncServicePlaylist(Playlist list) {
		// If the service holds an unrelated playlist, this returns without touching it. If it
		// holds none, or the same Playlist object, the list is installed directly; otherwise the
		// current index is carried over before installing.
		if ((audioService != null) && (list != null)) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				if (!current.equals(playlist)) {
					if (!current.isSamePlaylist(list))
						return;
					int start = current.getCurrentIndex();
					// The service's index is trusted only when it is set and points at the item
					// actually playing; otherwise the playing item is looked up in the new list,
					// first as an item and then by URI. Example: the service is at index 3 but
					// plays X, and the new list holds X at 5, so start becomes 5.
					if ((start == -1) || !AudioItem.isSameItem(current.getItem(start), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							start = list.indexOf(item);
							if (start == -1)
								start = list.indexOfUri(item.getUri());
						} else start = -1;
					}
					// A start of -1 or out of range leaves the new list's current index unchanged.
					if (list.isValidIndex(start))
						list.setCurrentIndex(start);
				}
				// The player state is copied so the list adapter can show what the service is
				// doing.
				list.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(list);
			audioService.refresh();
		}
	}

	/**
	 * Update the current position text.
	 */
	void setTimeText(String position) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(position);
	}

	/**
	 * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
	 * for any other value.
	 */
	private String ringtoneTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * statusText is recorded even when the view can't be found, so it still reaches the saved
	 * instance state.
	 */
	void setTrackTitle(String title) {
		statusText = title;

		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);

		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

    /**
     * Builds an empty playlist with the fixed id, the current play order and repeat OFF, hands it
     * to the manager through the static setCurrentPlaylist, and asks the service to fill it from
     * the resource arrays and save it as JSON. The refresh spinner stays up until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
     */
    final void expandPlaylist() {
		// Start playlist expansion through PlaylistManager.
		Intent managerIntent = new Intent("con.music.songs.loader.tube.Radio63379.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio63379_PlaylistManager.class);
		Playlist list = new PlaylistBuilder(this)
			.setId("Radio63379/radio_playlist_357615_10265_63379")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaybackOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		// If the builder yields null, the user is told and the list is bound with whatever
		// playlist is already current.
		if (list != null) {
			Radio63379_PlaylistManager.setCurrentPlaylist(list);
			managerIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILES_RES_ID", R.array.Radio63379_track_files);
			managerIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio63379_track_titles);
			managerIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio63379_track_descriptions);
			managerIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio63379_track_types);
			managerIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", "Radio63379_playlist.json");
			managerIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			// Start expanding list through Radio63379_PlaylistManager service.
			startService(managerIntent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListView(getListView());
		}
	}

	/**
	 * Our playlist's order wins, then the service's, and SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaybackOrder() {
		PlaylistMode mode = null;
		
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top pixel offset so bindListView can restore the exact
	 * scroll, plus the player state name and current track when a playlist exists.
	 */
	private void savePosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View top = getListView().getChildAt(0);
        // An empty list has no child at 0, so the offset falls back to 0.
        int listTop = (top == null) ? 0 : top.getTop();
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
            	ed.putInt("listIndex", listIndex);
            	ed.putInt("listTop", listTop);
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

	/**
	 * True whenever the bound service holds a playlist that isSamePlaylist matches, whatever the
	 * play state; callers use it as the test that the service is working on this station's list.
	 */
	final boolean isCurrentPlaylistPlaying() {
		return ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * A missing TelephonyManager counts as telephony present, so only a reported PHONE_TYPE_NONE
	 * removes ringtone options.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Creates and returns an intent to share the current player state. If
	 * there is no current track, a share intent for the activity in general is
	 * created.
	 *
	 * @return
	 */
	private Intent createShareIntent() {
		String listening = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null) {
				// The no-track placeholder is not shared as if it were a title.
				if ((title.length() > 0) && !title.equals(getString(R.string.no_track)))
					listening = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.hasShareableUri()) {
					if (listening.length() > 0)
						listening += " ";
					listening += item.getUri();
				}
			}
		} else if (playlist != null) {
			int playableIndex = playlist.getCurrentIndex();
			if (playableIndex != -1)
				listening = describeItem(playlist.getCurrentItem());
		}
		if (listening.length() == 0)
			listening = getString(R.string.listening_to, ShareHelper.getShareTitle(this, themeId));

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listening);

		return shareIntent;
	}

	/**
	 * When the menu isn't built yet, the request is remembered in progressPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
	    if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else
			progressPending = true;
	}

	final void hideRefreshProgress() {
	    if (refreshMenuItem != null) 
			refreshMenuItem.setActionView(null);
		// Clearing the pending flag keeps a later onCreateOptionsMenu from showing the spinner
		// again.
		progressPending = false;
	}

	void stopBlinking() {
		// The time is made visible again, since a blink phase may have left it hidden.
		if ((positionTimer != null) && (timeCurrentView != null)) {
			positionTimer.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		// The seek bar and the time text are both reset, even when the seek bar can't be found.
		setTimeText("0:00");
	}

	void startBlinking() {
		if (positionTimer != null)
			positionTimer.startBlinking();
	}

	/**
	 * Update the currently-playing information in the UI if the audio service
	 * is playing our playlist.
	 */
	final void refreshNowPlaying() {
	    // Nothing changes unless the service holds our playlist. A position of -1 shows "0:00",
	    // and when the service is playing the progress runnable is posted for one second later to
	    // keep the time moving.
	    boolean current = (audioService != null) && isCurrentPlaylistPlaying();
	    if (current) {
		    if (audioService.hasTrack()) {
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
				int curPos = audioService.getPosition();
				if (curPos != -1)
					setTimeText(TimeFormat.format(curPos));
				else
					setTimeText("0:00");
				// If the item is already playing, start position update runnable.
				if (audioService.isPlaying() && (timeCurrentView != null))
					// Call us back in one second to report position.
					timeCurrentView.postDelayed(progressRunnable, 1000);
		    } else setTimeText("0:00");
		    // Play/pause buttons follow the service's playing flag.
		    updatePlayPauseButtons(audioService.isPlaying());
	    }
	}

	/**
	 * Saves the current version of the playlist to persistent storage using the
	 * PlaylistManager service.
	 */
	final void savePlaylist() {
		// The playlist is passed through the manager's static setCurrentPlaylist, so it must be
		// set before startService sends the SAVE action.
		Intent managerIntent = new Intent("con.music.songs.loader.tube.Radio63379.PlaylistManager.action.SAVE", null,
				this, Radio63379_PlaylistManager.class);
		managerIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", "Radio63379_playlist.json");
		Radio63379_PlaylistManager.setCurrentPlaylist(playlist);
		startService(managerIntent);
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

	/**
	 * Play installs our playlist and sends the current index (0 with no playlist) with PLAYER_TYPE
	 * 3. Prev and next go to the service only when it holds our playlist; otherwise they just move
	 * our playlist's index and redraw the list. Shuffle toggles SEQUENTIAL and SHUFFLE; repeat
	 * cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View source) {
		if (source != null) {
			int id = source.getId();
			if (id == R.id.play) {
                if (audioService != null) {
	                // Pressing play takes over the service with this playlist even if it held
	                // another.
	                audioService.setPlaylist(playlist);
                    audioService.refresh();

	                Intent sendIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	                sendIntent.putExtra("con.music.songs.loader.tube.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
	                sendIntent.putExtra("con.music.songs.loader.tube.extra.PLAYER_TYPE", 3);
	                startService(sendIntent);
                }
            }
			else if (id == R.id.pause) {
                if (audioService != null) {
	                Intent sendIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	                startService(sendIntent);
                }
            }
			else if (id == R.id.stop) {
                if (audioService != null) {
	                Intent sendIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	                startService(sendIntent);
                }
            }
			else if (id == R.id.prev) {
				if (isCurrentPlaylistPlaying()) {
	                Intent sendIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
	                startService(sendIntent);
                }
				else if (playlist != null) {
					playlist.moveToPrevious();
					// Refresh playlist display, which moves now-playing icon.
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if ((id == R.id.next)) {
				if (isCurrentPlaylistPlaying()) {
	                Intent sendIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	                startService(sendIntent);
                }
				else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					// Refresh playlist display, which moves now-playing icon.
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.indicator_shuffle_box) {
				if (getPlaybackOrder() == PlaylistMode.SEQUENTIAL) 
					setPlaybackOrder(PlaylistMode.SHUFFLE, "Shuffle is on.");
				else
					setPlaybackOrder(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			}
			else if (id == R.id.indicator_repeat_box) {
                // With no playlist the mode counts as OFF, so the press goes to ONE_TRACK and
                // setRepeatMode updates only the service and preferences.
                final RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
			}
		}
	}

	/**
	 * The item id carries the list position and the group id picks the action; the listOffset is
	 * added to turn the position into a playlist index. Groups 1 to 4 and 6 are the ones
	 * onCreateContextMenu adds, and groups 11 to 19 are also handled. Any handled group returns
	 * true, while an id of -1 or an unknown group falls through to super.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		int localPosition = item.getItemId();
		if (localPosition != -1) {
			// Always include offset in position.
			int position = listOffset + localPosition;
			// Item ID is the item's position in the list view, not the playlist.
			switch (item.getGroupId()) {
			case 1:
				// The enable flags are checked again here as well as when the menu is built.
				if (ringtoneEnabled)
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationEnabled)
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmEnabled)
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareEnabled) {
					// Get the playlist.
					Playlist list = null;
					if (playlist != null)
						list = playlist;
					if (list == null) {
						Toast.makeText(Radio63379.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					} else {
						// Get the item.
						AudioItem audioItem = list.getItem(position);
						if (audioItem == null) {
							Toast.makeText(Radio63379.this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							break;
						} 
						String title = describeItem(audioItem);
						if (title.length() == 0)
							title = getString(R.string.listening_to, ShareHelper.getShareTitle(this, themeId));
		
						// Create and start a share intent.
						Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				// Track info.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						// onPrepareDialog reads trackInfoItem to start the fetch, so it has to be
						// set before showDialog.
						showDialog(DIALOG_TRACK_INFO_PROGRESS);
					}
				}
				break;
			case 11:
				// Download and autoplay.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Only cacheable, non-live items are downloaded; a bound cache service is
					// called directly, otherwise a DOWNLOAD intent starts the service with the URI
					// and the autoplay flag.
					if ((audioItem != null) && audioItem.isCacheable()) {
                        if (!audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								// The last argument is the autoplay flag, true here and false in
								// group 12.
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent cacheIntent = new Intent("con.music.songs.loader.tube.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("con.music.songs.loader.tube.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("con.music.songs.loader.tube.extra.AUTOPLAY", true);
								startService(cacheIntent);
							}
						}
					}
				}
				break;
			case 12:
				// Download without autoplay.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if ((audioItem != null) && audioItem.isCacheable()) {
                        if (!audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent cacheIntent = new Intent("con.music.songs.loader.tube.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("con.music.songs.loader.tube.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("con.music.songs.loader.tube.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
						}
					}
				}
				break;
			case 13:
				// Cancelling needs a bound cache service; no intent is sent when it is unbound.
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
						audioCacheService.cancelDownload(audioItem.getUri());
				}
				break;
			// Groups 14 and 15 both start playback at the chosen position.
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			case 16:
				// Pause.
				if ((audioService != null) && (playlist != null)) {
					// Pause is sent only when the service holds our playlist and the chosen row is
					// its current track.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(position))) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent sendIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(sendIntent);
					}
				}
				break;
			case 17:
				// Stop.
				if ((audioService != null) && (playlist != null)) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(position))) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent sendIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(sendIntent);
					}
				}
				break;
			// Resets the item's cached progress to 0 and redraws the list; when the item is the
			// current track of our playlist in the service, the player is also released first.
			// Without a bound cache service, a non-current item is left unchanged.
			case 18:
				if ((audioService != null) && (playlist != null)) {
					boolean refresh = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(position))) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.releasePlayer();
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getUri(position), 0);
						refresh = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(position), 0);
						refresh = true;
					}
					if (refresh) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				// Delete.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null)
							audioCacheService.deleteCached(audioItem.getUri());
						else {
							Intent cacheIntent = new Intent("con.music.songs.loader.tube.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("con.music.songs.loader.tube.extra.FROM_URI", audioItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
		} else return super.onContextItemSelected(item);

		return true;
	}

	/**
	 * The controls are inflated and their listeners set before saved state is read, so a restored
	 * title can reach its view. Saved state is read before deciding the playlist path, since
	 * restoring track info changes the load age; the playlist is then either requested from the
	 * manager or built and bound at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		
	    // Pull in visual resources.
	    setContentView(R.layout.audio_list);
		
		// The stub is swapped for radio_controls; with NO_ID as the inflated id, the inflated view
		// keeps its own id.
		ViewStub player = (ViewStub) findViewById(R.id.music_controls);
	    if(player != null) {
	        player.setLayoutResource(R.layout.radio_controls);
	        player.setInflatedId(View.NO_ID);
	        View controls = player.inflate();
	        if (controls == null)
	            player.setVisibility(View.GONE);
	        else {
	            TextView textView = (TextView) controls.findViewById(R.id.track_title);
	            if (textView != null)
	                try {
	                    // ColorParser may throw IllegalArgumentException, in which case the text
	                    // keeps its layout colour.
	                    textView.setTextColor(ColorParser.parse("#bebebe"));
	                } catch (IllegalArgumentException e) {}
	        }
	    }

		// Locate and register listeners on playback controls.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
		    playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
		    pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
		    stopButton.setOnClickListener(this);

        // Style action bar based on stored theme.
        if (themeId == -1)
            themeId = ShareHelper.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ShareHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
            ShareHelper.applyTheme(this, actionBar, themeId);
        }

		ListView listView = getListView();
		registerForContextMenu(listView);
		
	    // Tweak player interface colors with a semitransparent overlay.
		View frosting = findViewById(R.id.background_frosting);
		// The alpha byte 0x7f makes the grey overlay about half opaque.
		if(frosting != null) frosting.setBackgroundColor(0x7f333333);

        boolean restoringTrackInfo;

        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was still pending counts as restoring track info, just as a dialog that
            // was showing does.
            restoringTrackInfo = (trackInfoItem != null) ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else restoringTrackInfo = false;
        // Auto-play sync is wanted only when there is no saved state.
        needsPlaylistSync = savedInstanceState == null;

        // If the manager is already busy, no second request is made; expandability is recomputed
        // only on a fresh start, and the spinner is shown only while expanding.
        if (Radio63379_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio63379_track_types, R.array.Radio63379_track_files);
            if (Radio63379_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        } else {
            playlistExpandable = Playlist.isExpandable(Radio63379.this, R.array.Radio63379_track_types, R.array.Radio63379_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Load with a maximum age of one day, unless track info is being restored.
                loadPlaylist((showingTrackInfo || restoringTrackInfo) ? 0 : 24 * 60 * 60 * 1000);
            } else {
                // A non-expandable list is built synchronously from the resource arrays and bound
                // at once, without the manager service.
                playlist = new PlaylistBuilder(this)
                    .setId("Radio63379/radio_playlist_357615_10265_63379")
                    .fromResources(this, R.array.Radio63379_track_files, R.array.Radio63379_track_titles, R.array.Radio63379_track_descriptions, R.array.Radio63379_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(getPlaybackOrder())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                bindListView(listView);
            }
        }

		// Volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.activityCreated(this);
		ActivityHelper.setup(this);
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	/**
	 * Items are added only when the offset index is inside the playlist; track info needs a
	 * non-null item and the ringtone item also needs telephony. Each item's id is the list
	 * position, and onContextItemSelected adds the offset back.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View listView,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, listView, menuInfo);
		
		// Always adjust position values using the offset.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = listOffset + info.position;
		AudioItem audioItem = null;
		if ((playlist != null) && playlist.isValidIndex(index)) {
            audioItem = playlist.getItem(index);
			if (audioItem != null) {
				// Title the menu with the name of item tapped.
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneEnabled && hasTelephony())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * The progress dialog gets a cancel listener for the pending fetch; the info dialog's view is
	 * inflated here once and kept in trackInfoView so onPrepareDialog can fill it each time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
        case DIALOG_TRACK_INFO_PROGRESS:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio63379TaskCancelListener(this));
			break;

		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView).setPositiveButton(android.R.string.ok,
						new Radio63379ClickListener(this))
				.setOnCancelListener(new Radio63379CancelListener(this))
				.create();
			break;

		case DIALOG_ABOUT:
			dialog = DialogFactory.create(this);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	/**
	 * The share provider gets its intent when the menu is created, so it reflects the player state
	 * at that moment. The refresh item is kept only when needRefreshAction is set, and a spinner
	 * requested earlier is shown once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater(); 
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareActionEnabled) {
			// Find the pre-defined share item and enable it.
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(createShareIntent());
			}
		} else
			menu.removeItem(R.id.share);

		// Inflate app-wide defaults menu.
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the info loader and drops references to the item, the service and the album art so
	 * they aren't held after destruction.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);

		super.onDestroy();

		// Stop loading track info.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		// Eliminate possible leaks by clearing references early.
		trackInfoItem = null;
		this.audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * A negative index is ignored rather than passed to playTrack.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		// Always adjust the index by our offset value.
		int index = listOffset + pos;
		if (index >= 0)
			playTrack(index);
		super.onListItemClick(l, v, pos, id);
	}

	/**
	 * The shuffle items set the order but report unhandled, and repeat items are unhandled with no
	 * playlist, so those fall through to ShareHelper and then super. goto_current_track subtracts
	 * the offset to turn the playlist index into a list position.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = true;
	    
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent sendIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(sendIntent);
			}
			break;

		case R.id.refresh:
			savePosition();
			expandPlaylist();
			break;

		case R.id.share:
			startActivity(createShareIntent());
			break;

		case R.id.shuffle_mode_on:
			setPlaybackOrder(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
			
		case R.id.shuffle_mode_off:
			setPlaybackOrder(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
			
		case R.id.repeat_mode_off:
			if (playlist != null)
				setRepeatMode(RepeatMode.OFF, null);
			else handled = false;
			break;			

		case R.id.repeat_mode_single:
			if (playlist != null)
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			else handled = false;
			break;			

		case R.id.repeat_mode_all:
			if (playlist != null)
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			else handled = false;
			break;			

		case R.id.goto_current_track:
			if (playlist != null && playlist.getCurrentIndex() != -1) {
			    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
			} else {
			    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			break;

		default:
			handled = false;
			break;
		}
		
		// Short-circuit order: ShareHelper is asked only when this switch didn't handle the item,
		// and super only when ShareHelper didn't.
		return handled || ShareHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Scroll and player state are saved on each pause so the next bindListView can restore them.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.activityPaused(this);
		super.onPause();
		savePosition();
		retainingConfig = false;
	}

	/**
	 * For the info dialog, each of artist, album, year, shoutcast and description shows its
	 * heading, rule and text only when the string is non-empty. For the progress dialog, the
	 * loader is chosen by item kind: live streams use ExtractTask on the URI, assets use
	 * MetadataExtractTask on an asset descriptor, and other items use FileInfoLoader on the URI.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	    if (id == DIALOG_TRACK_INFO) {
			// Fields are filled only while showingTrackInfo is set and the view has been inflated.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
						titleText.setText(trackInfoTitle);
					else titleText.setText(getString(R.string.track_has_no_title));
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (descText != null) {
						descText.setText(trackInfoDescription);
						descText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						// The scroll is restored in a posted runnable, after the view has been
						// laid out.
						if (scrollView != null)
							scrollView.post(new Radio63379ScrollRunnable(this, scrollView));
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (descText != null)
						descText.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_TRACK_INFO_PROGRESS) {
			// Start loading the track info for the selected item.
            AudioItem item = trackInfoItem;
			if (item != null) {
                if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					ExtractTask task = new ExtractTask(new Radio63379StreamInfoCallback(this, item));
					infoTask = task;
					task.execute(new String[] { item.getUri() });
				} else {
					trackInfoItem = item;
					Radio63379TrackInfoCallback callback = new Radio63379TrackInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataExtractTask task = new MetadataExtractTask(callback);
						infoTask = task;
						try {
							String uri = item.getUri();
							String path = playlist != null ? playlist.getFolder() : null;

                            // Prefix the asset path with the playlist folder.
							if (path != null && !"".equals(path))
								uri = path + "/" + uri;

							task.execute(new AssetFileDescriptor[] { getAssets().openFd(uri) });
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new Radio63379ShowTrackInfoRunnable(this, item));
						}
					} else {
						FileInfoLoader task = new FileInfoLoader(callback);
						infoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else if (handler != null)
				handler.post(new Radio63379ErrorToastRunnable(this));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for an expandable playlist, the manager's status is matched: EXPANDED re-expands, SAVED
	 * reloads with a one-day age limit, and other statuses change nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.activityRestarted();
			
			// Make sure the state of the PlaylistManager service matches ours.
		    PlaylistStatus status = Radio63379_PlaylistManager.getStatus(Radio63379.this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED) {
				// Load list through PlaylistManager service.
	            loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Stashed here and applied in onResume.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityTracker.activityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys written here must match those read in onCreate and onRestoreInstanceState. The dialog's
	 * scroll offset is captured only while it is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

        // GettingTrackInfo is written only while a fetch is pending, so onCreate reads null
        // otherwise.
        if(trackInfoItem != null) savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player with the START action and PLAYER_TYPE 3 and binds the cache service; each
	 * receiver is registered only while its field is null, and onStop nulls them, so each start
	 * registers once. refreshNowPlaying has no effect until the service connection supplies
	 * audioService.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.activityStarted(this);
		
		ShareHelper.applyTheme(getSupportActionBar(), themeId);
		
		streamMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// Bind to the audio player service.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent audioIntent = new Intent("con.music.songs.loader.tube.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("con.music.songs.loader.tube.extra.PLAYER_TYPE", 3);
			bindService(audioIntent, playerConnection, BIND_AUTO_CREATE);
		}
		// The cache connection loads this station's cache index and starts its cache-sync task.
		if (!cacheServiceConnected) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		// Register playback state broadcast receiver.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("con.music.songs.loader.tube.broadcast.STATE_CHANGED");
			filter.addAction("con.music.songs.loader.tube.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("con.music.songs.loader.tube.broadcast.POSITION_CHANGED");
			filter.addAction("con.music.songs.loader.tube.broadcast.TRACK_CHANGED");
			filter.addAction("con.music.songs.loader.tube.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio63379AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("con.music.songs.loader.tube.SetRingtoneService.RINGTONE_SET");
			filter.addAction("con.music.songs.loader.tube.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio63379SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("con.music.songs.loader.tube.Radio63379.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("con.music.songs.loader.tube.Radio63379.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("con.music.songs.loader.tube.Radio63379.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("con.music.songs.loader.tube.Radio63379.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("con.music.songs.loader.tube.Radio63379.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio63379PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
		}
		refreshNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved on stop unless the manager is already saving or expanding it.
		if (playlistExpandable && !Radio63379_PlaylistManager.isSavingOrExpanding(this))
		    savePlaylist();
		
		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		// Cache unbinding uses the same connection object that onStart bound.
		if (cacheServiceConnected) {
			unbindService(cacheConnection);
			cacheServiceConnected = false;
		}
		
		// Unbinds only when bound or binding, since unbindService throws IllegalArgumentException
		// for a connection that isn't registered.
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Forget view references.
		trackTitleView = null;
		// The view reference is dropped so the next lookup finds the current view.
		seekBar = null;

		// Also clears progressPending, so a spinner requested before the stop isn't replayed
		// later.
		hideRefreshProgress();

		ActivityTracker.activityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
