/*
 * Updates the radio activity's controls from AudioService broadcasts. Every broadcast is ignored
 * unless the service plays the activity's playlist. State changes switch the buttons, blinking,
 * seek bar and time, position changes move the seek bar and time, text changes set the title, and
 * errors replace the title.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio63382AudioServiceReceiver extends BroadcastReceiver {
	final Radio63382 activity;

	/**
	 * Constructor for passing in the main activity.
	 *
	 * @param activity the activity to update
	 */
	public Radio63382AudioServiceReceiver(Radio63382 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingThisPlaylist()) {
			if ("con.music.songs.loader.tube.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("con.music.songs.loader.tube.extra.STATE");
				intent.getIntExtra("con.music.songs.loader.tube.extra.PLAYER_TYPE", 0);
				// valueOf throws when the STATE extra is missing or names no PlayerState.
				switch (PlayerState.valueOf(stateName)) {
				case Playing: {
					activity.updateNowPlaying();
					activity.updatePlayButtons(true);
					if (activity.positionTimer != null && activity.timeCurrentView != null) {
						activity.positionTimer.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				}
				case Paused: {
					// On pause, the play button returns and the time display starts blinking.
					activity.updatePlayButtons(false);
					if (activity.positionTimer != null) {
						activity.positionTimer.startBlinking();
					}
					break;
				}
				case Stopped: {
					// On stop, the seek bar is looked up if needed and reset, and the time is set
					// to "0:00". The title is blanked unless it already shows the "no track" text.
					if (activity.progressSeekBar == null) {
						activity.progressSeekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.progressSeekBar != null) {
						activity.progressSeekBar.setProgress(0);
					}
				}
					activity.setTimeText("0:00");
					activity.updatePlayButtons(false);
					if (activity.positionTimer != null && activity.timeCurrentView != null) {
						activity.positionTimer.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				// While preparing, the title shows the service's now-playing text, and the seek
				// bar and time are reset to zero.
				case Preparing: {
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayButtons(true);
					if (activity.positionTimer != null && activity.timeCurrentView != null) {
						activity.positionTimer.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.progressSeekBar != null) {
						activity.progressSeekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				}
				default:
					break;
				}
				// After any state change the list is redrawn, so each row can reflect the new
				// player state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("con.music.songs.loader.tube.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.progressSeekBar != null) {
					// Without a seek bar, only the time text follows the position.
					int seekPosition = intent.getIntExtra("con.music.songs.loader.tube.extra.SEEK_POSITION", 0);
					activity.progressSeekBar.setProgress(seekPosition);
					activity.setTimeText(TimeFormat.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("con.music.songs.loader.tube.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormat.format(seekPosition));
				}
			} else if ("con.music.songs.loader.tube.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String msg = intent.getStringExtra("con.music.songs.loader.tube.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the "no track" string. While the service is stopped, any
				// other text is blanked, unless the title already reads "no track".
				if (msg == null || msg.length() == 0) {
					msg = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null
							&& activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						msg = "";
					}
				}
				activity.setTrackTitle(msg);
			} else if ("con.music.songs.loader.tube.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("con.music.songs.loader.tube.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("con.music.songs.loader.tube.extra.ERROR_MESSAGE");
				// An error replaces the title only when a message is supplied.
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}
}
