/*
 * Checks the app's background tasks and ringtone service against the local radio server, under
 * Robolectric. ExtractTask reads stream statistics, FileInfoLoader and MetadataExtractTask read
 * tags, and SetRingtoneService is driven through intents. The tasks report through results::add
 * into the shared results list, and Host.settleTasks has to run before a report is read from it.
 */
package con.music.songs.loader.tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

	/**
	 * Stream 1 of station 63378 and that station's show file, at the RadioServer's default port
	 * 8765.
	 */
	private static final String STREAM = "http://localhost:8765/streams/63378-1";
	private static final String SHOW = "http://localhost:8765/files/63378-show.mp3";
	private final Host host = new Host();
	private final List<Object> results = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/**
	 * Clears results first so that index 0 is this task's report; get(0) throws if nothing has
	 * been reported once the tasks settle.
	 */
	private StreamStats stats(String stream) throws Exception {
		results.clear();
		new ExtractTask(results::add).execute(stream);
		Host.settleTasks();
		return (StreamStats) results.get(0);
	}

	/**
	 * Takes the oldest report off results after settling, so reports are read in the order they
	 * were added.
	 */
	private TrackMetadata tags(Object task) throws Exception {
		Host.settleTasks();
		return (TrackMetadata) results.remove(0);
	}

	@Test
	public void liveStreamStatisticsComeFromTheServer() throws Exception {
		// This open connection counts as a listener. read blocks until frame bytes arrive, and the
		// server writes them only after join, so the statistics include this connection.
		try (InputStream listener = new URL(STREAM).openStream()) {
			listener.read(new byte[417]);
			StreamStats up = stats(STREAM);
			assertEquals(1, up.getStatus());
			assertTrue(up.getCurrentListeners() >= 1 && up.getUniqueListeners() >= 1);
			assertTrue(up.getPeakListeners() >= up.getCurrentListeners());
			// 32 and 128 are RadioServer's MAX_LISTENERS and BITRATE, and the songs of stream k
			// are named "Channel k ...".
			assertEquals(32, up.getMaxListeners());
			assertEquals(128, up.getBitrate());
			assertTrue(up.getSongTitle().startsWith("Channel 1 "));
		}

		// Off the air, the server's statistics give status 0 and an empty title; the finally block
		// puts the stream back even if an assertion fails.
		Host.radioServer().setOnAir("63378-2", false);
		try {
			StreamStats down = stats("http://localhost:8765/streams/63378-2");
			assertEquals(0, down.getStatus());
			assertEquals("", down.getSongTitle());
		} finally {
			Host.radioServer().setOnAir("63378-2", true);
		}

		// Port 1 is not the server's port, so the task must return the StreamStats.empty()
		// instance itself; assertSame compares identity.
		assertSame(StreamStats.empty(), stats("http://localhost:1/streams/63378-1"));
	}

	@Test
	public void tagsComeFromAFileAndFromAnAsset() throws Exception {
		TrackMetadata file = tags(new FileInfoLoader(results::add).execute(SHOW));
		assertEquals("Radio 63378", file.getArtist());
		assertEquals("Weekly shows", file.getAlbum());
		assertEquals("2026", file.getYear());

		TrackMetadata asset = tags(new MetadataExtractTask(results::add).execute(Host.app().getAssets().openFd("Radio63379/jingle.mp3")));
		assertEquals("Radio 63379", asset.getArtist());
		assertEquals("Jingles", asset.getAlbum());
	}

	private Intent setRingtone(AudioItem item, int type) throws Exception {
		Intent intent = new Intent(Host.app(), SetRingtoneService.class);
		intent.putExtra(SetRingtoneService.AUDIO_ITEM, item);
		intent.putExtra(SetRingtoneService.AUDIO_FOLDER, "Radio63378");
		intent.putExtra(SetRingtoneService.RINGTONE_TYPE, type);
		Host.app().startService(intent);
		host.runStartedServices();
		// RINGTONE_SET broadcasts come first and ERROR broadcasts are appended after them, so any
		// ERROR takes the last place. With no broadcast at all, get throws.
		List<Intent> sent = Host.broadcasts("SetRingtoneService.RINGTONE_SET");
		sent.addAll(Host.broadcasts("SetRingtoneService.ERROR"));
		return sent.get(sent.size() - 1);
	}

	@Test
	public void aTrackBecomesEachKindOfRingtoneButAStreamCannot() throws Exception {
		AudioItem jingle = new AudioItem("jingle.mp3", "Station jingle", "", TrackType.ASSET, "", "", "");
		AudioItem show = new AudioItem(SHOW, "The weekly show", "", TrackType.FILE, "", "", "");
		Object[][] cases = {{jingle, RingtoneManager.TYPE_RINGTONE}, {show, RingtoneManager.TYPE_NOTIFICATION},
				{jingle, RingtoneManager.TYPE_ALARM}};
		for (Object[] ringtone : cases) {
			int type = (Integer) ringtone[1];
			assertTrue(setRingtone((AudioItem) ringtone[0], type).getAction().endsWith("RINGTONE_SET"));
			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(Host.app(), type);
			assertNotNull(uri);
		}

		AudioItem stream = new AudioItem(STREAM, "Live", "", TrackType.STREAM, "", "", "");
		assertTrue(setRingtone(stream, RingtoneManager.TYPE_RINGTONE).getAction().endsWith("ERROR"));
	}
}
