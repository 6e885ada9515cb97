/*
 * Opens a station from the home screen, leaves it and comes back, then asks FallbackManager for
 * its next network on the station's window. The test passes only if the window's view count is
 * unchanged, meaning nothing was added, and the AudioService is still Playing.
 */
package con.music.songs.loader.tube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FallbackTest {

	private final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/**
	 * Counts the view plus every descendant, so a view added anywhere in the window raises the
	 * total.
	 */
	private static int views(View view) {
		int count = 1;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				count += views(((ViewGroup) view).getChildAt(i));
			}
		}
		return count;
	}

	@Test
	public void leavingAStationAndComingBackShowsNoAd() throws Exception {
		HomeActivity home = host.openHome();
		host.tapRow(home.getListView(), 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		ActivityController<Radio63378> station = Robolectric.buildActivity(Radio63378.class, open).setup();
		host.settle();
		View screen = station.get().getWindow().getDecorView();
		int before = views(screen);

		station.pause().stop();
		host.settle();
		station.restart().start().resume();
		host.settle();
		// Called on the restarted activity with the same decor view that was counted before.
		new FallbackManager().getNextFallbackNetwork(station.get(), screen);
		assertEquals(before, views(screen));
		assertEquals(PlayerState.Playing, host.service(AudioService.class).getState());
	}
}
