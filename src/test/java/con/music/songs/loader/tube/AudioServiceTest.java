/*
 * Runs AudioService under Robolectric, bound as a station binds it, with a three-track FILE
 * playlist. Host's simulated MediaPlayer treats every source as a 5000 ms track that prepares at
 * once, so advancing the main looper's clock moves playback forward. Commands are sent as started
 * intents, each with an optional TRACK_INDEX. Results come from the STATE_CHANGED,
 * POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR broadcasts and from the service's getters.
 * The tests cover transport controls, the repeat modes at a track's end, shuffle, and errors.
 */
package con.music.songs.loader.tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	private static final String EXTRA = "con.music.songs.loader.tube.extra.";
	private static final String[] FILES = {"http://localhost:8765/files/63378-show.mp3",
			"http://localhost:8765/files/63379-show.mp3", "http://localhost:8765/files/63380-show.mp3"};
	private final Host host = new Host();
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// Bound as a station binds it in onStart.
		Intent bind = new Intent("con.music.songs.loader.tube.audio.action.START", null, Host.app(), AudioService.class);
		service = ((ServiceBinder<AudioService>) host.service(AudioService.class).onBind(bind)).getService();
		// The URL, title, description and type arrays are parallel, so index 2 is FILES[2], titled
		// "Three".
		playlist = new PlaylistBuilder("Radio63378/test", "Test").setOwner(Radio63378_PlaylistManager.class.getName())
				.addTracks(FILES, new String[] {"One", "Two", "Three"}, new String[] {"", "", ""},
						new String[] {"FILE", "FILE", "FILE"}).build();
		service.setPlaylist(playlist);
		service.refresh();
	}

	private void send(String action, int trackIndex) throws Exception {
		Intent intent = new Intent(action, null, Host.app(), AudioService.class);
		// Integer.MIN_VALUE means no TRACK_INDEX extra; any real index, even the out-of-range 7,
		// is sent as given.
		if (trackIndex != Integer.MIN_VALUE) {
			intent.putExtra(EXTRA + "TRACK_INDEX", trackIndex);
		}
		Host.app().startService(intent);
		host.runStartedServices();
	}

	/**
	 * Returns the STATE extras in order and clears all broadcasts, so each call sees only what
	 * happened since the previous one; a bare states() call just discards.
	 */
	private static List<String> states() {
		List<String> states = new ArrayList<String>();
		for (Intent intent : Host.broadcasts("broadcast.STATE_CHANGED")) {
			states.add(intent.getStringExtra(EXTRA + "STATE"));
		}
		shadowOf(Host.app()).clearBroadcastIntents();
		return states;
	}

	/**
	 * Advances the simulated clock, and the simulated player's position moves with it.
	 */
	private static void play(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	@Test
	public void playsPausesResumesMovesAndStops() throws Exception {
		send(service.getPlayAction(), 0);
		assertEquals(List.of("Preparing", "Playing"), states());
		assertEquals("One", service.getNowPlayingText());
		assertTrue(service.isPlaying() && service.isStreaming());
		assertFalse(shadowOf(service).isForegroundStopped());
		shadowOf(Host.app()).clearBroadcastIntents();
		play(Duration.ofMillis(2000));
		// The second position broadcast after clearing, taken once 2000 ms have passed, must
		// already be at least 1000 ms in.
		int position = Host.broadcasts("broadcast.POSITION_CHANGED").get(1).getIntExtra(EXTRA + "SEEK_POSITION", -1);
		assertTrue(position >= 1000);

		send(service.getPauseAction(), Integer.MIN_VALUE);
		assertEquals(List.of("Paused"), states());
		int paused = service.getPosition();
		// A paused player's position does not move while 1000 ms of clock pass.
		play(Duration.ofMillis(1000));
		assertEquals(paused, service.getPosition());
		// Playing the current index again resumes at the paused position rather than restarting
		// the track.
		send(service.getPlayAction(), playlist.getCurrentIndex());
		assertEquals(List.of("Playing"), states());
		assertEquals(paused, service.getPosition());

		send(service.getNextAction(), Integer.MIN_VALUE);
		assertEquals(1, playlist.getCurrentIndex());
		// The first NOW_PLAYING_TEXT_CHANGED since states() cleared the broadcasts, so it belongs
		// to the move to index 1.
		assertEquals("Two", Host.broadcasts("broadcast.NOW_PLAYING_TEXT_CHANGED").get(0).getStringExtra(EXTRA + "NOW_PLAYING_TEXT"));
		send(service.getPreviousAction(), Integer.MIN_VALUE);
		assertEquals(0, playlist.getCurrentIndex());
		states();

		send(service.getStopAction(), Integer.MIN_VALUE);
		assertEquals(List.of("Stopped"), states());
		assertTrue(service.isStopped());
		// A stopped service reports position -1 and has left the foreground.
		assertEquals(-1, service.getPosition());
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void theEndOfATrackFollowsTheRepeatMode() throws Exception {
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		send(service.getPlayAction(), 1);
		// 5500 ms runs past the 5000 ms track end, so the end-of-track rule runs once: ONE_TRACK
		// stays on index 1 and keeps playing.
		play(Duration.ofMillis(5500));
		assertEquals(1, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());

		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		send(service.getPlayAction(), 2);
		play(Duration.ofMillis(5500));
		// ALL_TRACKS wraps from the last index, 2, back to 0.
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());

		service.setRepeatMode(RepeatMode.OFF);
		send(service.getPlayAction(), 2);
		// Discards the Preparing and Playing states of this play, so only the end-of-track state
		// is left to check.
		states();
		play(Duration.ofMillis(5500));
		assertEquals(List.of("Stopped"), states());
		assertFalse(service.hasTrack());
	}

	@Test
	public void shuffleVisitsEveryTrack() throws Exception {
		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		send(service.getPlayAction(), 1);
		Set<Integer> visited = new HashSet<Integer>();
		visited.add(playlist.getCurrentIndex());
		// Starting on 1, two moves must reach 0 and 2 as well, so shuffle may not repeat a track
		// before all three have played.
		for (int i = 0; i < 2; i++) {
			send(service.getNextAction(), Integer.MIN_VALUE);
			visited.add(playlist.getCurrentIndex());
		}
		assertEquals(Set.of(0, 1, 2), visited);
	}

	@Test
	public void aBadIndexOrAFailingSourceEndsInErrorAndStopped() throws Exception {
		send(service.getPlayAction(), 7);
		assertEquals("Could not get the selected track.",
				Host.broadcasts("broadcast.ERROR").get(0).getStringExtra(EXTRA + "ERROR_MESSAGE"));
		assertEquals(List.of("Stopped"), states());

		// Makes setting FILES[2] as the player's source throw, and the error message names the
		// track by its title, "Three".
		ShadowMediaPlayer.addException(DataSource.toDataSource(FILES[2]), new IOException("unreachable"));
		send(service.getPlayAction(), 2);
		assertEquals("Unable to play Three.",
				Host.broadcasts("broadcast.ERROR").get(0).getStringExtra(EXTRA + "ERROR_MESSAGE"));
		assertEquals(List.of("Stopped"), states());
	}
}
