package con.music.songs.loader.tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio63378Test {

	private final Host host = new Host();
	private Radio63378 radio;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		radio = (Radio63378) host.openStation(host.openHome(), "Radio63378");
	}

	@Test
	public void opensAndListsItsTracks() throws Exception {
		ListView list = radio.getListView();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Radio 63378 channel 2", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
	}
}
