/*
 * Shows one radio station's track list and drives playback by sending intents to AudioService.
 * Those intents carry a track index, and the now-playing title, time, seek bar and play/pause
 * buttons are kept in step with the service. When the station's resource arrays are expandable,
 * the playlist comes from Radio63382_PlaylistManager: a LOAD or EXPAND intent goes out, and the
 * result returns as a broadcast that Radio63382PlaylistManagerReceiver stores in `playlist`, syncs
 * into the service and shows. Otherwise the playlist is built straight from the resource arrays in
 * onCreate. onStart binds the audio and cache services and registers three receivers, and onStop
 * releases all of them. The receivers read and write this activity's package-private fields
 * directly. Track details are gathered behind progress dialog 3 and shown by dialog 2 from the
 * trackInfo* fields.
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
 * Audio player activity for live streaming audio (internet radio).
 */
public class Radio63382 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugEnabled = true;

	/**
	 * Static, so every instance shares it; onCreate uses it to pick the "list" action bar style.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	private ImageView albumArtView;
	View trackInfoView;
	/**
	 * Vertical scroll of the track-info dialog, captured in onSaveInstanceState only while that
	 * dialog is showing.
	 */
	int trackInfoScrollY;
	/**
	 * These six strings fill the rows of dialog 2; a null or empty value hides its whole row in
	 * onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose details dialog 3 is fetching; it is saved as "GettingTrackInfo", and onCreate
	 * reads its presence as a load still in progress.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Despite its name this holds the cache-sync task; startCacheSyncTask replaces it, and
	 * handleCacheDisconnect and onStop cancel it.
	 */
	private Radio63382CacheRefreshTask trackInfoTask;
	/**
	 * Extraction task started by onPrepareDialog for dialog 3; onDestroy cancels it if it is still
	 * set.
	 */
	LoadTask currentTask;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item, so showRefreshProgress defers through
	 * refreshPending until the item exists.
	 */
	private MenuItem refreshMenuItem;
	private TextView trackTitleView;
	private boolean retainingConfig;
	/**
	 * True only on a fresh create (no saved state); refreshListView uses it once to auto-start
	 * track 0 and then clears it.
	 */
	boolean needsPlaylistLoad;
	private boolean playlistExpandable;
	private Parcelable savedListState;
	/**
	 * Whether the options menu keeps its refresh item; saved across recreation as
	 * "NeedRefreshAction".
	 */
	private boolean needsRefreshAction;
	/**
	 * A spinner was requested before the refresh item existed; onCreateOptionsMenu applies it once
	 * the item is present.
	 */
	private boolean refreshPending;
	/**
	 * -1 means not yet resolved; onCreate resolves it once through ShareHelper, and the value is
	 * reused for the action bar and share titles.
	 */
	int themeId = -1;
	private StreamMode streamType = StreamMode.STREAM;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to turn them into playlist indexes, and subtracted when scrolling to
	 * the current track.
	 */
	private int listOffset;
	/**
	 * One toast is reused, so a new status message replaces the text of the one on screen instead
	 * of queuing another.
	 */
	private Toast statusToast = null;
	/* Audio service */
	AudioService audioService;
	/**
	 * serviceBound means the connection is up, and bindRequested means bindService was called;
	 * onStop unbinds when either is set, so a bind still pending is released too.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/** Callback for audio service state updates */
	private Radio63382AudioServiceReceiver audioServiceReceiver;
	private Radio63382SetRingtoneReceiver ringtoneReceiver;
	private Radio63382PlaylistManagerReceiver playlistReceiver;
	/* Context menu and menu options fields */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	/**
	 * Read through the package-private field by code outside this class; nothing in this class
	 * reads it.
	 */
	boolean blinkVisible = false;
	/* Cache service */
	AudioCacheService audioCacheService;
	/**
	 * Guards the cache bind in onStart and the cache unbind in onStop; onStop clears it after
	 * unbinding.
	 */
	boolean cacheEnabled;
	/**
	 * Runs fallback runnables after dialog 3 finds that track details cannot be fetched.
	 */
	private final Handler uiHandler = new Handler();
	TextView timeCurrentView;
	SeekBar progressSeekBar;
	CacheStore cacheStore;
	/**
	 * Display rotation recorded in onCreate.
	 */
	private int lastRotation = -1;
	Playlist playlist;
	/** Text for status messages, e.g., "Now Playing" */
	String statusText;

	/**
	 * Sets up the controls and theme, restores saved dialog and menu state, and then chooses how
	 * the playlist is obtained. While the playlist manager is busy, the result arrives later by
	 * broadcast.
	 */
	public void onCreate(final Bundle state) {
		super.onCreate(state);

		setContentView(R.layout.audio_list);

		// The stub is replaced by the radio controls layout; with the inflated id set to NO_ID,
		// the inflated view keeps the id given in its own layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls != null) {
				TextView trackTitleTextView = (TextView) controls.findViewById(R.id.track_title);
				if (trackTitleTextView != null) {
					try {
						// If parsing throws, the title keeps the color from its layout.
						int playerTextColor = ColorParser.parse("#bebebe");
						trackTitleTextView.setTextColor(playerTextColor);
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				// If inflation returns no view, the stub is hidden so it takes no space.
				stub.setVisibility(View.GONE);
			}
		}

		// Set click listeners for control buttons
		if (playButton == null) {
			// Play, pause and stop clicks are routed to onClick by view id.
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

		// Get theme color for action bar and other theme-colored things
		if (themeId == -1) {
			// Resolved only while themeId is still -1.
			themeId = ShareHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ShareHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
			ShareHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView list = getListView();
		registerForContextMenu(list);

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// The ARGB value is alpha 0x7f (about half opaque) over grey 0x333333.
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		boolean loadingTrackInfo = false;
		// Restore state after recreation
		if (state != null) {
			// The keys here match those written in onSaveInstanceState; list scroll state is
			// restored separately through onRestoreInstanceState and onResume.
			showingTrackInfo = state.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) state.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				loadingTrackInfo = true;
			}
			trackInfoTitle = state.getString("TrackInfoTitle");
			trackInfoAlbum = state.getString("TrackInfoAlbum");
			trackInfoArtist = state.getString("TrackInfoArtist");
			trackInfoYear = state.getString("TrackInfoYear");
			trackInfoShoutcast = state.getString("TrackInfoShoutcast");
			trackInfoDescription = state.getString("TrackInfoDescription");
			trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
			statusText = state.getString("StatusText");
			if (statusText != null) {
				// Puts the last status line back into the title view after recreation.
				setTrackTitle(statusText);
			}
			refreshPending = state.getBoolean("StartProgressWhenActionReady");
			needsRefreshAction = state.getBoolean("NeedRefreshAction");
			playlistExpandable = state.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh create (state null) arms the one-time auto-start in refreshListView.
		needsPlaylistLoad = state == null;
		// When the manager is idle, expandability is decided again from the track type and file
		// arrays. An expandable station is loaded from the saved file with a maximum age of 0
		// while track info is showing or loading. Otherwise the maximum age is 24*60*60*1000 =
		// 86,400,000 ms, one day.
		if (!Radio63382_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio63382_track_types, R.array.Radio63382_track_files);
			if (playlistExpandable) {
				needsRefreshAction = true;
				loadPlaylist(showingTrackInfo || loadingTrackInfo ? 0 : 24 * 60 * 60 * 1000);
			} else {
				// A station that is not expandable is built directly from the four resource
				// arrays, so the list can be filled at once.
				playlist =
						new PlaylistBuilder(this)
								.setId("Radio63382/radio_playlist_357615_10265_63382")
								.fromResources(this, R.array.Radio63382_track_files, R.array.Radio63382_track_titles, 
										       R.array.Radio63382_track_descriptions, R.array.Radio63382_track_types)
								.setExpandMode(ExpandMode.AUTOMATIC)
								.setPlaylistMode(getPlaylistMode())
								.setRepeatMode(RepeatMode.OFF)
								.setOwner(getClass().getName())
								.build();
				refreshListView(list);
			}
		} else {
			// The manager is already loading or expanding, so its result broadcast will supply the
			// playlist. On a fresh create only the flags are worked out here, and the spinner is
			// shown if an expansion is running.
			if (state == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio63382_track_types, R.array.Radio63382_track_files);
				needsRefreshAction = playlistExpandable;
			}
			if (Radio63382_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.activityCreated(this);

		ActivityHelper.setup(this);

		// Handling the default display's rotation needs the window service.
		final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle state) {
		super.onSaveInstanceState(state);

		// The list's own scroll state is kept in a field as well as in the bundle.
		savedListState = getListView().onSaveInstanceState();
		state.putParcelable("listState", savedListState);
		// "GettingTrackInfo" is written only while a fetch is pending, because onCreate treats any
		// value under this key as a load in progress.
		if (pendingTrackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// Scroll is captured only while dialog 2 shows, so an older trackInfoScrollY is kept
		// otherwise.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", refreshPending);
		state.putBoolean("NeedRefreshAction", needsRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Kept in the field until onResume applies it to the list and clears it.
		savedListState = inState.getParcelable("listState");
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			// The inflated view stays in trackInfoView so that onPrepareDialog and
			// onSaveInstanceState can reach its rows and scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog =
					new AlertDialog.Builder(this)
							.setTitle(R.string.track_info_dialog_title)
							.setView(trackInfoView)
							.setPositiveButton(android.R.string.ok, new Radio63382DialogClickListener(this))
							.setOnCancelListener(new Radio63382DialogCancelListener(this)).create();
			break;
		case 3:
			// Indeterminate because fetch progress is not reported; cancelling goes to
			// Radio63382TaskCancelListener.
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new Radio63382TaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {

			// Rows are filled only when showingTrackInfo is set and the view exists; otherwise the
			// dialog keeps its previous contents.
			if (showingTrackInfo && trackInfoView != null) {

				TextView trackTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (trackTitle != null) {
					// An empty or null title shows the "no title" string instead of a blank line.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackTitle.setText(trackInfoTitle);
					} else {
						trackTitle.setText(getString(R.string.track_has_no_title));
					}
				}

				// Each detail has a heading, a divider line and a text view; a non-empty value
				// shows all three with the text, and an empty one hides all three. For example,
				// artist "" hides the artist block.
				View trackInfoArtistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View trackInfoArtistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView trackInfoArtistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (trackInfoArtistHeading != null) {
						trackInfoArtistHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoArtistLine != null) {
						trackInfoArtistLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoArtistText != null) {
						trackInfoArtistText.setText(trackInfoArtist);
						trackInfoArtistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoArtistHeading != null) {
						trackInfoArtistHeading.setVisibility(View.GONE);
					}
					if (trackInfoArtistLine != null) {
						trackInfoArtistLine.setVisibility(View.GONE);
					}
					if (trackInfoArtistText != null) {
						trackInfoArtistText.setVisibility(View.GONE);
					}
				}

				View trackInfoAlbumHeading = trackInfoView.findViewById(R.id.album_heading);
				View trackInfoAlbumLine = trackInfoView.findViewById(R.id.album_line);
				TextView trackInfoAlbumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (trackInfoAlbumHeading != null) {
						trackInfoAlbumHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoAlbumLine != null) {
						trackInfoAlbumLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoAlbumText != null) {
						trackInfoAlbumText.setText(trackInfoAlbum);
						trackInfoAlbumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoAlbumHeading != null) {
						trackInfoAlbumHeading.setVisibility(View.GONE);
					}
					if (trackInfoAlbumLine != null) {
						trackInfoAlbumLine.setVisibility(View.GONE);
					}
					if (trackInfoAlbumText != null) {
						trackInfoAlbumText.setVisibility(View.GONE);
					}
				}

				View trackInfoYearHeading = trackInfoView.findViewById(R.id.year_heading);
				View trackInfoYearLine = trackInfoView.findViewById(R.id.year_line);
				TextView trackInfoYearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (trackInfoYearHeading != null) {
						trackInfoYearHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoYearLine != null) {
						trackInfoYearLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoYearText != null) {
						trackInfoYearText.setText(trackInfoYear);
						trackInfoYearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoYearHeading != null) {
						trackInfoYearHeading.setVisibility(View.GONE);
					}
					if (trackInfoYearLine != null) {
						trackInfoYearLine.setVisibility(View.GONE);
					}
					if (trackInfoYearText != null) {
						trackInfoYearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View trackInfoShoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView trackInfoShoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoShoutcastLine != null) {
						trackInfoShoutcastLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoShoutcastText != null) {
						trackInfoShoutcastText.setText(trackInfoShoutcast);
						trackInfoShoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (trackInfoShoutcastLine != null) {
						trackInfoShoutcastLine.setVisibility(View.GONE);
					}
					if (trackInfoShoutcastText != null) {
						trackInfoShoutcastText.setVisibility(View.GONE);
					}
				}

				View trackInfoDescriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View trackInfoDescriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView trackInfoDescriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (trackInfoDescriptionHeading != null) {
						trackInfoDescriptionHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoDescriptionLine != null) {
						trackInfoDescriptionLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoDescriptionText != null) {
						trackInfoDescriptionText.setText(trackInfoDescription);
						trackInfoDescriptionText.setVisibility(View.VISIBLE);
						// Posting the runnable onto the scroll view makes it run after the current
						// layout pass, once the description text has been measured.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Radio63382ScrollToBottomTask(this, scrollView));
						}
					}
				} else {
					if (trackInfoDescriptionHeading != null) {
						trackInfoDescriptionHeading.setVisibility(View.GONE);
					}
					if (trackInfoDescriptionLine != null) {
						trackInfoDescriptionLine.setVisibility(View.GONE);
					}
					if (trackInfoDescriptionText != null) {
						trackInfoDescriptionText.setVisibility(View.GONE);
					}
				}
			}

		} else if (id == 3) {

			// Three sources are possible. Live streams go to ExtractTask with StreamInfoHandler.
			// Asset files are read through an asset descriptor by MetadataExtractTask. Anything
			// else goes to FileInfoLoader with the URI.
			final AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					pendingTrackInfoItem = item;
					StreamInfoHandler handler = new StreamInfoHandler(this, item);
					ExtractTask remoteTask = new ExtractTask(handler);
					currentTask = remoteTask;
					remoteTask.execute(item.getUri());
				} else {
					pendingTrackInfoItem = item;
					StreamMetadataHandler handler = new StreamMetadataHandler(this, item);
					if (item.isAsset()) {
						MetadataExtractTask localTask = new MetadataExtractTask(handler);
						currentTask = localTask;
						try {
							String pathFromFile = item.getUri();
							String folderPath = playlist != null ? playlist.getFolder() : null;
							// An asset path is prefixed with the playlist folder when there is
							// one; for example, folder "audio" and URI "a.mp3" open "audio/a.mp3".
							if (folderPath != null && !"".equals(folderPath)) {
								pathFromFile = folderPath + "/" + pathFromFile;
							}
							AssetFileDescriptor fd = getAssets().openFd(pathFromFile);
							localTask.execute(fd);
						} catch (IOException e) {
							// If the asset cannot be opened, the pending state is cleared and the
							// basic details already in the item are shown through the UI handler.
							e.printStackTrace();
							currentTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new Radio63382ShowBasicTrackInfo(this, item));
							}
						}
					} else {
						FileInfoLoader remoteTask = new FileInfoLoader(handler);
						currentTask = remoteTask;
						remoteTask.execute(item.getUri());
					}
				}
			} else {
				// Without a pending item there is nothing to fetch, so only an error toast is
				// posted.
				if (uiHandler != null) {
					uiHandler.post(new Radio63382TrackInfoErrorToast(this));
				}
			}
		}
	}

	/**
	 * Create our options menu.
	 */
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The share provider keeps its history in share_history.xml and is given the share
				// intent current at menu creation.
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = createShareIntent();
				shareProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needsRefreshAction) {
			// A spinner requested before this point is applied now that the refresh item exists.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Prepare the options menu before displaying it.
	 */
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Called when a menu item is selected.
	 */
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Cases that set handled return at once. Every other item is offered to
		// ShareHelper.handleOptionsItem before the superclass.
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.refresh:
			// The scroll position is saved before expanding, so refreshListView can restore it
			// when the expanded list arrives.
			savePreferences();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			// The shuffle cases leave handled false, so the item still passes through
			// ShareHelper.handleOptionsItem and super.
			applyPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				// The current playlist index is turned into a list position by subtracting
				// listOffset.
				getListView().setSelection(playlist.getCurrentIndex() - listOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		default:
			/* Leave handled==false and check below */
			break;
		}

		if (handled) {
			return true;
		} else if (ShareHelper.handleOptionsItem(this, item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
	 * android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Entries are offered only for a position that is a valid playlist index.
		int position = contextMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// hasTelephony() is true when there is no TelephonyManager or the phone type is
			// anything but NONE.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dispatches on the group id. Groups 11 to 19 cover playback, download, cancel and delete
	 * actions on the selected track. An item id of -1, or an unknown group, goes to the
	 * superclass.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId != -1) {
			handled = true;
			// From here on, itemId is a playlist index, not a list position.
			itemId += listOffset; /* adjust for page offset */
			switch (item.getGroupId()) {
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem selected = playlist.getItem(itemId);
						if (selected != null) {
							// The share text is the formatted now-playing line for that track, or
							// the station title when that text is empty.
							String shareText = buildNowPlayingText(selected);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ShareHelper.getShareTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 1:
				if (ringtoneEnabled) {
					setAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsSound(itemId, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 14:
				playTrack(itemId);
				break;
			case 15:
				playTrack(itemId);
				break;
			// Pause (16) and stop (17) act only when the selected row is the service's current
			// track in this same playlist; otherwise they do nothing.
			case 16:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(itemId)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(itemId)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			// Resets the saved playback position to 0. If the row is the track the service is on,
			// the player is released first, and the list is redrawn so the row shows the reset.
			case 18: {
				if (audioService != null && playlist != null) {
					boolean resetProgress = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.releasePlayer();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(itemId), 0);
						}
						resetProgress = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(itemId), 0);
							resetProgress = true;
						}
					}
					if (resetProgress) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			// Groups 11 and 12 download with autoplay true and false. They skip live streams and
			// items that cannot be cached, and they fall back to a DOWNLOAD intent when the cache
			// service is not bound.
			case 11:
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(itemId);
					if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(cacheItem.getUri(), false, true);
						} else {
							Intent intent =
									new Intent("con.music.songs.loader.tube.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("con.music.songs.loader.tube.extra.FROM_URI", cacheItem.getUri());
							intent.putExtra("con.music.songs.loader.tube.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(itemId);
					if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(cacheItem.getUri(), false, false);
						} else {
							Intent intent =
									new Intent("con.music.songs.loader.tube.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("con.music.songs.loader.tube.extra.FROM_URI", cacheItem.getUri());
							intent.putExtra("con.music.songs.loader.tube.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; unlike download and delete, it has no
			// intent fallback.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem cacheItem = playlist.getItem(itemId);
					if (cacheItem != null) {
						audioCacheService.cancelDownload(cacheItem.getUri());
					}
				}
				break;
			case 19:
				// Deleting uses the bound service when present, and otherwise sends a DELETE
				// intent to AudioCacheService.
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(itemId);
					if (cacheItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(cacheItem.getUri());
						} else {
							Intent intent =
									new Intent("con.music.songs.loader.tube.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("con.music.songs.loader.tube.extra.FROM_URI", cacheItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem infoItem = playlist.getItem(itemId);
					if (infoItem != null) {
						infoItem.getTrackType().isLiveStream();
						// The item is stored first because showDialog(3) leads to onPrepareDialog,
						// which reads pendingTrackInfoItem to start the fetch.
						pendingTrackInfoItem = infoItem;
						showDialog(3);
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the manager to load the saved JSON playlist no older than maxCacheAgeMillis. The result
	 * returns as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver expands the playlist on
	 * NOT_LOADED.
	 */
	private void loadPlaylist(final long maxCacheAgeMillis) {
		Intent intent = new Intent("con.music.songs.loader.tube.Radio63382.PlaylistManager.action.LOAD", null, this,
				Radio63382_PlaylistManager.class);
		intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", "Radio63382_playlist.json");
		intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAgeMillis);
		startService(intent);
	}

	/**
	 * Builds an empty playlist with the station id and hands it to the manager through the static
	 * setCurrentPlaylist, along with the four resource array ids. The manager then fills it and
	 * saves it. The spinner stays until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("con.music.songs.loader.tube.Radio63382.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio63382_PlaylistManager.class);
		Playlist newPlaylist =
				new PlaylistBuilder(this)
						.setId("Radio63382/radio_playlist_357615_10265_63382")
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
		if (newPlaylist != null) {
			// The static handoff must come before startService, because the service reads the
			// current playlist from the manager class.
			Radio63382_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILES_RES_ID", R.array.Radio63382_track_files);
			intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio63382_track_titles);
			intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio63382_track_descriptions);
			intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio63382_track_types);
			intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", "Radio63382_playlist.json");
			intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If the build fails, the user is told and the existing playlist is shown again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}
	}

	/**
	 * Creates the adapter on first use and otherwise swaps its playlist. It then scrolls to the
	 * row index and pixel offset that savePreferences stored.
	 */
	final void refreshListView(final ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio63382));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (needsPlaylistLoad && playlist != null && audioService != null) {
				boolean matchingPlaylists = playlist.isSamePlaylist(audioService.getPlaylist());
				// Runs once after a fresh create, and only if the service is already bound. Track
				// 0 starts if the service is idle, or stopped on a different playlist.
				if (audioService.isIdle() || (audioService.isStopped() && !matchingPlaylists)) {
					playTrack(0);
				}
				needsPlaylistLoad = false;
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the current track
	 * and player state when the service already plays an equivalent playlist.
	 */
	final void syncServicePlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service holds a different playlist object, it must be the same playlist
				// by id, or the method returns without replacing it. The current index then
				// carries over as follows. The service's own index is used when it points at the
				// service's current item. Otherwise the current item is looked up in the new
				// playlist by item, then by URI. For example, if the service's index is 3 but its
				// current item sits at 5 in the new list, 5 is used.
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's player state is copied so the new list shows the right play or
				// pause state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Whether the cache service holds a downloaded file for the given URI.
	 */
	/**
	 * The id of AudioService's notification while it plays this station.
	 */
	static final int RadioNotifyId = 63382;

	/**
	 * The pending track-info item is done with.
	 */
	void clearInfoLoading() {
		pendingTrackInfoItem = null;
	}

	void prepareInfoDialog() {
		// Clears currentTask so onDestroy does not cancel a task that has already delivered its
		// result.
		currentTask = null;
	}

	/**
	 * Marks the playlist's cache entries from the cache service and the player, in the background.
	 */
	void startCacheSyncTask() {
		// Any earlier run is cancelled first, so at most one sync task is held; the activity
		// reference is set before execute.
		handleCacheDisconnect();
		trackInfoTask = new Radio63382CacheRefreshTask();
		trackInfoTask.radio = this;
		trackInfoTask.execute();
	}

	void handleCacheDisconnect() {
		if (trackInfoTask != null) {
			// Cancelled with interruption allowed.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * service gives for that URI.
	 */
	final boolean isCachedOnDisk(final String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * The activity's playlist takes precedence over the service's, and SEQUENTIAL is the default
	 * when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					mode = audioService.getPlaylistMode();
				} else {
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}

	/**
	 * Applies the mode to the activity's playlist and the service's playlist, which may be one
	 * object. It saves the mode name as PLAYLIST_MODE in the shared "AudioActivity" preferences,
	 * and shows msg only when it is non-empty. mode must be non-null, because its name() is
	 * stored.
	 */
	private void applyPlaylistMode(PlaylistMode mode, final String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("con.music.songs.loader.tube.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Same pattern as applyPlaylistMode. The service gets the mode through setRepeatMode, and the
	 * name is stored as REPEAT_MODE.
	 */
	private void applyRepeatMode(RepeatMode mode, final String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("con.music.songs.loader.tube.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	private void showToast(final String msg) {
		if (msg != null && msg.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(msg);
				statusToast.show();
			}
		}
	}

	private void savePreferences() {
		// The first visible row and its top edge in pixels are stored; for row 12 scrolled 30 px
		// up, that is listIndex 12 and listTop -30. refreshListView reads them back.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The player state and current index are also saved, but only when a playlist
					// exists.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The tracker is told before super.onDestroy; the extraction task and image references are
		// dropped after it.
		ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	protected void onListItemClick(final ListView list, final View view, final int position, final long id) {
		// A negative playlist index is ignored, but the click still reaches the superclass.
		int clickedItem = position + listOffset;
		if (clickedItem >= 0) {
			playTrack(clickedItem);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Dispatches on the clicked view's id.
	 */
	public void onClick(final View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play hands the activity's playlist to the service and starts it at the
					// playlist's current index, or at 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("con.music.songs.loader.tube.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("con.music.songs.loader.tube.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service plays this playlist, previous and next go to the service.
				// Otherwise only the playlist's cursor moves, and the list is redrawn to mark the
				// new row.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				final PlaylistMode mode = getPlaylistMode();
				// SEQUENTIAL switches to SHUFFLE, and any other mode switches to SEQUENTIAL.
				if (mode == PlaylistMode.SEQUENTIAL) {
					applyPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the mode
				// counts as OFF, so the first tap sets ONE_TRACK.
				final RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	final boolean isPlayingThisPlaylist() {
		// The playlists are compared with isSamePlaylist, not by identity. The receivers apply
		// service broadcasts only when this returns true.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Checks in order: storage mounted, playlist present, index in range, not a live stream. A
	 * ringtone also requires hasTelephony(). The outcome comes back as RINGTONE_SET or ERROR
	 * broadcasts.
	 */
	private void setAsSound(final int position, final int type) {
		// If any check fails, the user gets a toast naming the sound type, and SetRingtoneService
		// is not started.
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem item = null;
				// An index outside the playlist leaves item null and gives the "could not get
				// selected item" toast.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("con.music.songs.loader.tube.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("con.music.songs.loader.tube.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("con.music.songs.loader.tube.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	final void setTrackTitle(final String msg) {
		// statusText keeps the line so it is saved as "StatusText" and survives recreation. The
		// view is found once and cached until onStop or playTrack clears it.
		statusText = msg;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(msg);
		}
	}

	private String soundTypeName(final int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		}
		// Callers pass only the three RingtoneManager types; any other value throws.
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * A list adapter must be set, because the item is read from it by index. The service receives
	 * this playlist and a play intent with TRACK_INDEX.
	 */
	private void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("con.music.songs.loader.tube.extra.TRACK_INDEX", index);
				startService(intent);
				// Clearing the cached title view makes updateNowPlaying fetch and show the
				// service's now-playing text.
				trackTitleView = null;
				// When not yet bound, the same play intent is used to bind; otherwise the controls
				// are refreshed at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Acts only when the service plays this playlist. It sets the title only when no title view is
	 * cached, shows the position or "0:00" when the position is -1, and syncs the buttons.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					// setTimeText runs before the postDelayed check and fills timeCurrentView, so
					// the delayed update has a view to post on.
					setTimeText(TimeFormat.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						// While playing, positionUpdater is posted 1000 ms later on the time view.
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	final void setTimeText(final String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * The parameter means "playing". Pause is shown and play hidden only when playback is on and
	 * the service plays this playlist; otherwise play is shown and pause hidden.
	 */
	final void updatePlayButtons(final boolean enabled) {
		final boolean showPlay = enabled && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPlay) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPlay) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("con.music.songs.loader.tube.Radio63382.PlaylistManager.action.SAVE", null, this,
				Radio63382_PlaylistManager.class);
		intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME", "Radio63382_playlist.json");
		// The manager reads the playlist to save from its static current playlist, so it is set
		// before the intent goes out.
		Radio63382_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Used to connect this activity with the service that plays in the
	 * background. We need to do this so the user can press "play" and have the
	 * music play in the background.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection(Radio63382.this);
	/**
	 * The connection object that onStart binds to AudioCacheService and onStop unbinds.
	 */
	private ServiceConnection cacheConnection = new Radio63382CacheServiceConnection(Radio63382.this);

	/**
	 * The receivers start its blinking on pause and stop it on play, stop or prepare.
	 */
	PositionTimer positionTimer = new PositionTimer(new BlinkIndicatorTask(this));

	/**
	 * Posted one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateTask(this);

	/**
	 * The service's now-playing text is used first, unless it equals the "no track" string, with
	 * the current item's URI appended when that URI can be shared. Without a service track, the
	 * playlist's current item is formatted instead, and the fallback is the station's share title.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			String msg = audioService.getNowPlayingText();
			if (msg != null && msg.length() > 0 && !msg.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, msg);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ShareHelper.getShareTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	private void showRefreshProgress() {
		// With no refresh item yet, the request is remembered in refreshPending and applied by
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// refreshPending is cleared even when there is no item, so a stale request is not applied
		// later.
		refreshPending = false;
	}

	protected void onRestart() {
		super.onRestart();
		// For an expandable station it resyncs with the manager's last status: EXPANDED triggers
		// another expansion, and SAVED triggers a reload with a one-day maximum age. Other
		// statuses do nothing.
		if (playlistExpandable) {
			ActivityTracker.activityRestarted();
			PlaylistStatus status = Radio63382_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	protected void onResume() {
		super.onResume();
		// The saved list state is applied once and then dropped, so a later resume does not scroll
		// back.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityTracker.activityResumed(this);
	}

	protected void onUserLeaveHint() {
	}

	protected void onPause() {
		ActivityTracker.activityPaused(this);
		super.onPause();
		// The scroll position is saved on every pause, so refreshListView can restore it.
		savePreferences();
		retainingConfig = false;
	}

	/**
	 * Called when we are stopped to save the playlist and release the service and receivers.
	 */
	protected void onStop() {
		super.onStop();
		boolean needsSave = false;
		// The playlist is saved only when the manager is not already saving or expanding it.
		if (playlistExpandable && !Radio63382_PlaylistManager.isSavingOrExpanding(this)) {
			needsSave = true;
		}
		if (needsSave) {
			savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		if (cacheEnabled) {
			unbindService(cacheConnection);
			cacheEnabled = false;
		}
		// Unbinds when bound or when a bind is still pending, and then clears both flags so
		// onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		progressSeekBar = null;
		hideRefreshProgress();
		ActivityTracker.activityStopped(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration-change restart; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	public void onStart() {
		super.onStart();
		ActivityTracker.activityStarted(this);
		ShareHelper.applyTheme(getSupportActionBar(), themeId);
		// The stream type is read from preferences on every start.
		streamType = PodcastPreferences.getDefaultPlayMode(this);
		if (!serviceBound) {
			// The START bind with player type 3 is made only when no bind is in place or pending.
			if (!bindRequested) {
				bindRequested = true;
				Intent intent = new Intent("con.music.songs.loader.tube.audio.action.START", null, this, AudioService.class);
				intent.putExtra("con.music.songs.loader.tube.extra.PLAYER_TYPE", 3);
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
		// The cache connection loads this station's cache index and starts its cache-sync task.
		if (!cacheEnabled) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only while its field is null; onStop unregisters
		// it and nulls the field, so each start registers it once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("con.music.songs.loader.tube.broadcast.STATE_CHANGED");
			filter.addAction("con.music.songs.loader.tube.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("con.music.songs.loader.tube.broadcast.POSITION_CHANGED");
			filter.addAction("con.music.songs.loader.tube.broadcast.TRACK_CHANGED");
			filter.addAction("con.music.songs.loader.tube.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio63382AudioServiceReceiver(Radio63382.this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("con.music.songs.loader.tube.SetRingtoneService.RINGTONE_SET");
			filter.addAction("con.music.songs.loader.tube.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio63382SetRingtoneReceiver(Radio63382.this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("con.music.songs.loader.tube.Radio63382.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("con.music.songs.loader.tube.Radio63382.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("con.music.songs.loader.tube.Radio63382.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("con.music.songs.loader.tube.Radio63382.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("con.music.songs.loader.tube.Radio63382.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio63382PlaylistManagerReceiver(Radio63382.this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// Brings the controls up to date with whatever the service is doing now.
		updateNowPlaying();
	}

	/**
	 * Forms "Title (Artist, Album, Year)", leaving out empty parts, and appends the URI when it
	 * can be shared. With no title, the URI alone is used, or "". For example, title "Song", no
	 * artist, album "LP" and year "1999" give "Song (LP, 1999)". The result is always passed
	 * through the listening_to format.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear) {
					text += " (";
					if (haveArtist) {
						text += artist;
						if (haveAlbum) {
							text += ", " + album;
						}
						if (haveYear) {
							text += ", " + year;
						}
					} else if (haveAlbum) {
						text += album;
						if (haveYear) {
							text += ", " + year;
						}
					} else if (haveYear) {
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
			} else {
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		}
		text = getString(R.string.listening_to, text);
		return text;
	}
}
