/*
 * Runs one Robolectric test per station. Before each test the static Host.setUp runs; the test
 * then builds a StationDriver over this test's Host and a station name and calls everyFeature. The
 * seven tests differ only in the name they pass.
 */
package con.music.songs.loader.tube;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every feature of each station, through the station as the home screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {

	/**
	 * JUnit 4 makes a new instance of the class for every test method, so each test gets its own
	 * Host.
	 */
	private final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void radio63379() throws Exception {
		new StationDriver(host, "Radio63379").everyFeature();
	}

	@Test
	public void radio63380() throws Exception {
		new StationDriver(host, "Radio63380").everyFeature();
	}

	@Test
	public void radio63381() throws Exception {
		new StationDriver(host, "Radio63381").everyFeature();
	}

	@Test
	public void radio63382() throws Exception {
		new StationDriver(host, "Radio63382").everyFeature();
	}

	@Test
	public void radio68226() throws Exception {
		new StationDriver(host, "Radio68226").everyFeature();
	}

	@Test
	public void radio68227() throws Exception {
		new StationDriver(host, "Radio68227").everyFeature();
	}

	@Test
	public void radio68592() throws Exception {
		new StationDriver(host, "Radio68592").everyFeature();
	}
}
