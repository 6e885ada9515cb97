package con.music.songs.loader.tube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start command (see the README): opens the home screen under Robolectric, then, when asked,
 * a station (-Dstation=Radio63378) and a tap on one of its rows (-Drow=1), and writes a PNG of
 * each screen into target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Host.setUp();
		Host host = new Host();
		HomeActivity home = host.openHome();
		System.out.println("Screen: " + Host.screenshot(home.getWindow().getDecorView(), "home"));
		String station = System.getProperty("station");
		if (station != null && station.length() > 0) {
			Activity radio = host.openStation(home, station);
			System.out.println("Screen: " + Host.screenshot(radio.getWindow().getDecorView(), station));
			String row = System.getProperty("row");
			if (row != null && row.length() > 0) {
				host.tapRow((ListView) radio.findViewById(android.R.id.list), Integer.parseInt(row));
				// Three seconds of playing.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
				System.out.println("Screen: " + Host.screenshot(radio.getWindow().getDecorView(), station + "-row" + row));
			}
		}
	}
}
