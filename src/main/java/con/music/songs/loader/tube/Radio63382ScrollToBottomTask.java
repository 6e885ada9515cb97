package con.music.songs.loader.tube;

import android.widget.ScrollView;

/**
 * Scroll the media information window to a saved Y location.
 */
final class Radio63382ScrollToBottomTask implements Runnable
{
	private final Radio63382 radio;
	private final ScrollView view;

	Radio63382ScrollToBottomTask( Radio63382 radio, ScrollView view )
	{
		this.radio = radio;
		this.view = view;
	}

	@Override
	public final void run()
	{
		// Restores only the saved vertical offset. The horizontal position is always reset to 0
		// here.
		this.view.scrollTo( 0, radio.trackInfoScrollY );
	}
}
