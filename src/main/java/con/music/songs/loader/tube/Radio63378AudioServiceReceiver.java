/*
 * Updates the station screen when the audio service broadcasts a state change, a new position, new
 * now-playing text or an error. Each broadcast is ignored unless the service currently holds this
 * station's playlist. A state change sets the title, the play and pause buttons, the timer
 * blinking and the seek bar, then redraws the list. A position broadcast moves the seek bar and
 * the time text, and an error replaces the title with its message.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

        public class Radio63378AudioServiceReceiver extends BroadcastReceiver {
    final Radio63378 radio;

    public Radio63378AudioServiceReceiver(Radio63378 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (radio.isPlayingThisPlaylist()) {
            if ("con.music.songs.loader.tube.broadcast.STATE_CHANGED".equals(action)) {
                // The state extra must hold a PlayerState name: valueOf throws
                // NullPointerException when the extra is missing and IllegalArgumentException for
                // an unknown name.
                String state = intent.getStringExtra("con.music.songs.loader.tube.extra.STATE");
                intent.getIntExtra("con.music.songs.loader.tube.extra.PLAYER_TYPE", 0);
                switch (PlayerState.valueOf(state)) {
                    // A track is starting: its title is shown, the pause button appears at once,
                    // and the seek bar and time reset to zero.
                    case Preparing: {
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        Radio63378.startTimer(radio);
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    }
                    // After a stop the title is cleared unless it already reads no_track, so that
                    // message stays visible.
                    case Stopped: {
                        Radio63378.resetSeekBar(radio);
                        radio.updatePlayPauseButtons(false);
                        Radio63378.startTimer(radio);
                        // Clear the status unless it already shows that there is no track.
                        if (radio.statusText != null &&
                            !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        Radio63378.startTimer(radio);
                        break;
                    }
                    // A pause shows the play button and starts the time blinking.
                    case Paused: {
                        radio.updatePlayPauseButtons(false);
                        Radio63378.stopTimer(radio);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("con.music.songs.loader.tube.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar only the time text follows the position; the extra defaults
                // to 0.
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra("con.music.songs.loader.tube.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormat.format(position));
                } else {
                    int position = intent.getIntExtra("con.music.songs.loader.tube.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormat.format(position));
                }
            } else if ("con.music.songs.loader.tube.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("con.music.songs.loader.tube.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. While the player is stopped, any other text is
                // replaced by an empty title, unless the title already reads no_track.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = radio.getString(R.string.no_track);
                } else if (radio.audioService != null &&
                        radio.audioService.getState() == PlayerState.Stopped &&
                        radio.statusText != null &&
                        !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                radio.setTrackTitle(nowPlaying);
            } else if ("con.music.songs.loader.tube.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes.
            } else if ("con.music.songs.loader.tube.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("con.music.songs.loader.tube.extra.ERROR_MESSAGE");
                if (error != null) {
                    radio.setTrackTitle(error);
                }
            }
        }
    }
}
