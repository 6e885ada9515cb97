/*
 * Drives Radio63378 as a user would: setUp opens the home screen and then the station through
 * StationDriver, which has its manager expand and save the playlist and starts the first track, so
 * every test begins with five rows. Tests act through row taps, view clicks, option and context
 * menus, then check views, AudioService state, toasts and the manager broadcasts Host collects.
 * host.settle after an action, and idleFor on the main looper, advance time so timers and queued
 * work run before the checks.
 */
package con.music.songs.loader.tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Radio63378's features, each through the station as the home screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio63378Test {

	private final Host host = new Host();
	/**
	 * The driver keeps the activity it opened; driver.click, menu and contextMenu act on it, and
	 * radio holds that same activity.
	 */
	private final StationDriver driver = new StationDriver(host, "Radio63378");
	private HomeActivity home;
	private Radio63378 radio;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		home = host.openHome();
		radio = (Radio63378) driver.open(home);
	}

	/**
	 * Casts the view to TextView, so the id must name one in the station's layout.
	 */
	private String text(int id) {
		return ((TextView) radio.findViewById(id)).getText().toString();
	}

	private AudioService audioService() {
		return host.service(AudioService.class);
	}

	@Test
	public void theHomeScreenShowsEveryStationWithItsIcon() {
		ListView stations = home.getListView();
		// Eight stations, the same count as PlaylistManagerTest.STATIONS; position 7 is the last.
		assertEquals(8, stations.getAdapter().getCount());
		assertEquals("Radio 68592", stations.getAdapter().getItem(7));
		assertNotNull(((android.widget.ImageView) stations.getChildAt(0).findViewById(R.id.icon)).getDrawable());
	}

	@Test
	public void theStationListsItsExpandedTracksAndLoadsThemWhenOpenedAgain() throws Exception {
		ListView list = radio.getListView();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Radio 63378 channel 2", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
		// Opening once gives one save and no load, because the first open expanded the playlist.
		assertEquals(1, Host.broadcasts("Radio63378.PlaylistManager.broadcast.PLAYLIST_SAVED").size());
		assertTrue(Host.broadcasts("Radio63378.PlaylistManager.broadcast.PLAYLIST_LOADED").isEmpty());

		// The second open reads the file the first one saved, so one PLAYLIST_LOADED and the same
		// five rows.
		Radio63378 again = (Radio63378) host.openStation(home, "Radio63378");
		assertEquals(1, Host.broadcasts("Radio63378.PlaylistManager.broadcast.PLAYLIST_LOADED").size());
		assertEquals(5, again.getListView().getAdapter().getCount());
	}

	@Test
	public void aTappedTrackPlaysWithItsTitleAndTime() throws Exception {
		host.tapRow(radio.getListView(), 2);
		assertEquals(PlayerState.Playing, audioService().getState());
		assertEquals("Radio 63378 live", text(R.id.track_title));
		assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, radio.findViewById(R.id.play).getVisibility());
		// 2100 ms of looper time shows as "0:02", elapsed time in minutes and seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("0:02", text(R.id.time_current));
	}

	@Test
	public void theControlsPausePlayMoveAndStop() throws Exception {
		host.tapRow(radio.getListView(), 0);
		driver.click(R.id.pause);
		assertEquals(PlayerState.Paused, audioService().getState());
		// While paused the elapsed time blinks.
		View time = radio.findViewById(R.id.time_current);
		// While paused the time blinks: hidden after 550 ms, shown again after 500 ms more, 1050
		// ms in all.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550));
		assertEquals(View.INVISIBLE, time.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, time.getVisibility());

		driver.click(R.id.play);
		assertEquals(PlayerState.Playing, audioService().getState());
		assertEquals(View.VISIBLE, time.getVisibility());
		// From row 0 ("channel 2") next moves to "channel 3" and prev returns.
		driver.click(R.id.next);
		assertEquals("Radio 63378 channel 3", audioService().getNowPlayingText());
		driver.click(R.id.prev);
		assertEquals("Radio 63378 channel 2", audioService().getNowPlayingText());
		driver.click(R.id.stop);
		assertEquals(PlayerState.Stopped, audioService().getState());
		assertEquals("", text(R.id.track_title));
	}

	@Test
	public void shuffleAndRepeatToggleWithTheirToasts() throws Exception {
		driver.click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
		assertEquals(PlaylistMode.SHUFFLE, radio.playlist.getPlaylistMode());
		driver.click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());

		// Each repeat click steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF with its own
		// toast, ending where the seed started.
		String[] toasts = {"Repeating the current song.", "Repeating all songs.", "Repeat is off."};
		RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
		for (int i = 0; i < 3; i++) {
			driver.click(R.id.indicator_repeat_box);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(modes[i], radio.playlist.getRepeatMode());
		}

		// The menu items set a mode directly instead of toggling it.
		driver.menu(R.id.shuffle_mode_on);
		assertEquals(PlaylistMode.SHUFFLE, radio.playlist.getPlaylistMode());
		driver.menu(R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
	}

	@Test
	public void refreshExpandsAgainBehindTheSpinner() throws Exception {
		shadowOf(radio).clickMenuItem(R.id.refresh);
		// The spinner is the action view of the refreshMenuItem field, read by name; it is set at
		// once and cleared when the expand settles, giving the second PLAYLIST_EXPANDED after the
		// one from opening.
		com.actionbarsherlock.view.MenuItem refresh = ReflectionHelpers.getField(radio, "refreshMenuItem");
		assertNotNull(refresh.getActionView());
		host.settle();
		assertEquals(2, Host.broadcasts("Radio63378.PlaylistManager.broadcast.PLAYLIST_EXPANDED").size());
		assertNull(refresh.getActionView());
	}

	@Test
	public void trackInfoShowsStreamStatisticsOrTags() throws Exception {
		// Group 6 opens track info for the given row: row 2 is the live stream, row 3 the jingle
		// asset, row 4 the weekly file.
		driver.contextMenu(6, 2);
		// Cuts everything from "Channel 1 " on, leaving the title and two line separators.
		assertEquals("Radio 63378 live" + System.lineSeparator() + System.lineSeparator(), driver.infoText(R.id.title_text).replaceAll("Channel 1 .*", ""));
		assertTrue(driver.infoText(R.id.shoutcast_text).startsWith("The stream is on the air."));
		assertEquals("The main channel, live", driver.infoText(R.id.description_text));
		driver.closeInfo();

		driver.contextMenu(6, 3);
		assertEquals("Radio 63378", driver.infoText(R.id.artist_text));
		assertEquals("Jingles", driver.infoText(R.id.album_text));
		driver.closeInfo();

		driver.contextMenu(6, 4);
		assertEquals("Weekly shows", driver.infoText(R.id.album_text));
		assertEquals("2026", driver.infoText(R.id.year_text));
		driver.closeInfo();

		// Dialog 3 shown with no fetch under way ends in the "Unable to get track info." toast.
		radio.showDialog(3);
		host.settle();
		assertEquals("Unable to get track info.", ShadowToast.getTextOfLatestToast());

		// Turned while an asset's info is fetched, it shows the row's own title.
		driver.turnWhileFetchingInfo(3);
		assertTrue(driver.infoText(R.id.title_text).startsWith("Station jingle"));
	}

	@Test
	public void shareSendsWhatIsPlaying() throws Exception {
		// Group 4 shares a row; the text joins "Listening to", the title and the stream URI.
		driver.contextMenu(4, 2);
		Intent share = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Radio 63378 live http://localhost:8765/streams/63378-1", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void goToCurrentTrackScrollsToThePlayingRow() throws Exception {
		// Opening the station played its first track.
		assertEquals(0, radio.playlist.getCurrentIndex());
		// Row 4 becomes the current track, so goto_current_track selects row 4 with no toast.
		host.tapRow(radio.getListView(), 4);
		driver.menu(R.id.goto_current_track);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(4, radio.getListView().getSelectedItemPosition());
	}

	@Test
	public void aboutAndSettingsOpenFromTheMenu() throws Exception {
		driver.menu(R.id.about);
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(radio.getString(R.string.about_text), shadowOf(about).getMessage().toString());

		driver.menu(R.id.settings);
		// Settings opens PodcastPreferences, whose DEFAULT_PLAY_MODE shows "Stream" and matches
		// getDefaultPlayMode.
		Activity settings = host.openStarted(radio);
		ListPreference playMode = (ListPreference) ((PodcastPreferences) settings).findPreference("DEFAULT_PLAY_MODE");
		assertEquals("Stream", playMode.getSummary());
		assertEquals(StreamMode.STREAM, PodcastPreferences.getDefaultPlayMode(settings));
	}
}
