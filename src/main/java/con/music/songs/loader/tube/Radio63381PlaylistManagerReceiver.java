/*
 * Handles playlist-manager broadcasts for the Radio63381 activity. For PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED, it takes the manager's current playlist, sets repeat OFF and the activity's
 * playback mode on it, and applies and shows it. It hands that playlist to the audio service only
 * when the service had no playlist or the same one. PLAYLIST_NOT_LOADED calls the activity's
 * expandPlaylist. ERROR hides the progress action, but only for ERROR_EXPANDING; PLAYLIST_SAVED
 * and other actions do nothing.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists delivered by the manager service, and expands from resources when no saved
 * playlist loads.
 */
public class Radio63381PlaylistManagerReceiver extends BroadcastReceiver {
   /**
    * The activity whose playlist, list view and audio service each branch reads and replaces.
    */
   final Radio63381 activity;

   public Radio63381PlaylistManagerReceiver(Radio63381 radio) {
      this.activity = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Assigned only in the loaded and expanded branches: true just when a service exists and its
      // playlist is null or the same as the activity's current one.
      boolean updateService;
      if ("con.music.songs.loader.tube.Radio63381.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Decided before activity.playlist is replaced, so the service's playlist is compared
         // with the old one.
         if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
            updateService = true;
         } else {
            updateService = false;
         }

         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = this.activity.getPlaybackMode();
         // A null result leaves the activity's playlist, list and service untouched.
         Playlist loaded = Radio63381_PlaylistManager.getCurrentPlaylist();
         if (loaded != null) {
            // Repeat is forced OFF and the current playback mode is applied before the service
            // sees the playlist. The loaded list is then saved back.
            this.activity.playlist = loaded;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            this.activity.applyPlaylist(this.activity.playlist);
            this.activity.updateList(this.activity.getListView());
            this.activity.savePlaylist();
            // updateService is only true when audioService was non-null at the check, so these
            // calls have a service.
            if (updateService) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.refresh();
            }

            this.activity.refreshNowPlaying();
            // After now-playing is refreshed, a service paused on this playlist stops the progress
            // indicator so the time reads as paused.
            if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
               this.activity.stopProgressIndicator();
            }
         }
      } else if ("con.music.songs.loader.tube.Radio63381.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // Nothing else changes here; the activity's expandPlaylist does the work.
         this.activity.expandPlaylist();
      } else if ("con.music.songs.loader.tube.Radio63381.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         // Same service check as the loaded branch, made before the expanded list replaces the old
         // one.
         if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
            updateService = true;
         } else {
            updateService = false;
         }

         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = this.activity.getPlaybackMode();
         Playlist expanded = Radio63381_PlaylistManager.getCurrentPlaylist();
         if (expanded != null) {
            this.activity.playlist = expanded;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            this.activity.applyPlaylist(this.activity.playlist);
            // Unlike the loaded branch, the expanded playlist is not saved here and now-playing is
            // not refreshed.
            this.activity.updateList(this.activity.getListView());
            if (updateService) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.refresh();
            }
         }

         // The spinner is hidden even when no expanded playlist was published.
         this.activity.hideProgressAction();
      } else if (!"con.music.songs.loader.tube.Radio63381.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "con.music.songs.loader.tube.Radio63381.PlaylistManager.broadcast.ERROR".equals(action)) {
         // A missing STATUS extra ends handling with no change.
         String statusName = intent.getStringExtra("con.music.songs.loader.tube.PlaylistManager.extra.STATUS");
         if (statusName != null) {
            // valueOf throws on an unknown status name. Only ERROR_EXPANDING changes the UI.
            PlaylistStatus status = PlaylistStatus.valueOf(statusName);
            switch (status) {
            case ERROR_EXPANDING:
               this.activity.hideProgressAction();
               break;
            default:
               break;
            }
         }
      }
   }
}
