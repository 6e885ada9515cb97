/*
 * Turns audio service broadcasts into UI updates on the activity it was built with, ignoring every
 * broadcast unless the service holds the activity's playlist. State changes set the title,
 * play/pause buttons, seek bar and blink, then redraw the list; position, now-playing text and
 * error broadcasts update the time or title.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives broadcast messages from the audio service.
 */
public class Radio63379AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Registered in the activity's onStart and unregistered in onStop.
     */
    final Radio63379 activity;	
    
	public Radio63379AudioServiceReceiver(Radio63379 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action the Intent specified that was broadcast.
		String action = intent.getAction();
		
		// Only act on intents while the service plays our playlist.
		Radio63379 activity = this.activity;
		// isCurrentPlaylistPlaying returns false with no bound service, so broadcasts arriving
		// before the connection are ignored.
		if (activity.isCurrentPlaylistPlaying()) {
	        if ("con.music.songs.loader.tube.broadcast.STATE_CHANGED".equals(action)) {
		        String state = intent.getStringExtra("con.music.songs.loader.tube.extra.STATE");
		        intent.getIntExtra("con.music.songs.loader.tube.extra.PLAYER_TYPE", 0);
	        	
	        	// Enum valueOf throws when the STATE extra is missing or isn't a PlayerState name.
	        	switch (PlayerState.valueOf(state)) {
		        case Preparing:
		        	if (activity.audioService != null)
		        	    activity.setTrackTitle(activity.audioService.getNowPlayingText());
	        		activity.updatePlayPauseButtons(true);
	                activity.stopBlinking();
	    			if (activity.seekBar != null)
	                	activity.seekBar.setProgress(0);
		        	activity.setTimeText("0:00");
		   			break;
	        	
		        case Stopped:
	                activity.resetProgress();
	                activity.updatePlayPauseButtons(false);
	                activity.stopBlinking();
					
					// On stop the title is cleared, unless it already shows the no-track string.
					if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track))))
		   	        	activity.setTrackTitle("");
		   			break;
		   			
		        case Playing:
					activity.refreshNowPlaying();
	        		activity.updatePlayPauseButtons(true);
	                activity.stopBlinking();
		   			break;
		   			
		        case Paused:
	                activity.updatePlayPauseButtons(false);
	                activity.startBlinking();
		   			break;
		   			
		        default:
		        	break;
	        	}

	        	// The list is redrawn after any state change so row indicators follow the player.
	        	BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
	        }
        	else if ("con.music.songs.loader.tube.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
			        int position = intent.getIntExtra("con.music.songs.loader.tube.extra.SEEK_POSITION", 0);
			        activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormat.format(position));
				} else {
					int position = intent.getIntExtra("con.music.songs.loader.tube.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormat.format(position));
				}
	        }
			else if ("con.music.songs.loader.tube.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("con.music.songs.loader.tube.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no-track string; non-empty text is blanked while the
				// service is stopped, unless the title already shows no-track.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
					nowPlayingText = activity.getString(R.string.no_track);
				else {
					// Clear the text while the service is stopped.
					if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped))
						if ((activity.statusText != null))
							if (!activity.statusText.equals(activity.getString(R.string.no_track)))
								nowPlayingText = "";
				}
			    activity.setTrackTitle(nowPlayingText);
	        }
			else if ("con.music.songs.loader.tube.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("con.music.songs.loader.tube.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("con.music.songs.loader.tube.extra.ERROR_MESSAGE");
				if (message != null) {
					// Report the error to the user.
					activity.setTrackTitle(message);
				}
			}
	    }
	}
};
