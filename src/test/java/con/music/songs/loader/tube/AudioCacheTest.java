/*
 * Runs AudioCacheService under Robolectric against the local radio server on port 8765. Host keeps
 * one service instance, so a test can call the cache directly and also send it intents, which
 * host.runStartedServices() delivers in order. Results are read from the broadcasts sent and from
 * the cache's per-URI state. The tests cover switching a station's index file, a download that is
 * then found in the cache and deleted, cancelling a download in progress, and downloads that fail
 * or never start.
 */
package con.music.songs.loader.tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {

	/**
	 * Prefix of every intent extra key, as in EXTRA + "FROM_URI".
	 */
	private static final String EXTRA = "con.music.songs.loader.tube.extra.";
	private static final String SHOW = "http://localhost:8765/files/63378-show.mp3";
	private final Host host = new Host();
	private AudioCacheService cache;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// The same instance receives the delivered intents, so direct calls and intents act on one
		// shared cache.
		cache = host.service(AudioCacheService.class);
	}

	/**
	 * The intent that a station sends when it is not bound to the cache.
	 */
	private static Intent intent(String action, String uri) {
		// For example, intent("DELETE", SHOW) gives the action ending in AudioCache.action.DELETE
		// with SHOW under the FROM_URI extra.
		Intent intent = new Intent("con.music.songs.loader.tube.AudioCache.action." + action, null, Host.app(), AudioCacheService.class);
		return intent.putExtra(EXTRA + "FROM_URI", uri);
	}

	private static Intent last(String broadcast) {
		List<Intent> sent = Host.broadcasts(broadcast);
		// Returns null when no such broadcast was sent, which is why the tests check last(...) !=
		// null to prove that one was sent.
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}

	@Test
	public void indexesLoadAndSaveAcrossStations() throws Exception {
		// Each index load is confirmed by a LOADED broadcast that carries the index's file name.
		cache.requestLoad("Radio63378_cache.dat");
		host.runStartedServices();
		assertEquals("Radio63378_cache.dat", last("AudioCache.broadcast.LOADED").getStringExtra(EXTRA + "FILENAME"));
		cache.setState(SHOW, CacheState.QUEUED);

		// Another station's index: the current one is saved first.
		cache.requestLoad("Radio63379_cache.dat");
		host.runStartedServices();
		assertEquals("Radio63378_cache.dat", last("AudioCache.broadcast.SAVED").getStringExtra(EXTRA + "FILENAME"));
		assertEquals("Radio63379_cache.dat", last("AudioCache.broadcast.LOADED").getStringExtra(EXTRA + "FILENAME"));
		// The other station's index has no entry for SHOW, so the queued state did not carry over.
		assertFalse(cache.contains(SHOW));

		// Reloading the first index brings back the QUEUED state, which proves the SAVED step
		// wrote it.
		cache.requestLoad("Radio63378_cache.dat");
		host.runStartedServices();
		assertEquals(CacheState.QUEUED, cache.getState(SHOW));
	}

	@Test
	public void aDownloadFillsTheCacheOnceAndIsDeletedAgain() throws Exception {
		Host.app().startService(intent("DOWNLOAD", SHOW));
		host.runStartedServices();
		assertEquals(CacheState.DOWNLOADED, cache.getState(SHOW));
		File file = new File(cache.getPath(SHOW));
		// The product works out to 79,358 bytes, the whole file.
		assertEquals(5 * 38 * 417 + 128, file.length());
		// The last progress broadcast equals the file length, so progress is reported up to the
		// final byte.
		assertEquals(file.length(), last("FileDownloader.broadcast.PROGRESS").getLongExtra(EXTRA + "PROGRESS_BYTES", 0));
		assertEquals(file.getPath(), last("AudioCache.broadcast.DOWNLOADED").getStringExtra(EXTRA + "TO_PATH"));

		shadowOf(Host.app()).clearBroadcastIntents();
		Host.app().startService(intent("DOWNLOAD", SHOW));
		// Only the DOWNLOAD intent itself was started. No downloader service followed it, because
		// the cache answered ALREADY_IN_CACHE and moved the entry to READY.
		List<Intent> started = host.runStartedServices();
		assertEquals(1, started.size());
		assertTrue(last("AudioCache.broadcast.ALREADY_IN_CACHE") != null);
		assertEquals(CacheState.READY, cache.getState(SHOW));

		// A station resets the saved progress of a track through its bound service.
		cache.setProgress(SHOW, 0);
		assertEquals(SHOW, last("AudioCache.broadcast.STATUS_CHANGE").getStringExtra(EXTRA + "FILE"));

		Host.app().startService(intent("DELETE", SHOW));
		host.runStartedServices();
		// The delete finishes only after the background AsyncTasks and their main-thread results
		// have run.
		Host.settleTasks();
		assertFalse(file.exists());
		assertEquals(SHOW, last("AudioCache.broadcast.DELETED").getStringExtra(EXTRA + "FROM_URI"));
		// The entry is still there after the delete, but it is no longer downloaded.
		assertFalse(cache.get(SHOW).isDownloaded());
	}

	@Test
	public void aDownloadInProgressIsCancelled() throws Exception {
		String stream = "http://localhost:8765/streams/63378-1";
		cache.download(stream, false, false);
		FileDownloader downloader = host.service(FileDownloader.class);
		// The endless transfer runs on the downloader's worker while the cache is told of it.
		downloader.onStartCommand(shadowOf(Host.app()).getNextStartedService(), 0, 1);
		// Polls for up to 200 × 25 ms, which is 5 seconds, idling the main looper each time so the
		// downloader's reports reach the cache.
		for (int i = 0; i < 200 && cache.getState(stream) != CacheState.DOWNLOADING; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(CacheState.DOWNLOADING, cache.getState(stream));

		cache.cancelDownload(stream);
		host.runStartedServices();
		assertEquals(CacheState.CANCELLED, cache.getState(stream));
		// Cancelling also removes the partial file at the download path.
		assertFalse(new File(cache.getDownloadPath(stream)).exists());
	}

	@Test
	public void failedDownloadsEndInError() throws Exception {
		// A path the server lacks, a stream's stats page, and a port other than the server's.
		String[] failing = {"http://localhost:8765/files/nothing-here.mp3", "http://localhost:8765/streams/63378-1/7.html",
				"http://localhost:1/files/63378-show.mp3"};
		for (String uri : failing) {
			// Broadcasts are cleared for each URI, so last("ERROR") can only come from the current
			// one.
			shadowOf(Host.app()).clearBroadcastIntents();
			Host.app().startService(intent("DOWNLOAD", uri));
			host.runStartedServices();
			assertEquals(uri, CacheState.ERROR, cache.getState(uri));
			assertTrue(uri, last("AudioCache.broadcast.ERROR") != null);
			assertFalse(new File(cache.getDownloadPath(uri)).exists());
		}

		ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, download() returns false, starts no service and leaves the state
		// at NONE.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(cache.download(SHOW, false, false));
		assertNull(shadowOf(Host.app()).getNextStartedService());
		assertEquals(CacheState.NONE, cache.getState(SHOW));
	}
}
