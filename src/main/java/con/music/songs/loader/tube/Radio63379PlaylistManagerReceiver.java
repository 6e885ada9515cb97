/*
 * Installs playlists delivered by the playlist manager service into the activity. On load or
 * expand it takes the manager's current playlist, sets repeat to OFF while keeping the activity's
 * play order, syncs it into the audio service and binds the list; a load also saves it and
 * refreshes the now-playing display. A failed load starts expansion, and the end of expansion or
 * an ERROR_EXPANDING status hides the refresh spinner.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio63379PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio63379 activity;

    public Radio63379PlaylistManagerReceiver(Radio63379 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action the Intent specified that was broadcast.
        String action = intent.getAction();
        if ("con.music.songs.loader.tube.Radio63379.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist is replaced: true when the service holds no playlist or
            // one matching the activity's old playlist.
            boolean playing = ((activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the replacement, so the order comes from the old playlist or the
            // service.
            PlaylistMode playbackOrder = activity.getPlaybackOrder();
            Playlist list = Radio63379_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                activity.playlist = list;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playbackOrder);

                // Keep the audio service's playlist in sync with ours.
                activity.syncServicePlaylist(activity.playlist);

                activity.bindListView(activity.getListView());

                activity.savePlaylist();

                // When playing is true, the new list is installed on the service again and the
                // service refreshed.
                if (playing) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.refreshNowPlaying();
                if (activity.audioService != null) {
                    if (activity.isCurrentPlaylistPlaying()) {
                        // A paused player gets its blinking time back after the reload.
                        if (activity.audioService.getState() == PlayerState.Paused) {
                            activity.startBlinking();
                        }
                    }
                }
            }
        } else if ("con.music.songs.loader.tube.Radio63379.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A load that produced nothing falls back to expanding from resources.
            activity.expandPlaylist();
        } else if ("con.music.songs.loader.tube.Radio63379.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playing = ((activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playbackOrder = activity.getPlaybackOrder();
            Playlist list1 = Radio63379_PlaylistManager.getCurrentPlaylist();
            if (list1 != null) {
                activity.playlist = list1;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playbackOrder);

                // Keep the audio service's playlist in sync with ours.
                activity.syncServicePlaylist(activity.playlist);

                activity.bindListView(activity.getListView());

                if (playing) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager had no playlist to hand over.
            activity.hideRefreshProgress();
        } else if ("con.music.songs.loader.tube.Radio63379.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("con.music.songs.loader.tube.Radio63379.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("con.music.songs.loader.tube.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // Enum valueOf throws for a STATUS name that isn't a PlaylistStatus.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
