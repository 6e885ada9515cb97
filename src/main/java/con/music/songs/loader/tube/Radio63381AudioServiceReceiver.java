/*
 * Mirrors the audio service's broadcasts onto the activity's controls, and only while the service
 * plays this activity's playlist; others are ignored. State changes set the play and pause
 * buttons, time view and title, then redraw the list. Position updates move the seek bar and time.
 * Now-playing text and error messages set the title.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio63381AudioServiceReceiver extends BroadcastReceiver {
   final Radio63381 activity;

   public Radio63381AudioServiceReceiver(Radio63381 radio) {
      this.activity = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Checked on every broadcast, so another station's events never touch this screen.
      if (this.activity.isPlayingThisPlaylist()) {
         if ("con.music.songs.loader.tube.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("con.music.songs.loader.tube.extra.STATE");
            intent.getIntExtra("con.music.songs.loader.tube.extra.PLAYER_TYPE", 0);
            // valueOf throws on a missing or unknown state name, as Enum.valueOf does.
            switch (PlayerState.valueOf(state)) {
            case Preparing:
               if (this.activity.audioService != null) {
                  this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
               }

               this.activity.updatePlayButtons(true);
               this.activity.showTimeView();
               if (this.activity.seekBar != null) {
                  this.activity.seekBar.setProgress(0);
               }

               this.activity.setTimeText("0:00");
               break;
            case Stopped:
               this.activity.resetSeekBar();
               this.activity.updatePlayButtons(false);
               this.activity.showTimeView();
               if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  this.activity.setTrackTitle("");
               }
               break;
            case Playing:
               this.activity.refreshNowPlaying();
               this.activity.updatePlayButtons(true);
               this.activity.showTimeView();
               break;
            case Paused:
               this.activity.updatePlayButtons(false);
               this.activity.stopProgressIndicator();
               break;
            default:
               break;
            }

            // Runs after every state change so the rows can show the new playing state.
            BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (listAdapter != null) {
               listAdapter.notifyDataSetChanged();
            }
         } else if ("con.music.songs.loader.tube.broadcast.POSITION_CHANGED".equals(action)) {
            if (this.activity.seekBar != null) {
               int position = intent.getIntExtra("con.music.songs.loader.tube.extra.SEEK_POSITION", 0);
               this.activity.seekBar.setProgress(position);
               this.activity.setTimeText(TimeFormat.format(position));
            } else {
               int position = intent.getIntExtra("con.music.songs.loader.tube.extra.SEEK_POSITION", 0);
               this.activity.setTimeText(TimeFormat.format(position));
            }
         } else if ("con.music.songs.loader.tube.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlaying = intent.getStringExtra("con.music.songs.loader.tube.extra.NOW_PLAYING_TEXT");
            if (nowPlaying != null && nowPlaying.length() != 0) {
               // While stopped, new now-playing text blanks the title unless it currently reads
               // no_track; empty text shows no_track instead.
               if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  nowPlaying = "";
               }
            } else {
               nowPlaying = this.activity.getString(R.string.no_track);
            }

            this.activity.setTrackTitle(nowPlaying);
         } else if (!"con.music.songs.loader.tube.broadcast.TRACK_CHANGED".equals(action) && "con.music.songs.loader.tube.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("con.music.songs.loader.tube.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
               this.activity.setTrackTitle(errorMessage);
            }
         }
      }
   }
}
