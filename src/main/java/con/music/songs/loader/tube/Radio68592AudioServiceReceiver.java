/*
 * Turns AudioService broadcasts into updates of a Radio68592 screen. State changes set the title,
 * play/pause buttons, seek bar, time text and paused blink. Position changes move the seek bar and
 * the time, while text and error broadcasts rewrite the title. Every broadcast is ignored unless
 * the service is playing the activity's own playlist. The activity registers this receiver for
 * five actions in onStart and unregisters it in onStop.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio68592AudioServiceReceiver extends BroadcastReceiver {
	final Radio68592 activity;
	public Radio68592AudioServiceReceiver(Radio68592 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked first, so broadcasts about any other playlist change nothing on this screen.
        if (activity.isPlayingPlaylist()) {
            if ("con.music.songs.loader.tube.broadcast.STATE_CHANGED".equals(action)) {
                String phase = intent.getStringExtra("con.music.songs.loader.tube.extra.STATE");
                intent.getIntExtra(
                		"con.music.songs.loader.tube.extra.PLAYER_TYPE",
                		0);
                // valueOf throws when the STATE extra is missing or names no PlayerState.
                PlayerState state = PlayerState.valueOf(phase);
                switch (state) {
	                // Preparing already shows Pause and resets the position to 0:00, with the time
	                // text steadily visible.
	                case Preparing:
	                		if (activity.audioService != null) {
	                			activity.setTrackTitle(activity.audioService.getNowPlayingText());
	                		}
	                    	// is playing
	                    	activity.updatePlayPauseButtons(true);
	                		if (activity.positionTimer != null && activity.timeCurrentView != null) {
	                			activity.positionTimer.stopBlinking();
		                    	activity.timeCurrentView.setVisibility(View.VISIBLE);
	                		}
	                    	if (activity.seekBar != null) {
	                    		activity.seekBar.setProgress(0);
	                    	}
	                    	activity.setTimeText("0:00");
	                    	break;
	                    	
	                    // Stopped resets the position and buttons, and clears the title unless it
	                    // already shows the no_track placeholder.
	                    case Stopped:
	                		if (activity.seekBar == null) {
	                    		activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
	                    	}
	                    	if (activity.seekBar != null) {
	                    		activity.seekBar.setProgress(0);
	                    	}
	                    	activity.setTimeText("0:00");
	                    	// is stopped
	                    	activity.updatePlayPauseButtons(false);
	                		if (activity.positionTimer != null && activity.timeCurrentView != null) {
	                			activity.positionTimer.stopBlinking();
		                    	activity.timeCurrentView.setVisibility(View.VISIBLE);
	                		}
	                		if (activity.statusText != null 
	                		&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
	                			activity.setTrackTitle("");
	                		}
	                    	break;
	                    	
	                    case Playing:
	                    	activity.refreshPlaybackUi();
	                    	// is playing
	                    	activity.updatePlayPauseButtons(true);
	                		if (activity.positionTimer != null && activity.timeCurrentView != null) {
	                			activity.positionTimer.stopBlinking();
		                    	activity.timeCurrentView.setVisibility(View.VISIBLE);
	                		}
	                    	break;
	                    	
	                    // Paused only swaps the buttons and starts the blink; the time text keeps
	                    // its value.
	                    case Paused:
                        	// is not playing
                            activity.updatePlayPauseButtons(false);
	                		if (activity.positionTimer != null) {
	                			activity.positionTimer.startBlinking();
	                		}
	                		break;

	                    default:
	                    	break;
                }
                // The rows are redrawn after every state change, so the list reflects the new
                // state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                	adapter.notifyDataSetChanged();
                }
            } else if ("con.music.songs.loader.tube.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar moves only when it is already cached; the time text updates either
                // way.
                if (activity.seekBar != null) {
                	int seekPosition = intent.getIntExtra("con.music.songs.loader.tube.extra.SEEK_POSITION", 0);
            		activity.seekBar.setProgress(seekPosition);
                	activity.setTimeText(
        				TimeFormat.format(
    						seekPosition
    						));
                } else {
                	int seekPosition = intent.getIntExtra("con.music.songs.loader.tube.extra.SEEK_POSITION", 0);
                    activity.setTimeText(
        				TimeFormat.format(
    						seekPosition
    						));
                }
            } else if ("con.music.songs.loader.tube.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = 
                	intent.getStringExtra("con.music.songs.loader.tube.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track placeholder. While the service is stopped, any
                // other text is replaced by an empty title, unless the title already shows the
                // placeholder.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                	nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null 
		        && activity.audioService.getState() == PlayerState.Stopped
                && activity.statusText != null
		        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
            		nowPlayingText = "";
            	}
                activity.setTrackTitle(nowPlayingText);
			} else if ("con.music.songs.loader.tube.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("con.music.songs.loader.tube.broadcast.ERROR".equals(action)) {
            	// An error without a message leaves the title unchanged.
            	String errorMessage = intent.getStringExtra("con.music.songs.loader.tube.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
    				activity.setTrackTitle(errorMessage);
                }
            }
        }
	}
}
