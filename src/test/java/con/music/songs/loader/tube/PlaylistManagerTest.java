/*
 * Checks each station's own playlist manager service by sending it the intents the activities
 * build, running the started services, and reading back the broadcasts it sends and the playlist
 * it holds. Each manager class, its array resources and its broadcast names are found by string
 * from a station number, so one set of checks loops over all of STATIONS. setCurrentPlaylist and
 * currentPlaylist read and write the manager's static current playlist, the state the test shares
 * with the service; seed supplies the empty list that EXPAND fills. setUp calls Host.setUp before
 * each test.
 */
package con.music.songs.loader.tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

	/**
	 * Station numbers; each must have a Radio<n>_PlaylistManager class and Radio<n>_track_* array
	 * resources, looked up by name, or the reflection in managerIntent fails with
	 * ClassNotFoundException or NoSuchFieldException.
	 */
	static final String[] STATIONS = {"63378", "63379", "63380", "63381", "63382", "68226", "68227", "68592"};
	/**
	 * One prefix for every extra key whatever the station, unlike actions and broadcasts, which
	 * carry the station name.
	 */
	private static final String EXTRA = "con.music.songs.loader.tube.PlaylistManager.extra.";
	private final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/**
	 * The intent that a station sends its manager, as the activities build it.
	 */
	static Intent managerIntent(String station, String action) throws Exception {
		// For station "63378" and action "LOAD" this gives action
		// con.music.songs.loader.tube.Radio63378.PlaylistManager.action.LOAD, aimed explicitly at
		// class Radio63378_PlaylistManager.
		Intent intent = new Intent("con.music.songs.loader.tube.Radio" + station + ".PlaylistManager.action." + action, null,
				Host.app(), Class.forName("con.music.songs.loader.tube.Radio" + station + "_PlaylistManager"));
		intent.putExtra(EXTRA + "FILENAME", "Radio" + station + "_playlist.json");
		if (action.equals("EXPAND")) {
			// Each pair maps an extra to a resource, e.g. TRACK_TYPES_RES_ID to
			// R.array.Radio63378_track_types; getInt(null) works because R fields are static.
			for (String[] pair : new String[][] {{"FILES", "files"}, {"TITLES", "titles"}, {"DESCRIPTIONS", "descriptions"}, {"TRACK_TYPES", "types"}}) {
				intent.putExtra(EXTRA + pair[0] + "_RES_ID", R.array.class.getField("Radio" + station + "_track_" + pair[1]).getInt(null));
			}
			intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		}
		return intent;
	}

	/**
	 * Each manager is a separate class, so its static setCurrentPlaylist is found and invoked by
	 * reflection with a null receiver.
	 */
	static void setCurrentPlaylist(String station, Playlist playlist) throws Exception {
		Class.forName("con.music.songs.loader.tube.Radio" + station + "_PlaylistManager")
				.getDeclaredMethod("setCurrentPlaylist", Playlist.class).invoke(null, playlist);
	}

	static Playlist currentPlaylist(String station) throws Exception {
		return (Playlist) Class.forName("con.music.songs.loader.tube.Radio" + station + "_PlaylistManager")
				.getDeclaredMethod("getCurrentPlaylist").invoke(null);
	}

	/**
	 * The empty list that a station hands its manager before EXPAND.
	 */
	static Playlist seed(String station) {
		// The id set here is the one the PLAYLIST_EXPANDED broadcast must echo back, so it has to
		// match the assertion in everyStationExpandsSavesAndLoadsItsPlaylist.
		return new PlaylistBuilder(Host.app()).setId("Radio" + station + "/radio_playlist_357615_10265_" + station)
				.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
				.setRepeatMode(RepeatMode.OFF).setOwner("con.music.songs.loader.tube.Radio" + station).build();
	}

	/**
	 * Keeps track order, so comparing two results checks both content and order after a save and
	 * load.
	 */
	private static List<String> uris(Playlist playlist) {
		List<String> uris = new ArrayList<String>();
		for (AudioItem item : playlist.getTracks()) {
			uris.add(item.getUri());
		}
		return uris;
	}

	/**
	 * Returns null when nothing was sent, which lets tests assert absence; earlier broadcasts stay
	 * in the list until clearBroadcastIntents, so the last one is what counts.
	 */
	private Intent last(String station, String broadcast) {
		List<Intent> sent = Host.broadcasts("Radio" + station + ".PlaylistManager.broadcast." + broadcast);
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}

	/**
	 * Runs EXPAND, LOAD and SAVE in that order per station; LOAD works only because EXPAND was
	 * sent with SAVE_AFTER_EXPANDING and wrote the file.
	 */
	@Test
	public void everyStationExpandsSavesAndLoadsItsPlaylist() throws Exception {
		for (String station : STATIONS) {
			setCurrentPlaylist(station, seed(station));
			Host.app().startService(managerIntent(station, "EXPAND"));
			host.runStartedServices();

			Intent expanded = last(station, "PLAYLIST_EXPANDED");
			assertEquals("Radio" + station + "/radio_playlist_357615_10265_" + station, expanded.getStringExtra(EXTRA + "PLAYLIST_ID"));
			Playlist playlist = currentPlaylist(station);
			// The two streams of the playlist file, then the stream, the asset and the file.
			assertEquals(5, playlist.size());
			assertEquals("http://localhost:8765/streams/" + station + "-2", playlist.getUri(0));
			assertTrue(playlist.getItem(1).getTrackType().isLiveStream());
			assertTrue(playlist.getItem(3).isAsset());
			assertTrue(playlist.getItem(4).isCacheable());
			assertEquals("Radio" + station, playlist.getFolder());
			assertEquals("Radio" + station + "_playlist.json", last(station, "PLAYLIST_SAVED").getStringExtra(EXTRA + "FILENAME"));

			// Clearing the current playlist ensures the list checked after LOAD came from the
			// file.
			setCurrentPlaylist(station, null);
			Host.app().startService(managerIntent(station, "LOAD"));
			host.runStartedServices();
			assertTrue(last(station, "PLAYLIST_LOADED") != null);
			Playlist loaded = currentPlaylist(station);
			assertEquals(uris(playlist), uris(loaded));
			assertTrue(loaded.isSamePlaylist(playlist));
			// The status lives in shared preferences named after the station's manager, key
			// STATUS.
			assertEquals(PlaylistStatus.FRESH.name(), Host.app().getSharedPreferences(
					"con.music.songs.loader.tube.Radio" + station + ".PlaylistManager", 0).getString("STATUS", null));

			// Drops the PLAYLIST_SAVED sent by the EXPAND, so the one checked next can only come
			// from this SAVE.
			shadowOf(Host.app()).clearBroadcastIntents();
			Host.app().startService(managerIntent(station, "SAVE"));
			host.runStartedServices();
			assertTrue(last(station, "PLAYLIST_SAVED") != null);
		}
	}

	@Test
	public void loadReportsMissingStaleAndBrokenFiles() throws Exception {
		Host.app().startService(managerIntent("63378", "LOAD"));
		host.runStartedServices();
		assertEquals(PlaylistStatus.NOT_FOUND.name(), last("63378", "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

		setCurrentPlaylist("63378", seed("63378"));
		Host.app().startService(managerIntent("63378", "SAVE"));
		host.runStartedServices();
		// Backdates the saved file by 90,000,000 ms (25 hours), enough that a LOAD with the
		// default age limit reports STALE.
		Host.app().getFileStreamPath("Radio63378_playlist.json").setLastModified(System.currentTimeMillis() - 90000000L);
		Host.app().startService(managerIntent("63378", "LOAD"));
		host.runStartedServices();
		assertEquals(PlaylistStatus.STALE.name(), last("63378", "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

		// A MAX_AGE_MILLISECS of 0 makes the same old file load, as the PLAYLIST_LOADED asserted
		// next shows.
		Intent anyAge = managerIntent("63378", "LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L);
		Host.app().startService(anyAge);
		host.runStartedServices();
		assertTrue(last("63378", "PLAYLIST_LOADED") != null);

		// Mode 0 (MODE_PRIVATE) replaces the file's contents, so the next LOAD reads only the
		// invalid text and reports ERROR_LOADING.
		try (FileOutputStream out = Host.app().openFileOutput("Radio63378_playlist.json", 0)) {
			out.write("not json".getBytes());
		}
		Host.app().startService(managerIntent("63378", "LOAD"));
		host.runStartedServices();
		assertEquals(PlaylistStatus.ERROR_LOADING.name(), last("63378", "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void cancelAndMissingPlaylistEndInErrors() throws Exception {
		// With no current playlist, EXPAND and SAVE each end in an ERROR broadcast carrying their
		// own status.
		setCurrentPlaylist("63380", null);
		Host.app().startService(managerIntent("63380", "EXPAND"));
		host.runStartedServices();
		assertEquals(PlaylistStatus.ERROR_EXPANDING.name(), last("63380", "ERROR").getStringExtra(EXTRA + "STATUS"));

		Host.app().startService(managerIntent("63380", "SAVE"));
		host.runStartedServices();
		assertEquals(PlaylistStatus.ERROR_SAVING.name(), last("63380", "ERROR").getStringExtra(EXTRA + "STATUS"));

		// A CANCEL that arrives while a LOAD waits for the worker turns it into CANCELLED_LOADING.
		Radio63380_PlaylistManager manager = host.service(Radio63380_PlaylistManager.class);
		// Pausing the worker keeps the LOAD from being handled until the CANCEL has also come
		// through onStartCommand; start ids 1 and 2 give their order.
		shadowOf(Host.worker(manager)).pause();
		manager.onStartCommand(managerIntent("63380", "LOAD"), 0, 1);
		manager.onStartCommand(managerIntent("63380", "CANCEL"), 0, 2);
		shadowOf(Host.worker(manager)).unPause();
		shadowOf(Host.worker(manager)).idle();
		assertEquals(PlaylistStatus.CANCELLED_LOADING.name(), last("63380", "ERROR").getStringExtra(EXTRA + "STATUS"));
		assertNull(last("63380", "PLAYLIST_LOADED"));

		// So does a CANCEL before a queued EXPAND, with one error and the status kept.
		for (String station : STATIONS) {
			setCurrentPlaylist(station, seed(station));
			shadowOf(Host.app()).clearBroadcastIntents();
			// asSubclass gives host.service a typed class for a manager found only by name.
			IntentService expanding = host.service(Class.forName("con.music.songs.loader.tube.Radio" + station + "_PlaylistManager").asSubclass(IntentService.class));
			shadowOf(Host.worker(expanding)).pause();
			expanding.onStartCommand(managerIntent(station, "EXPAND"), 0, 1);
			expanding.onStartCommand(managerIntent(station, "CANCEL"), 0, 2);
			shadowOf(Host.worker(expanding)).unPause();
			shadowOf(Host.worker(expanding)).idle();
			List<Intent> errors = Host.broadcasts("Radio" + station + ".PlaylistManager.broadcast.ERROR");
			// The station number is the assertion message, so a failure names the station; exactly
			// one ERROR must be sent.
			assertEquals(station, 1, errors.size());
			assertEquals(PlaylistStatus.CANCELLED_EXPANDING.name(), errors.get(0).getStringExtra(EXTRA + "STATUS"));
			assertEquals(PlaylistStatus.CANCELLED_EXPANDING.name(), Host.app().getSharedPreferences(
					"con.music.songs.loader.tube.Radio" + station + ".PlaylistManager", 0).getString("STATUS", null));
		}
	}
}
