/*
 * Runs one station's screen: it builds or loads the station's playlist, shows it in a list with
 * play, pause and stop controls, and turns clicks and menu picks into start intents for a bound
 * AudioService. Loading, expanding and saving the playlist run in Radio63378_PlaylistManager. Its
 * results, the player's state changes and ringtone results come back as broadcasts to receivers
 * that onStart registers and onStop unregisters. Those receivers read and replace package-visible
 * fields such as playlist and statusText, so the activity and the receivers share that state.
 * Service bindings follow the same onStart and onStop pairing, so audioService and
 * audioCacheService must be tested for null before use.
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

public class Radio63378 extends SherlockListActivity
						   implements View.OnClickListener {
	// Index of the theme applied to the activity and action bar; -1 until one has been chosen.
	private int themeIndex = -1;
    /**
     * Shared by all instances; onCreate asks it for the "list" style that is passed to the action
     * bar setup.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    private static boolean autoPlayAllowed = true;
	private StreamMode playerType = StreamMode.STREAM;
	/**
	 * The receivers read this directly, and onDestroy sets it to null, so callers test it for null
	 * either directly or through isPlayingThisPlaylist.
	 */
	AudioService audioService;
	private Radio63378AudioServiceReceiver audioServiceReceiver;
	private Radio63378SetRingtoneReceiver setRingtoneReceiver;
	Playlist playlist;
	private Radio63378PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * When true, onStart skips binding the cache service; onStop unbinds only when it is true and
	 * then clears it.
	 */
	boolean cacheServiceConnected;
	/**
	 * connected and bindRequested together keep the audio binding single. onStart binds only when
	 * both are false, playTrack binds only when not connected, and onStop unbinds when either is
	 * set and then clears both. bindRequested covers the gap before a bind completes: a second
	 * onStart in that gap does not bind again, and onStop still releases the pending bind.
	 */
	boolean connected = false;
	private boolean bindRequested = false;
	/**
	 * These are fixed switches for the context menu, the ringtone paths and sharing. With these
	 * values the ringtone, notification and alarm entries are not added to the menu, and because
	 * shareEnabled is false, onCreateOptionsMenu removes the share action.
	 */
	private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareEnabled = false;
    boolean blinkVisible = false;

	/**
	 * Dialog ids for showDialog. DIALOG_GETTING_TRACK_INFO shows a spinner while onPrepareDialog
	 * starts the fetch; id 0 is the one handled by DialogFactory in onCreateDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Created with the activity, so it is tied to the main thread's looper. onPrepareDialog posts
	 * to it, so the follow-up runs after the current dialog work returns.
	 */
	private final Handler handler = new Handler();
    /**
     * Added to list row positions to get playlist indices, and subtracted to go back. Nothing in
     * this class assigns it, so it stays 0 and rows map one to one; with an offset of 2, row 0
     * would stand for playlist index 2.
     */
    private int listOffset;
	private int displayRotation = -1;
	/**
	 * Set true in onRetainNonConfigurationInstance and set back to false in each onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Scroll state of the list. It is captured in onSaveInstanceState, read back in
	 * onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	private View trackInfoView;
	/**
	 * The refresh action, kept only when needRefreshAction is true; showRefreshProgress and
	 * hideRefreshProgress swap its action view.
	 */
	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Set when progress is requested before the options menu exists. onCreateOptionsMenu then
	 * starts the spinner, and showRefreshProgress clears the flag.
	 */
	private boolean startProgressWhenReady;
	/**
	 * True only when onCreate ran without saved state; updateList uses it to auto-play track 0
	 * once and then clears it.
	 */
	boolean initialLoad;
	CacheStore cacheStore;
	/**
	 * At most one cache sync task runs: startCacheSyncTask cancels the old one first, and onStop
	 * cancels it as well.
	 */
	private CacheSyncTask loadingTask;
	/**
	 * Track-info values shown by onPrepareDialog. onSaveInstanceState stores them and onCreate
	 * reads them back, so the dialog's content survives recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The running fetch for trackInfoItem; onDestroy cancels it and clearTask drops the reference.
	 */
	LoadTask trackInfoTask;
	/**
	 * The item whose details are being fetched. onSaveInstanceState keeps it under
	 * "GettingTrackInfo", and when onCreate finds it there, the playlist load is requested with a
	 * max age of 0.
	 */
	AudioItem trackInfoItem;
	/**
	 * Saved with the bundle. While it is true, onPrepareDialog fills the track-info view and
	 * onSaveInstanceState records the dialog's scroll offset.
	 */
	boolean showingTrackInfo;
    private ServiceConnection audioConnection = new Radio63378AudioConnection(this);
	private ServiceConnection cacheConnection = new RadioCacheConnection(this);
	AudioCacheService audioCacheService;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    /**
     * startTimer stops this timer's blinking and shows the time; stopTimer starts the blinking,
     * which the receivers use for the paused state.
     */
    PositionTimer positionTimer = new PositionTimer(new RadioBlinkRunnable(this));
	SeekBar seekBar;
	TextView timeCurrentView;
	/**
	 * The last text passed to setTrackTitle. It is kept even when the title view is missing, and
	 * it is saved so onCreate can show it again.
	 */
	String statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
		// The controls come from a ViewStub; if inflating yields no view the stub is hidden.
		// setInflatedId(View.NO_ID) leaves the inflated root with the id from its own layout.
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			viewStub.setInflatedId(View.NO_ID);
			View view = viewStub.inflate();
			if (view == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView)view.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// If the color string cannot be parsed, the exception is swallowed and the
						// layout's own color stays.
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ignored) {
					}
				}
			}
		}
		// Each button is looked up only once and may be absent from the layout. When a button is
		// present, its clicks go to onClick, which dispatches on the view id.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
        // The theme is fetched only when none is set yet, so an index already held is kept.
        if (themeIndex == -1) {
            themeIndex = ShareHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ShareHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
            ShareHelper.applyTheme(this, actionBar, themeIndex);
        }
        ListView listView = getListView();
        // Long presses on rows open onCreateContextMenu.
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }
		// restarting records that a track-info fetch was under way when the state was saved.
		boolean restarting = false;
        if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				restarting = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
		initialLoad = savedInstanceState == null;
		// When the playlist manager is idle, this branch decides how the playlist arrives. When
		// the manager is busy, its broadcast will deliver the playlist instead, and only the flags
		// and the spinner are set up here.
		if (!Radio63378_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio63378_track_types,
                    R.array.Radio63378_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Loads the saved playlist with a max age of 86400000 ms, which is 24 hours. When
                // track info was showing or being fetched at recreation, the max age passed is 0
                // instead.
                loadPlaylist(!showingTrackInfo && !restarting ? 86400000L
                                                              : 0);
            } else {
                // A playlist that cannot expand is built at once from the resource arrays, so the
                // list can be filled without waiting for a broadcast.
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder
                    .setId(PLAYLIST_FILENAME)
                    .fromResources(this,
                                   R.array.Radio63378_track_files,
                                   R.array.Radio63378_track_titles,
                                   R.array.Radio63378_track_descriptions,
                                   R.array.Radio63378_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(currentPlaybackMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName()).build();
                updateList(listView);
            }
        } else {
			// With saved state these flags were already restored above; only a fresh start has to
			// compute them here.
			if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio63378_track_types,
                        R.array.Radio63378_track_files);
                needRefreshAction = playlistExpandable;
			}
			// If expanding is still in progress the spinner is requested; before the menu exists,
			// this only sets startProgressWhenReady.
			if (Radio63378_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
        }
        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.activityCreated(this);
        ActivityHelper.setup(this);
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }
	
	/**
	 * Fills or refreshes the list. The first call creates the adapter, and later calls hand the
	 * adapter the current playlist. It then restores the scroll position saved by
	 * saveListPosition. On the first load after a fresh start with the service bound, it starts
	 * track 0 when the service is idle, or when the service is stopped on a different playlist.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(this,
                        playlist, R.layout.audio_list_row_radio63378);
				setListAdapter(playlistAdapter);
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
            // listTop is the pixel offset of the first visible row, so a row that was half
            // scrolled off comes back the same way; both values default to 0.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
			if (initialLoad && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// For example, if the service is idle, track 0 plays. If the service is stopped on
				// this same playlist, nothing auto-plays, so a stop made on this station is kept.
				if (audioService.isIdle() ||
					(audioService.isStopped() && !samePlaylist)) {
					playTrack(0);
				}
				// Cleared only once the playlist and the service are both available, so a later
				// call can still trigger the auto-play.
				initialLoad = false;
			}
		}
	}

	/**
	 * Applies the mode to this screen's playlist and to the service's playlist, which can be a
	 * separate object. It then stores the enum name under PLAYLIST_MODE in the shared preferences
	 * file, with commit writing synchronously, and shows the message when one is given.
	 */
	private void setPlaybackMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
		if (serviceList != null) {
			serviceList.setPlaylistMode(mode);
		}
		// Save the setting for the next time the activity is launched.
		SharedPreferences prefs = getSharedPreferences("con.music.songs.loader.tube.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

    /**
     * Follows the same pattern as setPlaybackMode, except that the service gets the mode through
     * setRepeatMode rather than through its playlist, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		// Save the setting for the next time the activity is launched.
		SharedPreferences prefs = getSharedPreferences("con.music.songs.loader.tube.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * A single toast reused by showToast, so quick repeated toggles replace its text instead of
	 * queuing several toasts.
	 */
	private Toast statusToast = null;

	private void showToast(String message) {
        if (message != null && message.length() > 0) {
    		if (statusToast == null) {
    			statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (statusToast != null) {
    			statusToast.setText(message);
    			statusToast.show();
    		}
        }
	}

	/**
	 * Shows the pause button only while the player plays this station's playlist. For example, if
	 * playerPlaying is true but the service holds another playlist, the play button is still
	 * shown.
	 */
	void updatePlayPauseButtons(boolean playerPlaying) {
		boolean playing = playerPlaying && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Marks position as current, gives the service this playlist and sends a play intent carrying
	 * the index. The item is read from the list adapter, so the adapter must already be set; a
	 * null item means nothing is sent. trackTitleView is cleared so that updateNowPlaying, which
	 * sets the title only while that view is null, writes the new title.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
		if (audioItem != null) {
			if (audioService != null) {
				// Set the audioService's playlist.
				audioService.setPlaylist(playlist);
				// Set the audioService's mediaPlayer queue.
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                                               audioService.getClass());
				playIntent.putExtra("con.music.songs.loader.tube.extra.TRACK_INDEX", position);
				startService(playIntent);
				trackTitleView = null;
				// Bind to the audioService with the same intent, unless already connected.
				if (!connected) {
					bindRequested = true;
					bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
					updateNowPlaying();
                }
			}
		}
	}

	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * statusText is recorded before the view lookup, so the text is kept even when the view is
	 * missing.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String typeName = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                typeName = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                typeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                typeName = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return typeName;
    }

	// Returns false only when the device reports that it has no telephony.
	private boolean hasTelephony() {
		boolean result = true;
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			// Get the device's phone type.
			int phoneType = telephonyManager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				result = false;
			}
		}
		return result;
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes without new saved state keep the current
        // scroll position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.activityResumed(this);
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
	protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);
		super.onDestroy();
        // Cancels a running track-info fetch, interrupting it if it has started, and drops the
        // references held for it.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
		trackInfoItem = null;
		this.audioService = null;
    	// The images are detached from the view before the reference is dropped.
    	if (albumArtView != null) {
    		albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
	}

	@Override
	protected void onListItemClick(ListView list, View itemView, int position, long id) {
        // Negative results are ignored; the click is still passed to the superclass.
        int adjustedPosition = listOffset + position;
        if (adjustedPosition >= 0) {
    		// Tell the audioService to start playing the selected track.
    		playTrack(adjustedPosition);
        }
		super.onListItemClick(list, itemView, position, id);
	}

	/**
	 * Starts a background rebuild of the playlist. An empty playlist carrying the id and modes
	 * goes into the manager's static slot, then EXPAND is sent with the resource array ids, the
	 * file name and a request to save after expanding. The spinner runs until the expanded or
	 * error broadcast arrives. If the builder returns null, a toast is shown and the list is
	 * refreshed with the current playlist.
	 */
	void expandPlaylist() {
		Context context = getApplicationContext();
		Intent manageIntent = new Intent("con.music.songs.loader.tube.Radio63378.PlaylistManager.action.EXPAND", null, context,
                                         Radio63378_PlaylistManager.class);
		// Use the playlist builder to compile the playlist.
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist builtList = builder
			.setId(PLAYLIST_FILENAME)
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(currentPlaybackMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (builtList != null) {
			// Set before startService, so the slot already holds this playlist when the intent is
			// sent.
			Radio63378_PlaylistManager.setCurrentPlaylist(builtList);
			// Create intent with needed extras for initializing playlist manager.
			manageIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILES_RES_ID", R.array.Radio63378_track_files);
			manageIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio63378_track_titles);
			manageIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio63378_track_descriptions);
			manageIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio63378_track_types);
			manageIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", "Radio63378_playlist.json");
			manageIntent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			// Start the service.
			startService(manageIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Sends LOAD for the station's file with maxAgeMillis as the MAX_AGE_MILLISECS extra. The
	 * answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter makes the
	 * receiver call expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("con.music.songs.loader.tube.Radio63378.PlaylistManager.action.LOAD", null, this, Radio63378_PlaylistManager.class);
        intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", "Radio63378_playlist.json");
        intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Hands the current playlist to the manager through its static slot before sending SAVE for
	 * the same file name that the load and expand requests use.
	 */
	final void savePlaylist() {
	    Intent intent = new Intent("con.music.songs.loader.tube.Radio63378.PlaylistManager.action.SAVE", null, this,
                                   Radio63378_PlaylistManager.class);
	    intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", "Radio63378_playlist.json");
	    Radio63378_PlaylistManager.setCurrentPlaylist(playlist);
	    startService(intent);
	}

	/**
	 * Takes the mode from this screen's playlist, else from the service, else SEQUENTIAL, so a
	 * mode is returned even before either exists.
	 */
	final PlaylistMode currentPlaybackMode() {
		PlaylistMode result = null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}

    /**
     * The id given to playlists built here; it is separate from the file name passed to the
     * playlist manager.
     */
    private static final String PLAYLIST_FILENAME = "Radio63378/radio_playlist_357615_10265_63378";

	/**
	 * The group id picks the action and the item id holds the list row, as onCreateContextMenu
	 * adds them; the row plus listOffset gives the playlist index. An item id of -1 or an unknown
	 * group goes to the superclass. Known groups return true even when their action is switched
	 * off or finds nothing, so the selection is consumed either way.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int position = item.getItemId();
		if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                case MENU_ID_SET_RINGTONE: {
                    if (ringtoneAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    result = true;
                    break;
                }
                case MENU_ID_SET_NOTIFICATION_SOUND: {
                    if (notificationSoundAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;
                }
                case MENU_ID_SET_ALARM_SOUND: {
                    if (alarmSoundAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;
                }
                case MENU_ID_SHARE: {
                    if (shareAllowed) {
                        // With no playlist or no item, a toast is shown and no share screen opens.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String trackName;
                                // describeTrack wraps its text in the listening_to string; the
                                // station's share title is used only when that result is empty.
                                String trackDesc = describeTrack(audioItem);
                                if (trackDesc.length() == 0) {
                                    trackName = getString(R.string.listening_to,
                                                          ShareHelper.getShareTitle(this,
                                                                                    themeIndex));
                                } else {
                                    trackName = trackDesc;
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                               Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    result = true;
                    break;
                }
                case MENU_ID_TRACK_INFO: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // The item is stored first because onPrepareDialog for
                            // DIALOG_GETTING_TRACK_INFO reads it to start the fetch.
                            this.trackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    result = true;
                    break;
                }
                // Downloads a cacheable, non-live item. A bound cache service is called directly
                // with true as the last argument; otherwise a DOWNLOAD intent with AUTOPLAY true
                // starts the service. Live streams and items that are not cacheable are skipped.
                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("con.music.songs.loader.tube.AudioCache.action.DOWNLOAD", null,
                                                        getApplicationContext(),
                                                        AudioCacheService.class);
                                    intent.putExtra("con.music.songs.loader.tube.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("con.music.songs.loader.tube.extra.AUTOPLAY",true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    result = true;
                    break;
                }
                // Same as the case above, but with false as the last argument and AUTOPLAY false.
                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(),
                                                                   false,false);
                                    } else {
                                        Intent intent = new Intent("con.music.songs.loader.tube.AudioCache.action.DOWNLOAD",
                                                            null, getApplicationContext(),
                                                            AudioCacheService.class);
                                        intent.putExtra("con.music.songs.loader.tube.extra.FROM_URI",
                                                        audioItem.getUri());
                                        intent.putExtra("con.music.songs.loader.tube.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                            }
                        }
                    }
                    result = true;
                    break;
                }
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    result = true;
                    break;
                }
                // This group and the next both start playback at the chosen index.
                case 14: {
                    playTrack(position);
                    result = true;
                    break;
                }
                case 15: {
                    playTrack(position);
                    result = true;
                    break;
                }
                case 16: {
                    if (audioService != null && playlist != null) {
                        // Only pause if the audioService is playing this item.
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent playIntent = new Intent(audioService.getPauseAction(), null,
                                                           this, audioService.getClass());
                            startService(playIntent);
                        }
                    }
                    result = true;
                    break;
                }
                // Mirrors the pause case, using the stop action.
                case 17: {
                    if (audioService != null && playlist != null) {
                        // Only stop if the audioService is playing this item.
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                                           this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    result = true;
                    break;
                }
                // Resets a track's saved position to 0. For the current track of this playlist in
                // the service, the player is also released. For any other row only the cached
                // progress is reset, and only when the cache service is bound. The list redraws
                // only when something changed.
                case 18: {
                    boolean changed = false;
                    if (audioService != null && playlist != null) {
                        // Only reset the player if the audioService is playing this item.
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.releasePlayer();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            changed = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(playlist.getUri(position), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    result = true;
                    break;
                }
                // Deletes the cached copy directly through the bound service, or through a DELETE
                // intent when it is not bound.
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCached(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("con.music.songs.loader.tube.AudioCache.action.DELETE", null,
                                                    this.getApplicationContext(),
                                                    AudioCacheService.class);
                                intent.putExtra("con.music.songs.loader.tube.extra.FROM_URI", audioItem.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
                }
                default: {
                    result = super.onContextItemSelected(item);
                    break;
                }
            }
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

    /**
     * Dispatches control clicks by view id. Play, pause and stop need the bound service and are
     * ignored without it.
     */
    @Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Set the audioService's playlist.
					audioService.setPlaylist(playlist);
					// Set the audioService's media player queue.
					audioService.refresh();
					Intent playIntent = new Intent(audioService.getPlayAction(), null,
                                                   this, audioService.getClass());
					// Start using the current selection, if there is one.
					int position = 0;
					if (playlist != null) {
						position = playlist.getCurrentIndex();
					}
					playIntent.putExtra("con.music.songs.loader.tube.extra.TRACK_INDEX", position);
					playIntent.putExtra("con.music.songs.loader.tube.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                                                    this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                                   this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// When the service plays this playlist, it moves between tracks itself. Otherwise
				// only this playlist's current index moves, and the list redraws to show it.
				if (isPlayingThisPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null,
                                                   this, audioService.getClass());
					startService(prevIntent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null,
                                                   this, audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two modes; any mode other than SEQUENTIAL counts as
				// on, so the next click turns shuffle off.
				if (currentPlaybackMode() == PlaylistMode.SEQUENTIAL) {
					setPlaybackMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaybackMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, starting from the
				// playlist's mode, or from OFF when there is no playlist. For example, a press
				// while on ONE_TRACK sets ALL_TRACKS and shows the repeating-all message.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
					case OFF: {
						setRepeatMode(RepeatMode.ONE_TRACK,
                                      getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(RepeatMode.ALL_TRACKS,
                                      getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}

	/**
	 * Builds share text for an item, always wrapped in the listening_to string. With a title, any
	 * non-empty artist, album and year follow in parentheses separated by commas, and a shareable
	 * uri is appended after a space: title Song, artist A, no album and year 1999 give "Song (A,
	 * 1999)". Without a title the uri alone is used, or an empty string when there is none. A null
	 * item fills the format with an empty string.
	 */
	private String describeTrack(AudioItem item) {
        String result = "";
        if (item != null) {
            result = item.getTitle();
            if (result == null || result.length() <= 0) {
                result = item.getUri();
                if (result != null && result.length() > 0) {
                    result = item.getUri();
                } else {
                    result = "";
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if ((haveArtist || haveAlbum || haveYear)) {
                    result += " (";
					if (haveArtist) {
                        result += artist;
						if (haveAlbum) {
                            result += ", " + album;
                        }
                        if (haveYear) {
                            result += ", " + year;
						}
					} else if (haveAlbum) {
                        result += album;
                        if (haveYear) {
                            result += ", " + year;
                        }
					} else if (haveYear) {
                        result += year;
                    }
					result += ")";
                }
                if (item.hasShareableUri()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += item.getUri();
                }                
            }
        }
        return getString(R.string.listening_to, result);
    }

	/**
	 * The station menu and the default menu are inflated into one menu. The share action is set up
	 * only when shareEnabled is true, and the refresh action is kept only when needRefreshAction
	 * is true. If a spinner was requested before the menu existed, it starts now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareEnabled) {
			MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                // The share provider gets a ready intent built from what is playing now.
                ShareActionProvider shareAction = (ShareActionProvider)share.getActionProvider();
                shareAction.setShareHistoryFileName("share_history.xml");
                shareAction.setShareIntent(createShareIntent());
            }
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
         if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);	
	}

	/**
	 * Handled items return true; any other item goes to ShareHelper and then to the superclass.
	 * The shuffle items leave handled false, so after setting the mode they also reach those
	 * handlers. The repeat items count as handled only when a playlist exists.
	 */
	@SuppressWarnings("all")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                                   this, audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			}
            case R.id.refresh: {
                // The scroll position is saved before expanding, so updateList can restore it when
                // the new playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            }
			case R.id.share: {
				startActivity(createShareIntent());
				handled = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				setPlaybackMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaybackMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				if (playlist != null && playlist.getCurrentIndex() != -1) {
					// The playlist index minus listOffset gives the list row.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
			}
			default: {
				break;
			}
		}
		if (handled || ShareHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
        ActivityTracker.activityPaused(this);
		super.onPause();
        // Saved on every pause, so updateList can restore the scroll position later.
        saveListPosition();
		retainingConfig = false;
	}

	@SuppressWarnings("all")
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Shows the spinner on the refresh action; if the menu does not exist yet, it records the
	 * request for onCreateOptionsMenu instead.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Clears both the spinner and any pending request, so a later menu creation does not start
	 * one.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * True only when the service is bound, a playlist exists and the service holds the same
	 * playlist, as decided by isSamePlaylist.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null
            && playlist != null
			&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	// Hands the given playlist to the audioService, carrying over the current track and player state
	// when the service already holds an equivalent playlist.
	static void syncPlaylist(Radio63378 radio, Playlist newList) {
		if (radio.audioService != null && newList != null) {
			Playlist serviceList = radio.audioService.getPlaylist();
			if (serviceList != null) {
				// When the service's list equals radio.playlist, which the receivers have already
				// set to newList, the index handling is skipped and only the player state is
				// copied.
				if (!serviceList.equals(radio.playlist)) {
					// A list from another station leaves the service untouched and returns early.
					if (!serviceList.isSamePlaylist(newList)) {
						return;
					}
					int index = serviceList.getCurrentIndex();
					// The service's index is kept while it still points at the item being played.
					// Otherwise the item is looked up in newList, first as an object and then by
					// uri, and -1 means no match.
					if (index == -1 || !AudioItem.isSameItem(serviceList.getItem(index),
                                                         radio.audioService.getCurrentItem())) {
						AudioItem currentItem = radio.audioService.getCurrentItem();
						if (currentItem != null) {
							index = newList.indexOf(currentItem);
							if (index == -1) {
								index = newList.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An invalid index such as -1 leaves newList's own current index unchanged.
					if (newList.isValidIndex(index)) {
						newList.setCurrentIndex(index);
					}
				}
				newList.setPlayerState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(newList);
			radio.audioService.refresh();
		}
	}

	/**
	 * Stops the blinking and makes the time visible; nothing happens until timeCurrentView has
	 * been looked up.
	 */
	static void startTimer(Radio63378 radio) {
		if (radio.positionTimer != null && radio.timeCurrentView != null) {
			radio.positionTimer.stopBlinking();
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the blinking, which the receivers use while the player is paused.
	 */
	static void stopTimer(Radio63378 radio) {
		if (radio.positionTimer != null) {
			radio.positionTimer.startBlinking();
		}
	}

	/**
	 * Moves the seek bar to 0, looking it up on first use, and resets the time text to 0:00.
	 */
	static void resetSeekBar(Radio63378 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	/**
	 * The id of AudioService's notification while it plays this station.
	 */
	static final int RadioNotifyId = 63378;

	/**
	 * The pending track-info item is done with.
	 */
	void dismissDialogSafe() {
		trackInfoItem = null;
	}

	void clearTask() {
		trackInfoTask = null;
	}

	/**
	 * Marks the playlist's cache entries from the cache service and the player, in the background.
	 */
	void startCacheSyncTask() {
		// Cancelling first keeps only one sync task alive.
		onCacheServiceLost();
		loadingTask = new CacheSyncTask();
		// The task's radio field is set before execute, so the task's work can reach this
		// activity.
		loadingTask.radio = this;
		loadingTask.execute();
	}

	void onCacheServiceLost() {
		if (loadingTask != null) {
			loadingTask.cancel(true);
			loadingTask = null;
		}
	}

	// Whether the cache service holds a file for the given uri.
	boolean isCached(String uri) {
		// Returns false without a bound cache service or for a null or empty uri; otherwise the
		// file at the service's path for the uri must exist.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Refreshes the title, time and buttons when the service is playing this station's playlist;
	 * otherwise it changes nothing. The title is read from the service only while trackTitleView
	 * is null, which is before the first lookup or after playTrack or onStop has cleared it. A
	 * position of -1 shows 0:00. While playing, positionUpdater is posted on the time view to run
	 * after 1000 ms.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
                if (position != -1) {
					setTimeText(TimeFormat.format(position));
                } else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				}
            } else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Posted by updateNowPlaying each time the player is found playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable(this);

	/**
	 * Builds the plain-text share intent. If the service has a track, it uses the now-playing text
	 * unless that equals the no_track string, then appends the current item's shareable uri.
	 * Otherwise it describes this playlist's current item. If the text is still empty, the
	 * station's share title fills the listening_to string.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 &&
				!trackTitle.equals(getString(R.string.no_track))) {
				text += getString(R.string.listening_to, trackTitle);
			}

			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				if (currentItem.hasShareableUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += currentItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeTrack(playlist.getCurrentItem());
		}
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ShareHelper.getShareTitle(this, themeIndex));
        }
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
	}

    /**
     * Acts only for expandable playlists. An EXPANDED status makes it expand again, and SAVED
     * reloads the file with the 24-hour max age; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityTracker.activityRestarted();
            PlaylistStatus status = Radio63378_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @SuppressWarnings("all")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        // Kept for onResume, which applies it once.
        listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the instance is being kept across a configuration change; onPause clears the
		// mark.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while the track-info dialog shows. Otherwise no
		// TrackInfoScrollY is written, and onCreate reads the default of 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

    /**
     * Stores the first visible row and its top offset in pixels, which updateList later hands to
     * setSelectionFromTop. For example, row 5 with a top of -20 means that row is scrolled 20
     * pixels off. With a playlist it also stores the player state name and the current index. With
     * no rows shown, the top stays 0.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop = 0;
        View firstItem = getListView().getChildAt(0);
        if (firstItem != null) {
            listTop = firstItem.getTop();
        }
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

	/**
	 * Binding, the receivers and the now-playing refresh all happen here, and onStop undoes the
	 * bindings and the receivers.
	 */
	@Override
	protected void onStart() {
        super.onStart();
        ActivityTracker.activityStarted(this);
		ActionBar actionBar = getSupportActionBar();
        ShareHelper.applyTheme(actionBar, themeIndex);
		// Read the preferred play mode.
	    playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Request connection to the audioService service, sending a bind intent that starts it if it isn't already running.
		if (!connected && !bindRequested) {
			bindRequested = true;
			Intent playIntent = new Intent("con.music.songs.loader.tube.audio.action.START", null, this,
                                           AudioService.class);
			playIntent.putExtra("con.music.songs.loader.tube.extra.PLAYER_TYPE", 3);
			bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache connection loads this station's cache index and starts its cache-sync task.
		if (!cacheServiceConnected) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			// Create and register the audioService receiver, if it hasn't been already, to respond to the
			// audioService's broadcasts indicating it has changed state.
			IntentFilter filter = new IntentFilter("con.music.songs.loader.tube.broadcast.STATE_CHANGED");
			filter.addAction("con.music.songs.loader.tube.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("con.music.songs.loader.tube.broadcast.POSITION_CHANGED");
			filter.addAction("con.music.songs.loader.tube.broadcast.TRACK_CHANGED");
			filter.addAction("con.music.songs.loader.tube.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio63378AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			// Create and register the receiver to indicate when the ringtone has been set.
			IntentFilter filter = new IntentFilter("con.music.songs.loader.tube.SetRingtoneService.RINGTONE_SET");
            filter.addAction("con.music.songs.loader.tube.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio63378SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }

		}
		if (playlistManagerReceiver == null) {
			// Create and register the receiver for the playlist manager's broadcasts.
			IntentFilter filter = new IntentFilter("con.music.songs.loader.tube.Radio63378.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("con.music.songs.loader.tube.Radio63378.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("con.music.songs.loader.tube.Radio63378.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("con.music.songs.loader.tube.Radio63378.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("con.music.songs.loader.tube.Radio63378.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio63378PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}

		}
		// Brings the controls up to date if the service is already bound and playing; until the
		// binding completes, this changes nothing.
		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the sync task, releases both bindings and all three receivers, and clears the cached
	 * views so the next start looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
        if (playlistExpandable &&
                !Radio63378_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
		if (loadingTask != null) {
			loadingTask.cancel(true);
			loadingTask = null;
		}
		if (cacheServiceConnected) {
			unbindService(cacheConnection);
			cacheServiceConnected = false;
		}
		// Unbinds even when the bind was only requested, so a pending connection is released too.
		if (connected || bindRequested) {
			// Disconnect the audioService service connection.
			unbindService(audioConnection);
			connected = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cleared so updateNowPlaying reads the title again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
        ActivityTracker.activityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Hands the item to SetRingtoneService for a RingtoneManager type. Requires mounted external
	 * storage and a valid, non-live item. TYPE_RINGTONE is refused when hasTelephony() returns
	 * false; notification and alarm types skip that check. Every refusal shows a toast.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
        // External storage is checked first, so its toast appears even when there is no playlist.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                                       ringtoneTypeName(ringtoneType)),
                                               Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("con.music.songs.loader.tube.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneIntent.putExtra("con.music.songs.loader.tube.SetRingtoneService.AUDIO_FOLDER",
                                                playlist.getFolder());
                        ringtoneIntent.putExtra("con.music.songs.loader.tube.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(ringtoneIntent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                       Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                                           ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                                           .show();
        }
	}

    /**
     * Adds entries only for a valid playlist index. Each entry's item id is the raw row position
     * and its group id is the action; onContextItemSelected adds listOffset back. The ringtone
     * entry also needs telephony. A null item at a valid index gets the generic title and no
     * track-info entry.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(MENU_ID_TRACK_INFO, info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneAllowed && hasTelephony()) {
                    menu.add(MENU_ID_SET_RINGTONE, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationSoundAllowed) {
                    menu.add(MENU_ID_SET_NOTIFICATION_SOUND, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmSoundAllowed) {
                    menu.add(MENU_ID_SET_ALARM_SOUND, info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(MENU_ID_SHARE, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }

    }

	// Menu IDs for context menu items.

    private static final int MENU_ID_SET_RINGTONE = 1;
    /**
     * Group IDs, shared with the switch in onContextItemSelected.
     */
    private static final int MENU_ID_SET_NOTIFICATION_SOUND = 2;
    private static final int MENU_ID_SET_ALARM_SOUND = 3;
    private static final int MENU_ID_SHARE = 4;
    private static final int MENU_ID_TRACK_INFO = 6;

	/**
	 * Builds each dialog on its first showDialog. Id 0 comes from DialogFactory. The track-info
	 * dialog inflates trackInfoView for onPrepareDialog to fill. The fetching dialog is an
	 * indeterminate spinner with a cancel listener attached.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog;
        switch (id) {
			case 0: {
				dialog = DialogFactory.create(this);
				break;
			}
			case DIALOG_TRACK_INFO: {
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
				dialog = builder
						.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Radio63378ClickListener(this))
						.setOnCancelListener(new Radio63378CancelListener(this))
						.create();
				break;
			}
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio63378TaskCancelListener(this));
                break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	/**
	 * Runs before every showing. For the track-info dialog, each optional field shows its heading,
	 * divider line and text together, or hides all three when its value is null or empty; a
	 * missing title shows the track_has_no_title text instead. For the fetching dialog, it starts
	 * the task that fetches the details of trackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
					} else {
                        textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
					}
				} else {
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
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
					}
                } else {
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
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
					}
                } else {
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
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
					}
                } else {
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
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view's queue, so it runs after this method
                            // returns and the new text is in place.
                            scrollView.post(new Radio63378ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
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
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams go to ExtractTask with their uri, assets get their metadata through
				// an opened asset descriptor, and all other items go to FileInfoLoader. Each task
				// is stored in trackInfoTask so onDestroy can cancel it.
				if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;
                    Radio63378ExtractCallback extractCallback = new Radio63378ExtractCallback(this, item);
                    ExtractTask extractTask = new ExtractTask(extractCallback);
                    trackInfoTask = extractTask;
                    extractTask.execute(item.getUri());
				} else {
                    trackInfoItem = item;
					Radio63378TrackInfoCallback trackInfoCallback = new Radio63378TrackInfoCallback(this,
                                                                                            item);
					if (item.isAsset()) {
						MetadataExtractTask metadataExtractTask =
                                new MetadataExtractTask(trackInfoCallback);
						trackInfoTask = metadataExtractTask;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// A non-empty playlist folder prefixes the asset path; for example,
							// folder tracks and uri a.mp3 open tracks/a.mp3.
							if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
							metadataExtractTask.execute(getAssets().openFd(uri));
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is dropped and
							// Radio63378ShowTrackInfoRunnable is posted with the item instead.
							e.printStackTrace();
							trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
								handler.post(new Radio63378ShowTrackInfoRunnable(this,
                                                                                    item));
                            }
						}
					} else {
						FileInfoLoader fileInfoLoader = new FileInfoLoader(trackInfoCallback);
						trackInfoTask = fileInfoLoader;
						fileInfoLoader.execute(item.getUri());
                    }
				}
			} else if (handler != null) {
				// Without an item there is nothing to fetch, so the error runnable is posted
				// instead.
				handler.post(new Radio63378ErrorToastRunnable(this));
			}
		}
	}
}
