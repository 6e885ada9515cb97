/*
 * Activity for one radio station's track list. It builds or loads the playlist, binds to the audio
 * and cache services, and drives playback by sending action intents to the audio service. The
 * playlist is built at once from resource arrays, or, when expandable, comes from the playlist
 * manager service, whose results arrive through PlaylistManagerReceiver. Player state flows back
 * through AudioServiceReceiver, which writes the package-visible fields seekBar, timeCurrent,
 * statusText and playlist; any of them may be null while views or services are unavailable.
 * onStart binds the services and registers three receivers, and onStop saves, unbinds and
 * unregisters them, so broadcasts reach this screen only between the two.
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
import android.text.format.DateUtils;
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

public class Radio63380
    extends SherlockListActivity
    implements View.OnClickListener
{
	/** The Audio Player's {@link ThemeHelper}. */
	private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Context menu group ids. onContextItemSelected dispatches on the group id, while the item id
     * carries the list position of the row.
     */
    private static final int CONTEXT_MENU_SET_RINGTONE = 1;
    private static final int CONTEXT_MENU_SET_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_SET_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_VIEW_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_DELETE_DOWNLOADED_FILE = 13;
    private static final int CONTEXT_MENU_PLAY_NOW = 14;
    private static final int CONTEXT_MENU_PLAY_NEXT = 15;
    private static final int CONTEXT_MENU_PLAY_BEFORE_NEXT = 16;
    private static final int CONTEXT_MENU_PLAY_AFTER_NEXT = 17;
    private static final int CONTEXT_MENU_REMOVE_FROM_LIST = 18;
    private static final int CONTEXT_MENU_REMOVE_DOWNLOAD = 19;

    /**
     * Dialog ids passed to showDialog and handled by onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private static boolean enabled = true;

    /** The Audio Player's theme ID. */
    int themeId = -1;

    /** The stream mode preference. */
    private StreamMode streamMode = StreamMode.STREAM;

    /** Toast used to report shuffle and repeat changes. */
    private Toast toast = null;

    /** Flag indicating whether the service is bound */
    boolean serviceBound = false;

    /** Tracks whether or not we have called bindService() */
    private boolean bindRequested = false;

    /** Flags indicating whether various context menu items should be visible for the selected list item. */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;

    /**
     * Read by onCreateOptionsMenu to keep the share action provider or remove the share item.
     */
    private boolean shareVisible = false;

    boolean resumePending = false;

    /** Task that fetches track info. */
    LoadTask loadTask;

    /** The playlist */
    Playlist playlist;

    /** Cache Service and Service Connection */
    CacheStore cacheStore;
    AudioCacheService cacheService;
    /**
     * The same connection object is later passed to unbindService in onStop, so it must not be
     * replaced while bound.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

    /** Audio Service and Service Connection */
    AudioService audioService;
    private ServiceConnection audioConnection = new AudioServiceConnection(this);

    /** BroadcastReceivers */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /** Background task cancelled when the activity stops. */
    private PlaylistCacheSyncTask cacheSyncTask;

    boolean pendingFlag;

    /** Handler used to post track info results. */
    private final Handler handler = new Handler();

	/** Display rotation at creation time. */
	private int rotation = -1;

	/** Offset between list positions and playlist indexes. */
	private int listOffset;

	/** Seek bar */
	SeekBar seekBar;

	/** Current playback time view. */
	TextView timeCurrent;

	/**
	 * Saved list state, used to restore the list state after the user returns from a different activity.
	 */
	private Parcelable listState;

	/** Timer that drives the playback position indicators */
	PositionTimer positionTimer = new PositionTimer(new BlinkRunnable(this));

	/** Periodically updates the playback time. */
	Runnable progressUpdater = new ProgressUpdater(this);

	/** Dialog View for the Track Info dialog. */
	private View trackInfoView;

	/** MenuItem used to display playlist refresh progress. */
	private MenuItem refreshItem;

	/** Flag indicating whether refresh progress is pending. */
	private boolean refreshPending;

	/** Flag indicating whether the refresh action should be shown. */
	private boolean needRefresh;

	/** Flag indicating whether the playlist is expandable. */
	private boolean expandable;

	/**
	 * Flag indicating whether this is the activity's first load. Persists across orientation changes.
	 */
	boolean initialLoad;

	/**
	 * Flag indicating whether the activity is retaining its instance state for an orientation change.
	 */
	private boolean retaining;

	/** The item for which track info is currently being fetched. */
	AudioItem pendingItem;

	/** Flag indicating whether the track info dialog is showing. */
	boolean showingTrackInfo;

	/** Scroll position of the track info dialog. */
	int trackInfoScrollY;

	/** Track title. */
	String trackTitle;

	/** Track album. */
	String trackAlbum;

	/** Track artist. */
	String trackArtist;

	/** Track year. */
	String trackYear;

	/** Track shoutcast info */
	String trackShoutcast;
	/** Track description */
	String trackDescription;

	/** Current status text string. */
	String statusText;

	/**
	 * Looked up lazily with findViewById and cached; null until the layout provides them.
	 */
	private ImageButton playButton, pauseButton, stopButton;

	private TextView trackTitleView;

	private static final String TRACK_TITLE_COLOR = "#bebebe";

	private ImageView albumArt;

	/**
	 * Returns an internationalized human-readable String describing the specified item.
	 */
	private String describeItem(final AudioItem item) {
		int hasTitle, hasArtist, hasYear;
		String s, title, artist, year;

		s = "";
		if (item != null) {
			// Items without a title are described by their URI alone, or by "" when they have
			// none.
			s = item.getTitle();
			if ((s != null) && (s.length() > 0)) {
				// The three locals are filled from getArtist, getAlbum and getYear, in that order,
				// and the flags below test them under those names.
				title = item.getArtist();
				artist = item.getAlbum();
				year = item.getYear();
				hasTitle = ((title != null) && (title.length() > 0)) ? 1 : 0;
				hasArtist = ((artist != null) && (artist.length() > 0)) ? 1 : 0;
				hasYear = ((year != null) && (year.length() > 0)) ? 1 : 0;
				// The parenthesised part lists only non-empty fields, joined with commas: artist,
				// album and year. Title "Song", artist "Band", no album and year "1999" gives
				// "Song (Band, 1999)".
				if ((hasTitle != 0) || (hasArtist != 0) || (hasYear != 0)) {
					s += " (";
					if (hasTitle != 0) {
						s += title;
						if (hasArtist != 0) {
							s += ", " + artist;
						}
						if (hasYear != 0) {
							s += ", " + year;
						}
					}
					else if (hasArtist != 0) {
						s += artist;
						if (hasYear != 0) {
							s += ", " + year;
						}
					}
					else if (hasYear != 0) {
						s += year;
					}
					s += ")";
				}
				// A shareable URI follows after a space, for example "Song (Band, 1999) " plus the
				// URI.
				if (item.hasShareableUri()) {
					if (s.length() > 0) {
						s += " ";
					}
					s += item.getUri();
				}
			}
			else {
				title = item.getUri();
				if ((title != null) && (title.length() > 0)) {
					s = item.getUri();
				}
				else {
					s = "";
				}
			}
		}
		// The result is always wrapped in the listening_to format; a null item yields it with an
		// empty string.
		return (getString(R.string.listening_to, s));
	}

	/**
	 * Helper method called when a context menu item is selected. Sets the corresponding item as
	 * notification, alarm tone, or phone ringtone.
	 * 
	 * @param position
	 *        The index of the selected item in the list
	 * @param type
	 *        The ringtone type (1=ringtone, 2=notification sound, 4=alarm sound)
	 */
	private void setSound(final int position, final int type) {
		AudioItem item;

		// The ringtone service is started only while external storage is mounted; otherwise a
		// toast names the sound type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				item = null;
				// An index outside the playlist leaves item null and reports that the selected
				// item could not be read.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams cannot be set as sounds, whatever the type.
					if (item.getTrackType().isLiveStream()) {
						Toast
							.makeText(this, getString(R.string.unable_to_set_live_stream, typeName(type)),
								Toast.LENGTH_LONG)
							.show();
					}
					else if (!hasPhone() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
							.show();
					}
					else {
						// The work is passed to SetRingtoneService with the item, the playlist
						// folder and the type; its RINGTONE_SET and ERROR broadcasts go to
						// SetRingtoneReceiver.
						final Intent intent = new Intent(this, SetRingtoneService.class);

						intent.putExtra("con.music.songs.loader.tube.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("con.music.songs.loader.tube.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder());
						intent.putExtra("con.music.songs.loader.tube.SetRingtoneService.RINGTONE_TYPE", type);

						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
						.show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName(type)),
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Loads the playlist
	 * 
	 * @param maxAgeMillis
	 *        The maximum age, in milliseconds, of a cached version of the playlist, passed to the
	 *        playlist manager.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		// onCreate passes 0 when track info is showing or pending and one day otherwise, and
		// onRestart passes one day; PlaylistManagerReceiver handles the LOADED and NOT_LOADED
		// replies.
		final Intent intent =
			new Intent("con.music.songs.loader.tube.Radio63380.PlaylistManager.action.LOAD", null, this,
				Radio63380_PlaylistManager.class);
		intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", "Radio63380_playlist.json");
		intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Sets up the list adapter, restores the saved list position and, on the first load, starts
	 * playback if needed.
	 */
	void restoreListState(final ListView list) {
		PlaylistAdapter playlistAdapter;
		SharedPreferences settings;
		int listIndex, listTop;
		boolean playing;

		if (list != null) {
			// The adapter is created once; later calls only give the existing adapter the new
			// playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio63380));
			}
			else {
				playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// Reads the scroll values written by saveListPosition; with none saved it scrolls to
			// row 0 at offset 0.
			settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				listIndex = settings.getInt("listIndex", 0);
				listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Auto-play happens only on a fresh start and once the service is bound. Track 0
			// starts if the service is idle, or if it is stopped on another playlist.
			if (initialLoad && (playlist != null) && (audioService != null)) {
				playing = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle()
							|| (audioService.isStopped() && ! playing)) {
					playItem(0);
				}
				// initialLoad is cleared only when both playlist and service were present, so a
				// later call can still auto-start.
				initialLoad = false;
			}
		}
	}

	/**
	 * Hands the specified playlist to the audio service, keeping the service's current track selected.
	 * 
	 * @param newPlaylist
	 *        The playlist to hand over
	 */
	void syncServicePlaylist(final Playlist newPlaylist) {
		Playlist servicePlaylist;
		AudioItem item;
		int index;

		if ((audioService != null) && (newPlaylist != null)) {
			servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds the activity's current playlist, no index is
				// copied and only the player state is passed on.
				if (! servicePlaylist.equals(playlist)) {
					// A service that plays a different playlist keeps it; the method returns
					// without handing anything over.
					if (! servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					index = servicePlaylist.getCurrentIndex();
					// The service list's index is trusted only if it still points at the service's
					// current item. Otherwise the item is searched in the new list, first as an
					// item and then by URI. Example: index -1 with current item X at position 5 of
					// the new list gives 5.
					if ((index == -1)
							|| ! AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// A search that fails gives -1, which leaves the new playlist's own current
					// index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes on the service's player state so its rows show the playing
				// state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service has no playlist yet, which simply installs the new
			// one.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Sets the track playlist play mode.
	 * 
	 * @param mode
	 *        The player mode to use (SEQUENTIAL or SHUFFLE)
	 * @param message
	 *        If not NULL or zero-length, displays the specified message in a toast
	 */
	private void setPlaylistMode(final PlaylistMode mode, final String message) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		Playlist playlist;

		// The mode goes to both the activity playlist and the service playlist, which may be
		// separate objects, and is persisted by enum name.
		if (this.playlist != null) {
			this.playlist.setPlaylistMode(mode);
		}
		if (audioService != null) {
			playlist = audioService.getPlaylist();
		}
		else {
			playlist = null;
		}
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		settings = getSharedPreferences("con.music.songs.loader.tube.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Sets the repeat mode used by {@link #audioService} to play the track list or current track.
	 * 
	 * @param mode
	 *        The repeat mode to use (OFF, ONE_TRACK, or ALL_TRACKS)
	 * @param message
	 *        If not NULL or zero-length, displays the specified message in a toast
	 */
	private void setRepeatMode(final RepeatMode mode, final String message) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		// The repeat mode is set on the service itself as well as the activity playlist, then
		// persisted by enum name in the same preference file as the playlist mode.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		settings = getSharedPreferences("con.music.songs.loader.tube.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Displays the specified message in a toast.
	 * 
	 * @param message
	 *        The message to display
	 */
	private void showToast(final String message) {
		if ((message != null) && (message.length() > 0)) {
			// A single Toast is reused, so each message updates that toast's text.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Shows either the play button or the pause button.
	 * 
	 * @param isPlaying
	 *        Value indicating whether the player is playing
	 */
	void updatePlayPause(final boolean isPlaying) {
		boolean playing;

		// Pause is shown only when playing on this activity's playlist; in every other case play
		// is shown.
		playing = isPlaying && isPlaylistActive();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The id of AudioService's notification while it plays this station.
	 */
	static final int RadioNotifyId = 63380;

	/**
	 * The blink phase of the elapsed time while paused.
	 */
	boolean blinkVisible;

	/**
	 * Tracks whether the cache service is bound.
	 */
	boolean cacheServiceConnected;

	/**
	 * The pending track-info item is done with.
	 */
	void clearInfoLoading() {
		pendingItem = null;
	}

	void resetInfoState() {
		loadTask = null;
	}

	/**
	 * Marks the playlist's cache entries from the cache service and the player, in the background.
	 */
	void startCacheSyncTask() {
		// Any running sync task is cancelled first, so only one is referenced at a time.
		clearCacheState();
		cacheSyncTask = new PlaylistCacheSyncTask();
		cacheSyncTask.radio = this;
		cacheSyncTask.execute();
	}

	void clearCacheState() {
		// Cancels with interruption allowed and forgets the task; with no task running it does
		// nothing.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
	}

	/**
	 * Returns whether a cached copy of the specified URL exists.
	 */
	boolean isCached(final String url) {
		// False when the cache service is unbound or the URL is null or empty; otherwise it checks
		// for the file at the path the cache service gives for the URL.
		return ((cacheService != null) && (url != null) && (url.length() > 0)
			&& new File(cacheService.getPath(url)).exists());
	}

	/**
	 * Starts playing the track at the specified index.
	 * 
	 * @param index
	 *        The index of the requested track, relative to the playlist
	 */
	private void playItem(final int index) {
		AudioItem item;
		Intent intent;

		if (playlist != null) {
			// The playlist's current index is set before the service is given the playlist.
			playlist.setCurrentIndex(index);
		}
		// The adapter is read at the same index, so list positions and playlist indexes must line
		// up and the adapter must already be set.
		item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				// The service gets this playlist with auto-play off, then a play intent with
				// TRACK_INDEX selects the track.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("con.music.songs.loader.tube.extra.TRACK_INDEX", index);
				startService(intent);

				// Clearing the cached title view makes the next refreshPlayback set the title from
				// the service.
				trackTitleView = null;

				// Without a bound service, binding follows with the play intent; otherwise the
				// controls are refreshed at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					refreshPlayback();
				}
			}
		}
	}

	void setTimeText(final String s) {
		// The time view is looked up lazily and may stay null before the controls are inflated.
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(s);
		}
	}

	/**
	 * Helper method used by the context menu-selected item listener. Returns a localized string
	 * indicating the specified ringtone type.
	 * 
	 * @param type
	 *        The ringtone type (1=ringtone, 2=notification sound, 4=alarm sound)
	 * @return The localized type name
	 */
	private String typeName(final int type) {
		String name;

		// 1, 2 and 4 are the RingtoneManager TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM
		// values that setSound is given.
		switch (type) {
			case 1:
				name = getString(R.string.ringtone);
				break;
			case 2:
				name = getString(R.string.notification_sound);
				break;
			case 4:
				name = getString(R.string.alarm_sound);
				break;
			default:
				// Any other type throws, including from the error toasts in setSound.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return (name);
	}

	/**
	 * Sets the specified text to the audio item title TextView.
	 * 
	 * @param s
	 *        A String containing the audio item title text
	 */
	void setTrackTitle(final String s) {
		// statusText mirrors the title so the receivers can compare it with the no-track string
		// and onSaveInstanceState can keep it.
		this.statusText = s;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(s);
		}
	}

	/**
	 * Asks the playlist manager service to expand the expandable playlist.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent(
			"con.music.songs.loader.tube.Radio63380.PlaylistManager.action.EXPAND", null, getApplicationContext(),
			Radio63380_PlaylistManager.class);

		// A playlist holding only id, modes and owner is published as the manager's current
		// playlist, and the four resource arrays are passed for the expansion.
		final Playlist playlist = new PlaylistBuilder(this)
			.setId("Radio63380/radio_playlist_357615_10265_63380")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();

		// If build() returns null, no request is sent and the list is rebuilt from the existing
		// playlist.
		if (playlist != null) {
			Radio63380_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILES_RES_ID",
				R.array.Radio63380_track_files);
			intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Radio63380_track_titles);
			intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Radio63380_track_descriptions);
			intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Radio63380_track_types);

			intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", "Radio63380_playlist.json");
			// The manager is asked to save after expanding, so the PLAYLIST_EXPANDED handler does
			// not save.
			intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);

			// PlaylistManagerReceiver hides this progress on PLAYLIST_EXPANDED or on an
			// ERROR_EXPANDING status.
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	/**
	 * Returns the playlist mode to use.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode;

		mode = null;
		if (mode == null) {
			// Order of preference: the activity playlist's mode, then the service's, then
			// SEQUENTIAL.
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return (mode);
	}

	/**
	 * Saves the list's current scrolling position.
	 */
	private void saveListPosition() {
		ListView list;
		View childView;
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		int firstPosition, listTop;

		list = getListView();
		// Saves the first visible row and the pixel top of its view. For example, row 12 scrolled
		// 30 px up gives listIndex 12 and listTop -30, which restoreListState passes to
		// setSelectionFromTop.
		firstPosition = list.getFirstVisiblePosition();
		childView = list.getChildAt(0);
		listTop = (childView == null) ? 0 : childView.getTop();
		settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstPosition);
				editor.putInt("listTop", listTop);
				// Player state and current track are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Determines and returns whether this is the current playlist
	 * 
	 * @return TRUE if the audio service is using this activity's playlist, otherwise FALSE
	 */
	final boolean isPlaylistActive() {
		// False whenever the service is unbound or no playlist is loaded, and this gates most UI
		// updates from the service.
		return ((audioService != null)
			&& (playlist != null)
			&& playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Returns a Boolean value indicating whether this device has a phone.
	 * 
	 * @return TRUE if the device has a phone, otherwise FALSE
	 */
	private boolean hasPhone() {
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone, so only PHONE_TYPE_NONE blocks
		// ringtones.
		return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	/**
	 * Creates and returns a share Intent to use with the Share Action Provider.
	 * 
	 * @return The Intent to be shared
	 */
	private Intent createShareIntent() {
		AudioItem audioItem;
		Intent shareIntent;
		String text, intentString, shareString;

		text = "";
		// With a track in the service, the text is the now-playing string, unless it is the
		// no-track string, plus any shareable URI. Otherwise the playlist's current item is
		// described.
		if ((audioService != null) && audioService.hasTrack()) {
			intentString = audioService.getNowPlayingText();
			if ((intentString != null) && (intentString.length() > 0)
					&& ! intentString.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, intentString);
			}
			audioItem = audioService.getCurrentItem();
			if ((audioItem != null) && audioItem.hasShareableUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += audioItem.getUri();
			}
		}
		else {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				audioItem = playlist.getCurrentItem();
				text = describeItem(audioItem);
			}
		}
		// Empty text falls back to the themed share title inside listening_to.
		if (text.length() == 0) {
			shareString = getString(R.string.listening_to, ShareHelper.getShareTitle(this, this.themeId));
		}
		else {
			shareString = text;
		}
		shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareString);
		return (shareIntent);
	}

	/**
	 * Shows that the playlist is expanding.
	 */
	private void showRefreshProgress() {
		// Before the options menu exists, the request is kept in refreshPending and replayed by
		// onCreateOptionsMenu.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;

		}
		else {
			refreshPending = true;
		}
	}

	/**
	 * Shows that the playlist has finished expanding.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// refreshPending is cleared in every case, so a later menu creation will not show stale
		// progress.
		refreshPending = false;
	}

	/**
	 * Updates the playback UI elements.
	 */
	final void refreshPlayback() {
		int position;

		// Controls are touched only when the service plays this activity's playlist.
		if ((audioService != null) && isPlaylistActive()) {
			if (audioService.hasTrack()) {
				// The title is refetched only after onStop or playItem has set the view reference
				// to null, so a title set by a broadcast is not overwritten otherwise.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				position = audioService.getPosition();
				// A position of -1 from the service is shown as 0:00.
				if (position != -1) {
					setTimeText(TimeFormat.format(position));
				}
				else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && (timeCurrent != null)) {
					// progressUpdater is scheduled once, a second later on the time view, and only
					// while playing with the view present.
					timeCurrent.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPause(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		final Intent intent = new Intent(
			"con.music.songs.loader.tube.Radio63380.PlaylistManager.action.SAVE", null, this,
			Radio63380_PlaylistManager.class);

		intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", "Radio63380_playlist.json");
		// The playlist is published to the manager's static slot before the SAVE request, which
		// carries only the file name.
		Radio63380_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// ActivityTracker is told before the default back handling runs.
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View v) {
		if (v != null) {
			switch (v.getId()) {
				case R.id.play:
					if (audioService != null) {
						// Play first hands this playlist to the service, so it switches the
						// service to this list, starting at the current index or 0.
						audioService.setPlaylist(playlist);
						audioService.refresh();
						final Intent intent =
							new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						intent.putExtra("con.music.songs.loader.tube.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
						// PLAYER_TYPE 3 is the same value onStart sends when binding.
						intent.putExtra("con.music.songs.loader.tube.extra.PLAYER_TYPE", 3);
						startService(intent);
					}
					break;
				case R.id.pause:
					if (audioService != null) {
						startService(new Intent(
							audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case R.id.stop:
					if (audioService != null) {
						startService(new Intent(
							audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				case R.id.prev:
					// Prev and next go to the service only when it plays this playlist; otherwise
					// they move the playlist's index locally and redraw the list.
					if (isPlaylistActive()) {
						startService(new Intent(
							audioService.getPreviousAction(), null, this, audioService.getClass()));
					}
					else {
						if (playlist != null) {
							playlist.moveToPrevious();
							final BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						}
					}
					break;
				case R.id.next:
					if (isPlaylistActive()) {
						startService(new Intent(
							audioService.getNextAction(), null, this, audioService.getClass()));
					}
					else {
						if (playlist != null) {
							playlist.moveToNext(AdvanceReason.MANUAL);
							final BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						}
					}
					break;
				case R.id.indicator_shuffle_box:
					// Toggles the mode, and any mode other than SEQUENTIAL switches shuffle off.
					if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
						setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
					}
					else {
						setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
					}
					break;
				case R.id.indicator_repeat_box:
					// Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF; with no playlist it
					// starts from OFF.
					final RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
					switch (mode) {
						case OFF:
							setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
							break;
					}
					break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
		AudioItem audioItem;
		Intent intent;
		String text, shareString;
		int index;
		boolean changed;

		switch (menuItem.getItemId()) {

			// Item id -1 goes straight to the superclass.
			case -1:
				return super.onContextItemSelected(menuItem);
		}
		// The item id is the list position set in onCreateContextMenu; adding listOffset gives the
		// playlist index.
		index = menuItem.getItemId() + listOffset;
		switch (menuItem.getGroupId()) {
			case CONTEXT_MENU_SET_RINGTONE:
				if (ringtoneAllowed) {
					setSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_SET_NOTIFICATION_SOUND:
				if (notificationAllowed) {
					setSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_SET_ALARM_SOUND:
				if (alarmAllowed) {
					setSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_MENU_SHARE:
				if (shareAllowed) {
					if (playlist != null) {
						audioItem = playlist.getItem(index);
						if (audioItem != null) {
							text = describeItem(audioItem);
							// An empty description falls back to the themed share title.
							shareString = (text.length() == 0)
								? getString(R.string.listening_to, ShareHelper.getShareTitle(this, this.themeId))
								: text;
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, shareString);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
								.show();
							intent = null;
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case CONTEXT_MENU_VIEW_TRACK_INFO:
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// onPrepareDialog for the progress dialog starts the info task for
						// pendingItem.
						pendingItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					// Only cacheable items that are not live streams are downloaded. A bound cache
					// service is called directly, otherwise an intent starts it; the third
					// argument matches the AUTOPLAY extra.
					if ((audioItem != null) && audioItem.isCacheable()
							&& ! audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, true);
						}
						else {
							intent = new Intent("con.music.songs.loader.tube.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("con.music.songs.loader.tube.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("con.music.songs.loader.tube.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case CONTEXT_MENU_DOWNLOAD:
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if ((audioItem != null) && audioItem.isCacheable()
							&& ! audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, false);
						}
						else {
							intent = new Intent("con.music.songs.loader.tube.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("con.music.songs.loader.tube.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("con.music.songs.loader.tube.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case CONTEXT_MENU_DELETE_DOWNLOADED_FILE:
				// Acts only with a bound cache service; unlike downloading, no intent is sent
				// otherwise.
				if ((playlist != null) && (cacheService != null)) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case CONTEXT_MENU_PLAY_NOW:
				// Play-now and play-next both start the item at once through playItem.
				playItem(index);
				break;
			case CONTEXT_MENU_PLAY_NEXT:
				playItem(index);
				break;
			case CONTEXT_MENU_PLAY_BEFORE_NEXT:
				if (audioService != null) {
					// Acts only when the item is the service's current track on this playlist, and
					// then pauses it with auto-play off.
					if ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(
							audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case CONTEXT_MENU_PLAY_AFTER_NEXT:
				if (audioService != null) {
					// Same condition as the entry before, but sends the stop action.
					if ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(
							audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case CONTEXT_MENU_REMOVE_FROM_LIST:
				if ((audioService != null) && (playlist != null)) {
					// When the item is the service's current track, that track is cleared first.
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.releasePlayer();
						if (cacheService != null) {
							// Without a bound cache service the saved progress stays.
							cacheService.setProgress(playlist.getUri(index), 0);
						}
						changed = true;
					}
					else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(index), 0);
						changed = true;
					}
					else {
						changed = false;
					}
					// The list is redrawn only when progress was reset or the current track was
					// released.
					if (changed) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case CONTEXT_MENU_REMOVE_DOWNLOAD:
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCached(audioItem.getUri());
						}
						else {
							intent = new Intent("con.music.songs.loader.tube.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("con.music.songs.loader.tube.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(menuItem);
		}
		return (true);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// The controls stub is inflated with the radio layout; a null result hides the stub.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			viewStub.setInflatedId(View.NO_ID);
			View inflated = viewStub.inflate();
			if (inflated == null) {
				viewStub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try
					{
						// A color that fails to parse leaves the layout's text color.
						trackTitleView.setTextColor(ColorParser.parse(TRACK_TITLE_COLOR));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ShareHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ShareHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
			ShareHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView list = getListView();
		registerForContextMenu(list);
		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(0x7f333333);
		}

		String s;
		boolean active = false;
		// Restores track-info dialog fields, the status text and the refresh flags after a
		// configuration change.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending track-info fetch makes the playlist load below use a maximum age of 0.
			if (pendingItem != null) {
				active = true;
			}
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			s = savedInstanceState.getString("StatusText");
			statusText = s;
			if (s != null) {
				setTrackTitle(s);
			}
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			expandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// true only on a fresh start, so restoreListState auto-plays only then.
		initialLoad = savedInstanceState == null;
		// When the manager is not loading, an expandable playlist is requested from it, accepting
		// a cached copy up to one day old unless track info is being restored. A plain playlist is
		// built from resources at once.
		if (!Radio63380_PlaylistManager.isLoading(this)) {
			expandable = Playlist.isExpandable(
				this, R.array.Radio63380_track_types, R.array.Radio63380_track_files);
			if (expandable) {
				needRefresh = true;
				loadPlaylist(showingTrackInfo || active ? 0 : DateUtils.DAY_IN_MILLIS);
			}
			else {
				playlist = new PlaylistBuilder(this)
					.setId("Radio63380/radio_playlist_357615_10265_63380")
					.fromResources(this, R.array.Radio63380_track_files, R.array.Radio63380_track_titles,
						R.array.Radio63380_track_descriptions, R.array.Radio63380_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				restoreListState(list);
			}
		}
		else {
			// While the manager is busy, the playlist is left to PlaylistManagerReceiver; only the
			// refresh state is set up here.
			if (savedInstanceState == null) {
				expandable = Playlist.isExpandable(
					this, R.array.Radio63380_track_types, R.array.Radio63380_track_files);
				needRefresh = expandable;
			}
			if (Radio63380_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.activityCreated(this);
		ActivityHelper.setup(this);

		Display display =
				((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(
		final ContextMenu menu,  final View v,  final ContextMenu.ContextMenuInfo menuInfo) {
		AudioItem item;
		AdapterView.AdapterContextMenuInfo info;
		int position;

		super.onCreateContextMenu(menu, v, menuInfo);
		info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position becomes the item id of each entry, and listOffset is added back in
		// onContextItemSelected.
		position = info.position + listOffset;

		if ((playlist != null) && playlist.isValidIndex(position)) {
			item = playlist.getItem(position);
			if (item != null) {
				 menu.setHeaderTitle(item.getTitle());
				 menu.add(CONTEXT_MENU_VIEW_TRACK_INFO, info.position, 0,
					R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry needs a phone as well as the flag.
			if (ringtoneAllowed && hasPhone()) {
				menu.add(CONTEXT_MENU_SET_RINGTONE, info.position, 0,
					R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(CONTEXT_MENU_SET_NOTIFICATION_SOUND, info.position, 0,
					R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(CONTEXT_MENU_SET_ALARM_SOUND, info.position, 0,
					R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(CONTEXT_MENU_SHARE, info.position, 0,
					R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		final ProgressDialog dialog;
		Dialog d;

		switch (id) {
		
			case DIALOG_ABOUT:
				d = DialogFactory.create(this);
				break;

			case DIALOG_TRACK_INFO:
				// The inflated view is kept in trackInfoView so onPrepareDialog and
				// onSaveInstanceState can reach its children.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				d = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissClickListener(this))
					.setOnCancelListener(new DismissCancelListener(this))
					.create();
				break;
		
			case DIALOG_GETTING_TRACK_INFO:
				dialog = new ProgressDialog(this);
				d = dialog;
				dialog.setMessage(getString(R.string.getting_track_info));
				dialog.setIndeterminate(true);
				dialog.setOnCancelListener(new CancelTaskListener(this));
				break;
			default:
				d = super.onCreateDialog(id);
		}
		return (d);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		MenuItem item;
		ShareActionProvider provider;

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Without shareVisible the share item is removed, so the provider is only set up when
		// shown.
		if (shareVisible) {
			item = menu.findItem(R.id.share);
			if (item != null) {
				provider = (ShareActionProvider) item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists, and progress requested earlier is
		// shown once it exists.
		if (needRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	protected void onDestroy() {
		AudioService audioService;

		ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		audioService = this.audioService;
		// Cancels any running track-info task and drops the service reference; onStop has already
		// unbound.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingItem = null;
		this.audioService = null;
		
		// Clears the album art drawables and the view reference.
		if (albumArt != null) {
			albumArt.setImageDrawable(null);
			albumArt.setBackgroundDrawable(null);
			albumArt = null;
		}

	}

	@Override
	protected void onListItemClick(final ListView l, final View view, final int position, final long id) {
		int currentPosition;

		currentPosition = position + listOffset;
		// Negative indexes are ignored, but the click still reaches the superclass.
		if (currentPosition >= 0) {
			playItem(currentPosition);
		}
		super.onListItemClick(l, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled;

		handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first, so restoreListState can return to it once
				// the expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
				
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				// Shuffle items report unhandled, so ShareHelper and the superclass still see them
				// after the mode is set.
				handled = false;
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.goto_current_track:
				if (playlist != null && playlist.getCurrentIndex() != -1) {
					// Subtracting listOffset turns the playlist index back into a list position.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
		}
		if (!handled) {
			if (ShareHelper.handleOptionsItem(this, item)) {
				handled = true;
			}
			else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return (handled);
	}

	@Override
	protected void onPause() {
		ActivityTracker.activityPaused(this);
		super.onPause();
		// The scroll position is saved on every pause, so restoreListState reads the latest
		// values.
		saveListPosition();
		retaining = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		TextView textView;
		View heading, line;
		AudioItem audioItem;

		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Title always shows, with a placeholder when empty. Artist, album, year, shoutcast
			// and description show with their heading and divider only when the text is non-empty.
			if (showingTrackInfo && (trackInfoView != null)) {
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if ((trackTitle != null) && (trackTitle.length() > 0)) {
						textView.setText(trackTitle);
					}
					else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackArtist != null) && (trackArtist.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackAlbum != null) && (trackAlbum.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackYear != null) && (trackYear.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackShoutcast != null) && (trackShoutcast.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackDescription != null) && (trackDescription.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// ScrollRunnable is posted to the scroll view's queue, so it runs
							// after this method returns.
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			// The task depends on the item: live streams use ExtractTask, assets use
			// MetadataExtractTask on an opened asset descriptor, and other items use
			// FileInfoLoader. Each is stored in loadTask so onDestroy can cancel it.
			audioItem = pendingItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					pendingItem = audioItem;
					final StreamMetadataListener listener = new StreamMetadataListener(this, audioItem);
					final ExtractTask extractTask = new ExtractTask(listener);
					loadTask = extractTask;
					extractTask.execute(new String[] { audioItem.getUri() });
				}
				else {
					pendingItem = audioItem;
					final Radio63380TrackInfoListener listener =
						new Radio63380TrackInfoListener(this, audioItem);
					if (audioItem.isAsset()) {
						final MetadataExtractTask metadataExtractTask =
							new MetadataExtractTask(listener);
						loadTask = metadataExtractTask;
						try {
							String url = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Assets resolve relative to the playlist folder when one is set. A
							// playlist still loading, as after a rotation, gives no folder.
							if (folder == null || "".equals(folder)) {
								metadataExtractTask.execute(new AssetFileDescriptor[] { getAssets().openFd(
									url) });
							}
							else {
								metadataExtractTask.execute(new AssetFileDescriptor[] { getAssets().openFd(
									folder + "/" + url) });
							}
						}
						catch (IOException e) {
							// An asset that cannot be opened clears the pending state and posts
							// ShowInfoRunnable for the item instead.
							e.printStackTrace();
							loadTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowInfoRunnable(this, audioItem));
							}
						}
					}
					else {
						final FileInfoLoader fileInfoLoader = new FileInfoLoader(listener);
						loadTask = fileInfoLoader;
						fileInfoLoader.execute(new String[] { audioItem.getUri() });
					}
				}
			}
			else if (handler != null) {
				// With no pending item, UnableToGetInfoRunnable is posted instead of starting a task.
				handler.post(new UnableToGetInfoRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return (super.onPrepareOptionsMenu(menu));
	}

	@Override
	protected void onRestart() {
		PlaylistStatus playlistStatus;

		super.onRestart();
		// Only expandable playlists are refreshed. EXPANDED re-runs expansion, SAVED reloads with
		// the one-day limit, and any other status changes nothing.
		if (expandable) {
			ActivityTracker.activityRestarted();
			playlistStatus = Radio63380_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is applied once in onResume and then dropped.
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
		// retaining is set here and cleared again in onPause.
		retaining = true;
		return (super.onRetainNonConfigurationInstance());
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		View view;

		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// A pending item is saved so onCreate can restart the info fetch after recreation.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the dialog shows; otherwise onCreate falls back to
		// 0.
		if (showingTrackInfo && (trackInfoView != null)) {
			view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", expandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		AudioServiceReceiver audioReceiverLocal;
		IntentFilter intentObj;
		Intent intent;
		SetRingtoneReceiver setRingtoneReceiverLocal;
		PlaylistManagerReceiver playlistReceiverLocal;

		super.onStart();
		ActivityTracker.activityStarted(this);
		ShareHelper.applyTheme(getSupportActionBar(), themeId);
		streamMode = PodcastPreferences.getDefaultPlayMode(this);
		// bindRequested blocks a second bind while the first is pending, and onStop unbinds if
		// either flag is set.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			intent = new Intent("con.music.songs.loader.tube.audio.action.START", null, this, AudioService.class);
			intent.putExtra("con.music.songs.loader.tube.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache connection loads this station's cache index and starts its cache-sync task.
		if (!cacheServiceConnected) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null, and onStop
		// unregisters it and sets the field back to null, keeping the two paired.
		if (audioReceiver == null) {
			intentObj = new IntentFilter("con.music.songs.loader.tube.broadcast.STATE_CHANGED");
			intentObj.addAction("con.music.songs.loader.tube.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentObj.addAction("con.music.songs.loader.tube.broadcast.POSITION_CHANGED");
			intentObj.addAction("con.music.songs.loader.tube.broadcast.TRACK_CHANGED");
			intentObj.addAction("con.music.songs.loader.tube.broadcast.ERROR");
			intentObj.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiverLocal = new AudioServiceReceiver(this);
			audioReceiver = audioReceiverLocal;
			if (audioReceiverLocal != null) {
				registerReceiver(audioReceiver, intentObj);
			}
		}
		if (ringtoneReceiver == null) {
			intentObj = new IntentFilter("con.music.songs.loader.tube.SetRingtoneService.RINGTONE_SET");
			intentObj.addAction("con.music.songs.loader.tube.SetRingtoneService.ERROR");
			intentObj.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiverLocal = new SetRingtoneReceiver(this);
			ringtoneReceiver = setRingtoneReceiverLocal;
			if (setRingtoneReceiverLocal != null) {
				registerReceiver(ringtoneReceiver, intentObj);
			}
		}
		if (playlistReceiver == null) {
			intentObj = new IntentFilter(
				"con.music.songs.loader.tube.Radio63380.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentObj.addAction("con.music.songs.loader.tube.Radio63380.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentObj.addAction("con.music.songs.loader.tube.Radio63380.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentObj.addAction("con.music.songs.loader.tube.Radio63380.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentObj.addAction("con.music.songs.loader.tube.Radio63380.PlaylistManager.broadcast.ERROR");
			intentObj.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiverLocal = new PlaylistManagerReceiver(this);
			playlistReceiver = playlistReceiverLocal;
			if (playlistReceiverLocal != null) {
				registerReceiver(playlistReceiver, intentObj);
			}
		}
		// With a bind still pending, audioService may be null and nothing changes until the
		// service reports.
		refreshPlayback();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The expandable playlist is saved unless the manager is already saving.
		if (expandable && !Radio63380_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (cacheServiceConnected) {
			unbindService(cacheConnection);
			cacheServiceConnected = false;
		}
		// Unbinds when a bind was only requested, even if the connection never completed.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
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
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Dropping cached views makes the next start look them up again, and refreshPlayback
		// resets the title.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.activityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
