/*
 * Shows one radio station's playlist as a list screen, plays it through a bound AudioService and
 * caches tracks through a bound AudioCacheService. On creation the playlist is either built
 * straight from string-array resources or, when expandable, requested from
 * Radio68227_PlaylistManager. The manager's broadcasts then install it through
 * PlaylistManagerReceiver, syncPlaylist and updateList. onStart binds both services and registers
 * three receivers, and onStop saves, unbinds and unregisters. Player broadcasts change the title,
 * time, seek bar and play/pause buttons only while the service holds this same playlist. The
 * track-info lookup is driven by dialogs 3 and 2, and its state is carried across recreation in
 * the saved-instance bundle.
 */
package con.music.songs.loader.tube;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Radio68227 extends SherlockListActivity implements View.OnClickListener {

	private static boolean initialized = true;
	/**
	 * One helper is shared by every instance of this screen; onCreate asks it for the "list" style
	 * handed to the action bar setup.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	private PlaylistManagerReceiver playlistManagerReceiver;
	private BackgroundTask backgroundTask;
	/**
	 * Content of the track-info dialog (id 2). It is inflated in onCreateDialog and filled in
	 * onPrepareDialog, and onSaveInstanceState reads the scroll position from its scroll view
	 * while the dialog is showing.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the track-info text. It is written to the bundle only while the dialog
	 * shows, restored in onCreate with a default of 0, and set back to 0 by resetTrackInfoScroll.
	 */
	int trackInfoScrollY;
	/**
	 * These six fields feed the track-info dialog. In onPrepareDialog an empty or null value hides
	 * that field's heading, divider and text, and all six travel through the saved-instance
	 * bundle.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * The item whose info is being looked up. The context menu sets it before showing dialog 3,
	 * and a failed asset open clears it. Finding it in the saved bundle makes onCreate force a
	 * fresh playlist load with max age 0.
	 */
	AudioItem gettingTrackInfo;
	/**
	 * The running lookup started in onPrepareDialog for dialog 3. onDestroy cancels it, and
	 * resetTrackInfoScroll drops it once it is done.
	 */
	LoadTask loadTask;
	/**
	 * True when the playlist comes from the playlist manager rather than straight from resources.
	 * It decides whether onStop saves the playlist and whether onRestart reloads it, and it is
	 * saved in the bundle.
	 */
	private boolean playlistIsExpandable;
	/**
	 * True only for a creation without saved state. updateList uses it for the one-time autoplay
	 * decision.
	 */
	boolean firstLoad;
	/**
	 * Set when the framework asks for a retained instance and cleared again in every onPause.
	 */
	private boolean retainingConfig;
	private Parcelable listState;
	/**
	 * The action-bar refresh entry, known only after onCreateOptionsMenu. Until then
	 * refreshPending records a spinner request, and needRefreshAction decides whether the entry is
	 * kept in the menu at all.
	 */
	private MenuItem refreshItem;
	private boolean refreshPending;
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to a list position to get a playlist index, and subtracted again when scrolling to the
	 * current track.
	 */
	private int listOffset;
	Playlist playlist;
	CacheStore cacheStore;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	String statusText;
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceConnected;
	AudioCacheService cacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 means not yet resolved. onCreate asks ShareHelper once, and the same id is reused for the
	 * theme and the share title.
	 */
	int themeId = -1;
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private StreamMode streamMode = StreamMode.STREAM;
	/**
	 * A single Toast reused by showToast.
	 */
	private Toast toast = null;
	/**
	 * serviceBinding is raised as soon as bindService is called, so onStart and playTrack don't
	 * issue a second bind while one is pending. serviceBound decides whether playTrack binds or
	 * only refreshes the now-playing view.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * These flags gate both the context-menu entries and their handlers. With the values given
	 * here, only the share entry is offered.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean showShare = false;
	boolean blinkVisible = false;
	/**
	 * Created on the thread that builds the activity. onPrepareDialog posts its error and no-track
	 * runnables through it instead of running them inline.
	 */
	private final Handler handler = new Handler();
	/**
	 * The display rotation recorded at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;

	/**
	 * Builds "title (artist, album, year)" with the missing parts and their commas left out, then
	 * appends the location after a space when the item has a shareable URI. An untitled item gives
	 * just its location. The text is wrapped in the listening_to string. Example: title "Song",
	 * album "LP", year "1999" and no artist give "Song (LP, 1999)". A null item wraps an empty
	 * string.
	 */
	private String getNowPlayingText(AudioItem selectedItem) {

		String nowPlaying = "";
		String artist = null;
		String album = null;
		String year = null;

		if (selectedItem != null) {

			// First show the track name.
			nowPlaying = selectedItem.getTitle();

			if (nowPlaying != null && nowPlaying.length() > 0) {

				// Gather information about the track.
				artist = selectedItem.getArtist();
				album = selectedItem.getAlbum();
				year = selectedItem.getYear();

				// Add artist, album, and/or year to the track name.
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);

				// The three-way branch puts a comma only between parts that are present, so
				// artist-less or album-less tracks never start with ", ".
				if (haveArtist || haveAlbum || haveYear) {
					nowPlaying += " (";
					if (haveArtist) {
						nowPlaying += artist;
						if (haveAlbum) {
							nowPlaying += ", " + album;
						}
						if (haveYear) {
							nowPlaying += ", " + year;
						}
					} else if (haveAlbum) {
						nowPlaying += album;
						if (haveYear) {
							nowPlaying += ", " + year;
						}
					} else if (haveYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}

				// Also append the location of a remote track.
				if (selectedItem.hasShareableUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += selectedItem.getUri();
				}
			}

			else {

				// The track has no title. Just use its location.
				String location = selectedItem.getUri();
				if (location != null && location.length() > 0) {
					nowPlaying = selectedItem.getUri();
				} else {
					nowPlaying = "";
				}
			}
		}

		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm sound.
	 * Each failed check ends in a long toast: storage must be mounted, a playlist must exist, the
	 * index must resolve to an item, the item must not be a live stream, and a ringtone needs
	 * telephony. The result comes back later as a broadcast to SetRingtoneReceiver.
	 */
	private void setSound(int trackIndex, int soundType) {

		String soundTypeName = "";
		String mediaState = Environment.getExternalStorageState();

		// Make sure there's external storage.
		if (Environment.MEDIA_MOUNTED.equals(mediaState)) {

			// Make sure there's a playlist.
			if (playlist != null) {

				// Get the selected item.
				AudioItem item = null;
				// An out-of-range index leaves item null and ends in the could-not-get-item toast,
				// not an exception.
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {

					// We can't set a live stream as a sound.
					if (item.getTrackType().isLiveStream()) {
						soundTypeName = getSoundTypeName(soundType);
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										soundTypeName), Toast.LENGTH_LONG).show();
					}

					// We can't set a ringtone on devices without telephony.
					else if (!hasTelephony()
							&& soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}

					// Let's try to set it as a sound.
					else {

						// Get the service ready.
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra("con.music.songs.loader.tube.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra("con.music.songs.loader.tube.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("con.music.songs.loader.tube.SetRingtoneService.RINGTONE_TYPE",
								soundType);

						startService(intent);
					}
				}

				else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}

			else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			soundTypeName = getSoundTypeName(soundType);
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							soundTypeName), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the station's saved JSON file and passes maxAgeMillis
	 * along as the max-age extra. onCreate passes 0 when a track-info dialog must be restored, and
	 * otherwise 24*60*60*1000 = 86,400,000. The answer arrives as PLAYLIST_LOADED, or as
	 * PLAYLIST_NOT_LOADED, which triggers refreshPlaylist.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {

		// Get the playlist manager ready.
		Intent intent = new Intent(
				"con.music.songs.loader.tube.Radio68227.PlaylistManager.action.LOAD",
				null,
				this,
				Radio68227_PlaylistManager.class);
		intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME",
				"Radio68227_playlist.json");
		intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		// Tell the playlist manager to load the playlist.
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps the playlist into it. It then
	 * restores the scroll stored by saveListPosition; with nothing stored, index 0 and offset 0
	 * put the first row at the top.
	 */
	void updateList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio68227));
			} else {
				PlaylistAdapter audioListAdapter = (PlaylistAdapter) getListAdapter();
				if (audioListAdapter != null) {
					audioListAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// The autoplay decision runs once per fresh creation; firstLoad is cleared below
			// whatever the outcome. An idle service always starts track 0. A stopped one starts
			// track 0 only if it is not holding this playlist, so an ongoing session is left alone.
			if (firstLoad && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean playingPlaylist = playlist.isSamePlaylist(servicePlaylist);
				if (audioService.isIdle()) {
					playTrack(0);
				} else if (audioService.isStopped()) {
					if (!playingPlaylist) {
						playTrack(0);
					}
				}
				firstLoad = false;
			}
		}
	}

	/**
	 * Applies the mode to this screen's playlist and to whatever playlist the service holds. It
	 * stores the enum name under PLAYLIST_MODE in the shared AudioActivity preferences and shows a
	 * toast only for a non-empty message. The options menu passes null to change the mode
	 * silently.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences preferences = getSharedPreferences(
				"con.music.songs.loader.tube.AudioActivity",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			if (preferencesEditor != null) {
				preferencesEditor.putString("PLAYLIST_MODE",
						playlistMode.name());
				preferencesEditor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Works like setPlaylistMode but for repeat, setting the service's mode first and storing the
	 * name under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences preferences = getSharedPreferences(
				"con.music.songs.loader.tube.AudioActivity",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			if (preferencesEditor != null) {
				preferencesEditor.putString("REPEAT_MODE", repeatMode.name());
				preferencesEditor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * One Toast is created lazily and then reused, so repeated taps replace its text rather than
	 * queueing a new toast each time.
	 */
	private void showToast(String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}

	/**
	 * Shows exactly one of play and pause. Pause shows only when playing is true and the service
	 * holds this playlist, so another station's playback leaves play visible here. Both buttons
	 * are looked up lazily.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean playingRadio68227 = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			int visible = View.VISIBLE;
			if (playingRadio68227) {
				visible = View.GONE;
			}
			playButton.setVisibility(visible);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			int visible = View.GONE;
			if (playingRadio68227) {
				visible = View.VISIBLE;
			}
			pauseButton.setVisibility(visible);
		}
	}

	/**
	 * The id of AudioService's notification while it plays this station.
	 */
	static final int RadioNotifyId = 68227;

	/**
	 * The pending track-info item is done with.
	 */
	void cancelTrackInfo() {
		gettingTrackInfo = null;
	}

	/**
	 * The finished lookup's task is dropped, and the next info dialog opens at the top.
	 */
	void resetTrackInfoScroll() {
		loadTask = null;
		trackInfoScrollY = 0;
	}

	/**
	 * Marks the playlist's cache entries from the cache service and the player, in the background.
	 */
	void startCacheSyncTask() {
		// Cancelling the previous task first keeps at most one tracked sync task. The new task is
		// given the activity through its radio field before it is executed.
		cancelDataSync();
		backgroundTask = new BackgroundTask();
		backgroundTask.radio = this;
		backgroundTask.execute();
	}

	/**
	 * Nulling the field lets the next startCacheSyncTask or onStop see that nothing is running.
	 */
	void cancelDataSync() {
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
	}

	// Whether the cache service has a cached file for the given location.
	boolean isTrackCached(String location) {
		// A null or empty location and an unbound cache service both count as not cached;
		// otherwise the answer is whether the service's path for the location exists.
		return cacheService != null && location != null
				&& location.length() > 0
				&& new File(cacheService.getPath(location)).exists();
	}

	/**
	 * Marks index as current, hands the whole playlist to the service with autoplay off, and
	 * starts it with the play action and TRACK_INDEX. When not yet bound, the same intent is used
	 * to bind; when bound, the screen is refreshed at once.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item is read through the list adapter, so index must be a valid adapter position.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("con.music.songs.loader.tube.extra.TRACK_INDEX", index);
			startService(intent);
			
			// Clearing the cached title view forces updateNowPlaying to rewrite the title, since
			// it writes it only while that view is null.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} 
			
			else {
				updateNowPlaying();
			}
		}
	}
	
	/**
	 * Prepares a freshly loaded playlist before handing it to the service. A service list for
	 * another station makes it return without touching the service. For a different object of the
	 * same playlist, the playing position is carried over. Example: if the reload inserted a track
	 * so the playing song moved from 3 to 4, indexOf finds 4. With no service playlist at all, the
	 * new one is installed without copying state.
	 */
	private void syncPlaylist(Playlist playlist2) {
		if (audioService != null) {
			if (playlist2 != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null) {
					// equals compares with the playlist field, which every caller here passes as
					// playlist2.
					if (!servicePlaylist.equals(playlist)) {
						if (!servicePlaylist.isSamePlaylist(playlist2)) {
							return;
						}
						int currentTrack = servicePlaylist.getCurrentIndex();
						// The service's index is trusted only while its item still matches the
						// service's current item. Otherwise the current item is searched in the
						// new list, first by item and then by URI.
						if (currentTrack == -1
								|| !AudioItem.isSameItem(
										servicePlaylist.getItem(currentTrack),
										audioService.getCurrentItem())) {
							AudioItem currentAudioItem = audioService.getCurrentItem();
							if (currentAudioItem != null) {
								currentTrack = playlist2
										.indexOf(currentAudioItem);
								if (currentTrack == -1) {
									currentTrack = playlist2
											.indexOfUri(currentAudioItem.getUri());
								}
							} else {
								currentTrack = -1;
							}
						}
						// If nothing is found (-1), the new list keeps whatever current index it
						// already had.
						if (playlist2.isValidIndex(currentTrack)) {
							playlist2.setCurrentIndex(currentTrack);
						}
					}
					// The player state is copied whenever the service has a playlist, including
					// when it is this very list.
					playlist2.setPlayerState(audioService.getState());
				}
				audioService.setPlaylist(playlist2);
				audioService.refresh();
			}
		}
	}

	/**
	 * The seek bar is looked up lazily, because onStop drops the cached reference.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	void setTimeText(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names for toasts. Any other type throws
	 * IllegalArgumentException; setSound is only called with these three.
	 */
	private String getSoundTypeName(int soundType) {
		String soundTypeName = "";
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return soundTypeName;
	}

	/**
	 * statusText mirrors the title so it can be saved in the bundle and restored in onCreate, and
	 * so the Stopped handling can compare it with the no-track text.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds an empty playlist shell with this station's id, automatic expand mode, the current
	 * shuffle mode and repeat off. It then asks the manager to expand it from the four resource
	 * arrays and save the result, and starts the spinner. The manager's static current-playlist
	 * slot is the hand-off in both directions: it is set here before the request and read back by
	 * PlaylistManagerReceiver.
	 */
	final void refreshPlaylist() {

		// Get the playlist manager ready.
		Intent intent = new Intent(
				"con.music.songs.loader.tube.Radio68227.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Radio68227_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
				.setId("Radio68227/radio_playlist_357615_10265_68227")
				.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (playlist != null) {
			Radio68227_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio68227_track_files);
			intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio68227_track_titles);
			intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio68227_track_descriptions);
			intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio68227_track_types);
			intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME",
					"Radio68227_playlist.json");
			intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			// Tell the playlist manager to expand the playlist.
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Prefers this screen's playlist, then the service's, and falls back to SEQUENTIAL. The
	 * fallback is what a fresh onCreate gets, since neither field is set yet.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset so that updateList can restore the scroll
	 * with setSelectionFromTop. Example: row 5 scrolled 30 px above the top is saved as 5 and -30.
	 * An empty list gives offset 0.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = 0;
		if (v != null) {
			listTop = v.getTop();
		}
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			if (preferencesEditor != null) {
				preferencesEditor.putInt("listIndex", listIndex);
				preferencesEditor.putInt("listTop", listTop);
				if (playlist != null) {
					preferencesEditor.putString("playerState", playlist
							.getPlayerState().name());
					preferencesEditor
							.putInt("currentTrack", playlist.getCurrentIndex());
				}
				preferencesEditor.commit();
			}
		}
	}

	/**
	 * True only when the service holds a playlist that isSamePlaylist with this one. Receivers and
	 * controls use it to ignore other stations.
	 */
	final boolean isPlayingPlaylist() {
		boolean playingPlaylist = false;
		if (audioService != null && playlist != null) {
			playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return playingPlaylist;
	}

	/**
	 * Ends the blinking of the time text and makes it visible. It acts only after timeCurrentView
	 * has been looked up.
	 */
	private void startPositionTimer() {
		if (positionTimer != null && timeCurrentView != null) {
			positionTimer.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the blinking of the time text; the paused state uses it.
	 */
	void stopPositionTimer() {
		if (positionTimer != null) {
			positionTimer.startBlinking();
		}
	}

	/**
	 * A missing TelephonyManager counts as having telephony. Only a reported PHONE_TYPE_NONE rules
	 * ringtones out.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text when it has a track, skipping the placeholder
	 * no-track text, and adds the current item's shareable URI. Without a service track it uses
	 * this list's current item. Failing both, it uses the share title, so EXTRA_TEXT is filled in
	 * every case.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.hasTrack()) {
			nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, nowPlaying);
			} else {
				nowPlaying = "";
			}
			AudioItem nowPlayingTrack = audioService.getCurrentItem();
			if (nowPlayingTrack != null && nowPlayingTrack.hasShareableUri()) {
				String location = nowPlayingTrack.getUri();
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += location;
			}
		}

		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem selectedItem = playlist.getCurrentItem();
			nowPlaying = getNowPlayingText(selectedItem);
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ShareHelper.getShareTitle(
					this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	/**
	 * The spinner may be requested before onCreateOptionsMenu has supplied refreshItem.
	 * refreshPending records the request, and onCreateOptionsMenu replays it.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * Refreshes title, time and buttons only while the service plays this playlist. The title is
	 * written only while the cached title view is null, and a position of -1 shows 0:00. While
	 * playing, progressUpdater is posted for one second later on timeCurrentView, so nothing is
	 * scheduled until that view has been looked up.
	 */
	final void updateNowPlaying() {
		if (audioService == null) {
			return;
		}
		if (isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentTrackPosition = audioService.getPosition();
				if (currentTrackPosition != -1) {
					setTimeText(TimeFormat.format(currentTrackPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(progressUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Publishes this playlist in the manager's static slot and then asks the manager to write it
	 * to the station's JSON file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"con.music.songs.loader.tube.Radio68227.PlaylistManager.action.SAVE",
				null,
				this,
				Radio68227_PlaylistManager.class);
		intent.putExtra("con.music.songs.loader.tube.PlaylistManager.extra.FILENAME",
				"Radio68227_playlist.json");
		Radio68227_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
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
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("con.music.songs.loader.tube.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("con.music.songs.loader.tube.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}

			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When this playlist is not the one playing, prev and next only move this list's
				// current marker and redraw it, without starting playback.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			}

			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffled, so this toggle always returns
				// to SEQUENTIAL from it.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. Without a playlist the cycle starts
				// from OFF, so the first tap sets ONE_TRACK.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean selected = false;
		switch (menuItem.getItemId()) {
		case -1:
			return super.onContextItemSelected(menuItem);
		default:
			selected = true;
			int trackIndex = menuItem.getItemId() + listOffset;
			switch (menuItem.getGroupId()) {
			case 1:
				if (ringtoneAllowed) {
					setSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationAllowed) {
					setSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmAllowed) {
					setSound(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				Intent intent = null;
				if (shareAllowed) {
					if (playlist != null) {
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null) {
							String shareText = getNowPlayingText(item);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to,
										ShareHelper.getShareTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						item.getTrackType().isLiveStream();
						// Recording the item comes before showDialog(3), because onPrepareDialog
						// starts the lookup from gettingTrackInfo.
						gettingTrackInfo = item;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					// Groups 11 and 12 both download a cacheable, non-live item, directly through
					// the bound cache service or, when unbound, by a DOWNLOAD intent. The third
					// download argument and the AUTOPLAY extra are true for 11 and false for 12.
					if (item != null && item.isCacheable()) {
						if (!item.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(item.getUri(), false, true);
							} else {
								Intent cacheIntent = new Intent(
										"con.music.songs.loader.tube.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								cacheIntent
										.putExtra(
												"con.music.songs.loader.tube.extra.FROM_URI",
												item.getUri());
								cacheIntent
										.putExtra(
												"con.music.songs.loader.tube.extra.AUTOPLAY",
												true);
								startService(cacheIntent);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null && item.isCacheable()) {
						if (!item.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(item.getUri(), false, false);
							} else {
								Intent cacheIntent = new Intent(
										"con.music.songs.loader.tube.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								cacheIntent
										.putExtra(
												"con.music.songs.loader.tube.extra.FROM_URI",
												item.getUri());
								cacheIntent
										.putExtra(
												"con.music.songs.loader.tube.extra.AUTOPLAY",
												false);
								startService(cacheIntent);
							}
						}
					}
				}
				break;
			case 13:
				// Cancelling a download needs the bound cache service; without it the request is
				// dropped.
				if (playlist != null && cacheService != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						cacheService.cancelDownload(item.getUri());
					}
				}
				break;
			case 14:
				playTrack(trackIndex);
				break;
			case 15:
				playTrack(trackIndex);
				break;
			case 16:
				if (audioService != null) {
					// Pause (16) and stop (17) reach the service only when the item is the
					// service's current track of this same playlist. Autoplay is turned off first.
					boolean isCurrentTrack = false;
					if (playlist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						if (playlist.isSamePlaylist(servicePlaylist)
								&& playlist.isCurrentIndex(trackIndex)) {
							isCurrentTrack = true;
						}
					}
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass()));
					}
				}
				break;
			case 17:
				if (audioService != null) {
					boolean isCurrentTrack = false;
					if (playlist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						if (playlist.isSamePlaylist(servicePlaylist)
								&& playlist.isCurrentIndex(trackIndex)) {
							isCurrentTrack = true;
						}
					}
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(),
								null, this, audioService.getClass()));
					}
				}
				break;
			case 18:
				// Resets the item's cache progress to 0. For the service's current track the
				// player is released as well. The list is redrawn only when something actually
				// changed, which needs the cache service unless the track is current.
				if (audioService != null && playlist != null) {
					boolean needsUpdate = false;
					boolean isCurrentTrack = false;
					if (playlist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						if (playlist.isSamePlaylist(servicePlaylist)
								&& playlist.isCurrentIndex(trackIndex)) {
							isCurrentTrack = true;
						}
					}
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.releasePlayer();
						needsUpdate = true;
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(trackIndex), 0);
						}
					} else {
						if (cacheService != null) {
							needsUpdate = true;
							cacheService.setProgress(playlist.getUri(trackIndex), 0);
						}
					}
					if (needsUpdate) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						if (cacheService != null) {
							cacheService.deleteCached(item.getUri());
						} else {
							Intent cacheIntent = new Intent(
									"con.music.songs.loader.tube.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra(
									"con.music.songs.loader.tube.extra.FROM_URI",
									item.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			default:
				selected = super.onContextItemSelected(menuItem);
			}
			return selected;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated layout's own root id instead of replacing it with the
			// stub's.
			stub.setInflatedId(View.NO_ID);
			View stubView = stub.inflate();
			
			if (stubView == null) {
				stub.setVisibility(View.GONE);
			}

			else {
				TextView trackTitle = (TextView) stubView
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// If ColorParser rejects the string, the title keeps its layout color.
					try {
						trackTitle.setTextColor(ColorParser
								.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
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
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ShareHelper.setupActionBar(actionBar, false,
					themeHelper.getStyle(this, "list"));
			ShareHelper.applyTheme(this, actionBar, themeId);
		}
		ListView playlistView = getListView();
		registerForContextMenu(playlistView);
		
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// The alpha byte 0x7F is about half of 0xFF, so the frosting dims the background
			// rather than hiding it.
			frostingView.setBackgroundColor(0x7F333333);
		}
		
		boolean needInfoLoadTask = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			gettingTrackInfo = savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (gettingTrackInfo != null) {
				needInfoLoadTask = true;
			}
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		firstLoad = (savedInstanceState == null);
		// A restored track-info dialog or lookup forces a fresh load, so the item it refers to
		// comes from a current playlist.
		boolean force = showingTrackInfo || needInfoLoadTask;
		if (!Radio68227_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Radio68227_track_types,
					R.array.Radio68227_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// force gives max age 0; otherwise 24*60*60*1000 = 86,400,000 ms.
				requestPlaylistLoad(force ? 0 : 24 * 60 * 60 * 1000);
			} else {
				playlist = new PlaylistBuilder(this)
						.setId("Radio68227/radio_playlist_357615_10265_68227")
						.fromResources(this, R.array.Radio68227_track_files,
								R.array.Radio68227_track_titles,
								R.array.Radio68227_track_descriptions,
								R.array.Radio68227_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateList(playlistView);
			}
		} else {
			// While the manager is busy, a recreated screen keeps the flags it restored; only a
			// fresh start recomputes them.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Radio68227_track_types,
						R.array.Radio68227_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Radio68227_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.activityCreated(this);
		ActivityHelper.setup(this);
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		String menuTitle;

		int trackIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				menuTitle = audioItem.getTitle();
				menu.setHeaderTitle(menuTitle);
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menuTitle = getString(R.string.audio_context_menu_title);
				menu.setHeaderTitle(menuTitle);
			}

			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareAllowed) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)

					.setPositiveButton(android.R.string.ok, new OkClickListener(
							this))
					
					.setOnCancelListener(new CancelListener(this));
			dialog = builder.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new Radio68227ProgressCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		if (showShare) {
			inflater.inflate(R.menu.radio_list_options_menu, menu);
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		}

		else {
			inflater.inflate(R.menu.radio_list_options_menu, menu);
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		gettingTrackInfo = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		// A negative index from a negative offset is ignored instead of being passed to playTrack.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean consumeEvent = false;
		switch (menuItem.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(),
						null, this, audioService.getClass()));
			}
			consumeEvent = true;
			break;
		case R.id.refresh:
			// The scroll is saved before the playlist is replaced, so updateList can put the list
			// back where it was.
			saveListPosition();
			refreshPlaylist();
			consumeEvent = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			consumeEvent = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				consumeEvent = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				consumeEvent = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				consumeEvent = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				getListView().setSelection(playlist.getCurrentIndex() - listOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
			}
			consumeEvent = true;
			break;
		default:
			consumeEvent = false;
		}

		if (!consumeEvent) {
			if (ShareHelper.handleOptionsItem(this, menuItem)) {
				consumeEvent = true;
			} else {
				consumeEvent = super.onOptionsItemSelected(menuItem);
			}
		}

		return consumeEvent;
	}

	@Override
	protected void onPause() {
		ActivityTracker.activityPaused(this);
		super.onPause();
		// Saving here means the scroll survives even when no instance state is saved.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackTitle != null && trackTitle.length() > 0) {
						titleView.setText(trackTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View decorator = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (decorator != null) {
						decorator.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}

				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (decorator != null) {
						decorator.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				decorator = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (decorator != null) {
						decorator.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (decorator != null) {
						decorator.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				decorator = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (decorator != null) {
						decorator.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (decorator != null) {
						decorator.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				decorator = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (decorator != null) {
						decorator.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (decorator != null) {
						decorator.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				decorator = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (decorator != null) {
						decorator.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackDescription);
						descriptionView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted to the view rather than run now, so it happens
							// after the new text has been laid out.
							scrollView.post(new Radio68227ScrollRunnable(this,
									scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (decorator != null) {
						decorator.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the lookup for gettingTrackInfo. Live streams use ExtractTask on the
			// URI, asset items open a file descriptor for MetadataExtractTask, and other items go
			// to FileInfoLoader. Each task is kept in loadTask so onDestroy can cancel it.
			AudioItem audioItem = gettingTrackInfo;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					gettingTrackInfo = audioItem;
					Radio68227MetadataCallback metadataCallback = new Radio68227MetadataCallback(
							this, audioItem);
					ExtractTask extractMetadataTask = new ExtractTask(
							metadataCallback);
					loadTask = extractMetadataTask;
					extractMetadataTask.execute(new String[] { audioItem.getUri() });
				} else {
					gettingTrackInfo = audioItem;
					Radio68227TrackInfoCallback infoCallback = new Radio68227TrackInfoCallback(
							this, audioItem);
					if (audioItem.isAsset()) {
						MetadataExtractTask extractMetadataTask = new MetadataExtractTask(
								infoCallback);
						loadTask = extractMetadataTask;
						try {
							String audioFilename = audioItem.getUri();
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							// Assets are opened relative to the playlist folder when there is one.
							// Example: folder "music" and URI "a.mp3" open "music/a.mp3".
							if (audioFolder != null && !"".equals(audioFolder)) {
								audioFilename = audioFolder + "/" + audioFilename;
							}
							AssetFileDescriptor assetFileDescriptor = getAssets()
									.openFd(audioFilename);
							extractMetadataTask
									.execute(new AssetFileDescriptor[] { assetFileDescriptor });
						} catch (IOException e) {
							// A failed open clears the pending state, and ErrorPoster is posted to
							// the handler rather than run inside onPrepareDialog.
							e.printStackTrace();
							loadTask = null;
							gettingTrackInfo = null;
							if (handler != null) {
								handler.post(new ErrorPoster(this,
										audioItem));
							}
						}
					} else {
						FileInfoLoader fileInfoLoader = new FileInfoLoader(
								infoCallback);
						loadTask = fileInfoLoader;
						fileInfoLoader.execute(new String[] { audioItem.getUri() });
					}
				}
			} else if (handler != null) {
				// With no pending item, NoTrackPoster is posted the same way.
				handler.post(new NoTrackPoster(this));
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
		if (playlistIsExpandable) {
			ActivityTracker.activityRestarted();
			PlaylistStatus playlistStatus = Radio68227_PlaylistManager
					.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				refreshPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				requestPlaylistLoad(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The list state is held until onResume, where it is applied once and cleared.
		listState = state.getParcelable("listState");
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (gettingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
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
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.activityStarted(this);
		ShareHelper.applyTheme(getSupportActionBar(), themeId);
		streamMode = PodcastPreferences
				.getDefaultPlayMode(this);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("con.music.songs.loader.tube.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("con.music.songs.loader.tube.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache connection loads this station's cache index and starts its cache-sync task.
		if (!cacheServiceConnected) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"con.music.songs.loader.tube.broadcast.STATE_CHANGED");
			intentFilter.addAction("con.music.songs.loader.tube.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("con.music.songs.loader.tube.broadcast.POSITION_CHANGED");
			intentFilter.addAction("con.music.songs.loader.tube.broadcast.TRACK_CHANGED");
			intentFilter.addAction("con.music.songs.loader.tube.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"con.music.songs.loader.tube.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("con.music.songs.loader.tube.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"con.music.songs.loader.tube.Radio68227.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("con.music.songs.loader.tube.Radio68227.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("con.music.songs.loader.tube.Radio68227.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("con.music.songs.loader.tube.Radio68227.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("con.music.songs.loader.tube.Radio68227.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		// Runs with whatever service reference the screen already holds; before the first
		// connection it returns at once.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistIsExpandable
				&& !Radio68227_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		if (cacheServiceConnected) {
			unbindService(cacheConnection);
			cacheServiceConnected = false;
		}
		// Unbinding happens only when bound or binding, and both flags reset together. Otherwise
		// onStart would skip the rebind.
		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Dropping the cached title view and seek bar makes the next start look them up again, and
		// forces the title to be rewritten.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.activityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Both connections and the two runnables are built with the instance, so they exist before
	 * onStart first binds. progressUpdater is what updateNowPlaying posts one second ahead while
	 * playing.
	 */
	private ServiceConnection playerConnection = new Radio68227ServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio68227CacheServiceConnection(
			this);
	PositionTimer positionTimer = new PositionTimer(new Radio68227BlinkRunnable(this));
	Runnable progressUpdater = new Radio68227ProgressUpdateTask(this);

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio68227 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			Radio68227 app = activity;
		}
	}

	/**
	 * A static nested receiver that holds the activity explicitly. onStart registers it and onStop
	 * unregisters it.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Radio68227 activity;

		public AudioServiceReceiver(Radio68227 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only update the player controls while this playlist is playing.
			if (activity.isPlayingPlaylist()) {

				// Update the player buttons and position display for the new state.
				if ("con.music.songs.loader.tube.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("con.music.songs.loader.tube.extra.STATE");
					int playerType = intent.getIntExtra(
							"con.music.songs.loader.tube.extra.PLAYER_TYPE", 0);
					// valueOf throws if the state extra is missing or is not a PlayerState
					// constant name.
					PlayerState playerState = PlayerState.valueOf(stateName);
					switch (playerState) {

					// Preparing already shows pause and resets the time to 0:00, so the controls
					// respond before playback actually begins.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService
									.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.startPositionTimer();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;

					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						activity.startPositionTimer();
						break;

					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.stopPositionTimer();
						break;

					// Stopped clears the title unless it already shows the no-track text. States
					// without a case here only cause the redraw below.
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.startPositionTimer();
						if (activity.statusText != null
								&& !activity.statusText.equals(activity
										.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					}
					// The list is redrawn after every state change so the rows can reflect the new
					// player state.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

				else if ("con.music.songs.loader.tube.broadcast.POSITION_CHANGED".equals(action)) {
					// Without a seek bar only the time text follows the position.
					if (activity.seekBar != null) {
						int position = intent.getIntExtra(
								"con.music.songs.loader.tube.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setTimeText(TimeFormat.format(position));
					}

					else {
						int position = intent.getIntExtra(
								"con.music.songs.loader.tube.extra.SEEK_POSITION", 0);
						activity.setTimeText(TimeFormat.format(position));
					}
				}

				else if ("con.music.songs.loader.tube.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {

					// Get the metadata text.
					String metadataText = intent
							.getStringExtra("con.music.songs.loader.tube.extra.NOW_PLAYING_TEXT");

					// Fall back to the no-track text if there isn't any.
					if (metadataText == null || metadataText.length() == 0) {
						metadataText = activity.getString(R.string.no_track);
					}

					// We have some text.
					else {

						// Clear the text while the player is stopped.
						if (activity.audioService != null
								&& activity.audioService.getState() == PlayerState.Stopped
								&& activity.statusText != null
								&& !activity.statusText.equals(activity
										.getString(R.string.no_track))) {
							metadataText = "";
						}
					}
					activity.setTrackTitle(metadataText);
				}

				else if ("con.music.songs.loader.tube.broadcast.ERROR".equals(action)) {
					String text = intent
							.getStringExtra("con.music.songs.loader.tube.extra.ERROR_MESSAGE");
					if (text != null) {
						activity.setTrackTitle(text);
					}
				}
			}
		}
	}

	/**
	 * Installs playlists the manager has loaded or expanded and handles its failures. onStart
	 * registers it and onStop unregisters it.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio68227 activity;

		public PlaylistManagerReceiver(Radio68227 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("con.music.songs.loader.tube.Radio68227.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before the playlist is replaced: the service gets the new list only if
				// it had none or held this station's previous list.
				boolean updateServicePlaylist = (activity.audioService != null && (activity.audioService
						.getPlaylist() == null || activity.audioService.getPlaylist()
						.isSamePlaylist(activity.playlist)));

				// Repeat is forced OFF on every load, while the shuffle mode is carried over from
				// the old list or the service.
				RepeatMode repeatMode = RepeatMode.OFF;

				PlaylistMode playlistMode = activity.getPlaylistMode();

				Playlist newPlaylist = Radio68227_PlaylistManager
						.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncPlaylist(activity.playlist);
					activity.updateList(activity.getListView());
					// The loaded list is written back right away through savePlaylist.
					activity.savePlaylist();
					if (updateServicePlaylist) {
						activity.audioService
								.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					activity.updateNowPlaying();

					// A paused player gets the blinking time text back after the reload.
					if (activity.audioService != null
							&& activity.isPlayingPlaylist()
							&& activity.audioService.getState() == PlayerState.Paused) {
						activity.stopPositionTimer();
					}
				}
			}

			else if ("con.music.songs.loader.tube.Radio68227.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// Nothing could be loaded, so the playlist is rebuilt by expansion from resources.
				activity.refreshPlaylist();
			}

			else if ("con.music.songs.loader.tube.Radio68227.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same as a load, but with no save here, since refreshPlaylist already asked for
				// saving after expansion. The spinner is hidden even when no playlist came back.
				boolean updateServicePlaylist = (activity.audioService != null && (activity.audioService
						.getPlaylist() == null || activity.audioService.getPlaylist()
						.isSamePlaylist(activity.playlist)));

				RepeatMode repeatMode = RepeatMode.OFF;

				PlaylistMode playlistMode = activity.getPlaylistMode();

				Playlist newPlaylist = Radio68227_PlaylistManager
						.getCurrentPlaylist();

				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncPlaylist(activity.playlist);
					activity.updateList(activity.getListView());
					if (updateServicePlaylist) {
						activity.audioService
								.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}
				activity.hideRefreshProgress();
			}

			else if ("con.music.songs.loader.tube.Radio68227.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only ERROR_EXPANDING hides the spinner. valueOf throws for a status that is not
				// a PlaylistStatus name.
				String status = intent
						.getStringExtra("con.music.songs.loader.tube.PlaylistManager.extra.STATUS");
				if (status != null) {
					PlaylistStatus playlistStatus = PlaylistStatus
							.valueOf(status);
					switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}

		}
	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio68227 activity;

		public SetRingtoneReceiver(Radio68227 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("con.music.songs.loader.tube.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("con.music.songs.loader.tube.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
