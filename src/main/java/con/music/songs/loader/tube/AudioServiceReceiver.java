/*
 * Mirrors audio service broadcasts onto the activity's playback controls, but only while the
 * service holds the activity's own playlist, as isPlaylistActive decides. Each intent is matched
 * by its action string. State changes reset or keep the seek bar, time text, play/pause buttons
 * and blinking timer. Position updates move the seek bar and elapsed time, and now-playing text
 * and error messages become the track title. The receiver writes straight into the activity's
 * package-visible fields, and the activity registers it in onStart and unregisters it in onStop.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver
		extends BroadcastReceiver {
	final Radio63380 radio;
	
	public AudioServiceReceiver(Radio63380 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int position;
		String s, nowPlaying;
		PlayerState state;
		BaseAdapter adapter;
		
		s = intent.getAction();
		// Broadcasts that arrive while the service plays some other playlist are dropped, so
		// another list's playback never drives these controls.
		if (radio.isPlaylistActive()) {
			if ("con.music.songs.loader.tube.broadcast.STATE_CHANGED".equals(s)) {
				// Enum.valueOf throws IllegalArgumentException if the STATE extra is not a
				// PlayerState name, and NullPointerException if the extra is missing.
				state = PlayerState.valueOf(intent.getStringExtra("con.music.songs.loader.tube.extra.STATE"));
				intent.getIntExtra("con.music.songs.loader.tube.extra.PLAYER_TYPE", 0);
				switch (state) {
				case Stopped:
					// The seek bar is looked up again here because the activity sets its reference
					// to null in onStop.
					if (radio.seekBar == null) {
						radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					radio.updatePlayPause(false);
					if ((radio.positionTimer != null) && (radio.timeCurrent != null)) {
						radio.positionTimer.stopBlinking();
						radio.timeCurrent.setVisibility(View.VISIBLE);
					}
					// The title is blanked only when a real title is showing; a null status or the
					// no-track string is left as it is.
					if ((radio.statusText == null) || radio.statusText.equals(radio.getString(R.string.no_track))) {
						break;
					}
					radio.setTrackTitle("");
					break;
				case Preparing:
					// While preparing, the title is taken from the service and progress is reset
					// to 0:00 before playback begins.
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPause(true);
					if ((radio.positionTimer != null) && (radio.timeCurrent != null)) {
						radio.positionTimer.stopBlinking();
						radio.timeCurrent.setVisibility(View.VISIBLE);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				case Playing:
					radio.refreshPlayback();
					radio.updatePlayPause(true);
					if ((radio.positionTimer != null) && (radio.timeCurrent != null)) {
						radio.positionTimer.stopBlinking();
						radio.timeCurrent.setVisibility(View.VISIBLE);
					}
					break;
				// Paused keeps the seek bar and time where they are, and only switches the elapsed
				// time to blinking.
				case Paused:
					radio.updatePlayPause(false);
					if (radio.positionTimer != null) {
						radio.positionTimer.startBlinking();
					}
					break;
				}
				// Every state change redraws the list so its rows can reflect the new player
				// state.
				adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("con.music.songs.loader.tube.broadcast.POSITION_CHANGED".equals(s)) {
				position = intent.getIntExtra("con.music.songs.loader.tube.extra.SEEK_POSITION", 0);
				// A missing position extra defaults to 0, which shows as the start of the track;
				// the time text is updated even when no seek bar has been found.
				if (radio.seekBar != null) {
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormat.format(position));
				}
				else {
					position = intent.getIntExtra("con.music.songs.loader.tube.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormat.format(position));
				}
			}
			else if ("con.music.songs.loader.tube.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s)) {
				nowPlaying = intent
						.getStringExtra("con.music.songs.loader.tube.extra.NOW_PLAYING_TEXT");
				// Empty or absent text becomes the no-track string. Non-empty text is replaced by
				// "" when the service is stopped and a real title is still showing, which matches
				// the title clearing in the Stopped case.
				if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
					nowPlaying = radio.getString(R.string.no_track);
				}
				else if ((radio.audioService != null) && (radio.audioService.getState() == PlayerState.Stopped)
						&& (radio.statusText != null) && ! radio.statusText.equals(radio.getString(R.string.no_track))) {
					nowPlaying = "";
				}
				radio.setTrackTitle(nowPlaying);
			}
			else if ("con.music.songs.loader.tube.broadcast.TRACK_CHANGED".equals(s)) {
			}
			else if ("con.music.songs.loader.tube.broadcast.ERROR".equals(s)) {
				nowPlaying = intent.getStringExtra("con.music.songs.loader.tube.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the current title unchanged.
				if (nowPlaying != null) {
					radio.setTrackTitle(nowPlaying);
				}
			}
		}
	}
}
