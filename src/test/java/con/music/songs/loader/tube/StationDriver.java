package con.music.songs.loader.tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/**
 * Drives a station through every feature that Radio63378 has, as a user would from the home
 * screen.
 */
final class StationDriver {

	private final Host host;
	private final String station;
	private final String number;
	private Activity radio;

	StationDriver(Host host, String station) {
		this.host = host;
		this.station = station;
		this.number = station.substring("Radio".length());
	}

	/**
	 * Opens the station from the home screen.
	 */
	Activity open(HomeActivity home) throws Exception {
		radio = host.openStation(home, station);
		return radio;
	}

	void click(int id) throws Exception {
		radio.findViewById(id).performClick();
		host.settle();
	}

	void menu(int id) throws Exception {
		shadowOf(radio).clickMenuItem(id);
		host.settle();
	}

	void contextMenu(int group, int row) throws Exception {
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		radio.onContextItemSelected(item);
		host.settle();
	}

	/**
	 * Turns the station, as a rotation does, while a row's track info is still being fetched;
	 * the turned station shows what it can of that row once its list is back.
	 */
	Activity turnWhileFetchingInfo(int row) throws Exception {
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(6);
		radio.onContextItemSelected(item);
		Bundle state = new Bundle();
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(radio, state);
		radio = Robolectric.buildActivity(radio.getClass(), radio.getIntent()).setup(state).get();
		// Android restores the progress dialog with the state; Robolectric keeps no managed dialogs.
		radio.showDialog(3);
		host.settle();
		return radio;
	}

	String infoText(int id) {
		TextView view = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	void closeInfo() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		// Android prepares a managed dialog at every show, Robolectric only when it creates one.
		radio.removeDialog(2);
	}

	private String title() {
		return ((TextView) radio.findViewById(R.id.track_title)).getText().toString();
	}

	private String nowPlaying() {
		return host.service(AudioService.class).getNowPlayingText();
	}

	void everyFeature() throws Exception {
		HomeActivity home = host.openHome();
		open(home);
		ListView list = (ListView) radio.findViewById(android.R.id.list);
		// Expanded by its manager and saved; opening it played the first track.
		assertEquals(5, list.getAdapter().getCount());
		String file = "http://localhost:8765/files/" + number + "-show.mp3";
		assertEquals(1, Host.broadcasts(station + ".PlaylistManager.broadcast.PLAYLIST_SAVED").size());
		AudioService service = host.service(AudioService.class);
		assertEquals("Radio " + number + " channel 2", nowPlaying());

		host.tapRow(list, 2);
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals("Radio " + number + " live", title());
		// The notification opens the station whose expanded list plays.
		Intent open = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
		assertEquals(radio.getClass().getName(), open.getComponent().getClassName());
		click(R.id.pause);
		assertEquals(PlayerState.Paused, service.getState());
		click(R.id.play);
		assertEquals(PlayerState.Playing, service.getState());
		click(R.id.next);
		assertEquals("Station jingle", nowPlaying());
		click(R.id.prev);
		assertEquals("Radio " + number + " live", nowPlaying());
		click(R.id.stop);
		assertEquals(PlayerState.Stopped, service.getState());

		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
		assertEquals(PlaylistMode.SHUFFLE, service.getPlaylist().getPlaylistMode());
		click(R.id.indicator_repeat_box);
		assertEquals("Repeating the current song.", ShadowToast.getTextOfLatestToast());
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
		click(R.id.indicator_repeat_box);
		assertEquals("Repeating all songs.", ShadowToast.getTextOfLatestToast());
		menu(R.id.shuffle_mode_off);
		assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylist().getPlaylistMode());

		menu(R.id.refresh);
		assertEquals(2, Host.broadcasts(station + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED").size());
		list = (ListView) radio.findViewById(android.R.id.list);
		assertEquals(5, list.getAdapter().getCount());

		contextMenu(6, 2);
		assertTrue(infoText(R.id.shoutcast_text).startsWith("The stream is on the air."));
		assertEquals("The main channel, live", infoText(R.id.description_text));
		closeInfo();
		contextMenu(6, 3);
		assertEquals("Radio " + number, infoText(R.id.artist_text));
		closeInfo();
		contextMenu(6, 4);
		assertEquals("Weekly shows", infoText(R.id.album_text));
		closeInfo();
		radio.showDialog(3);
		host.settle();
		assertEquals("Unable to get track info.", ShadowToast.getTextOfLatestToast());
		list = (ListView) turnWhileFetchingInfo(3).findViewById(android.R.id.list);
		assertTrue(infoText(R.id.title_text).startsWith("Station jingle"));
		closeInfo();

		contextMenu(4, 2);
		Intent share = shadowOf(radio).getNextStartedActivity();
		assertEquals("Listening to Radio " + number + " live http://localhost:8765/streams/" + number + "-1",
				share.getStringExtra(Intent.EXTRA_TEXT));

		// A row tapped while another is paused plays its own source.
		host.tapRow(list, 2);
		click(R.id.pause);
		host.tapRow(list, 4);
		assertEquals(DataSource.toDataSource(file), Host.playedSource);
		menu(R.id.goto_current_track);
		assertEquals(4, list.getSelectedItemPosition());

		menu(R.id.about);
		assertEquals(radio.getString(R.string.about_text),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		menu(R.id.settings);
		assertEquals(PodcastPreferences.class.getName(), shadowOf(radio).getNextStartedActivity().getComponent().getClassName());

		// Opened again, it loads the saved list, as the turned station did.
		Activity again = host.openStation(home, station);
		assertEquals(2, Host.broadcasts(station + ".PlaylistManager.broadcast.PLAYLIST_LOADED").size());
		assertEquals(5, ((ListView) again.findViewById(android.R.id.list)).getAdapter().getCount());

		// A track that fails to play leaves its message as the title.
		radio = again;
		ShadowMediaPlayer.addException(DataSource.toDataSource(file), new IOException("unreachable"));
		host.tapRow((ListView) again.findViewById(android.R.id.list), 4);
		assertEquals("Unable to play The weekly show.", title());
	}
}
