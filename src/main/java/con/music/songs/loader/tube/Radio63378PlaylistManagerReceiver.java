/*
 * Applies the playlist manager's results to the station screen. A loaded or expanded playlist
 * replaces radio.playlist, gets repeat OFF and the screen's current playback mode, is synced into
 * the audio service and is shown in the list; a loaded one is also saved back. A failed load
 * starts an expansion, and an expansion result or an expansion error stops the refresh spinner.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

        public class Radio63378PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio63378 radio;

    public Radio63378PlaylistManagerReceiver(Radio63378 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("con.music.songs.loader.tube.Radio63378.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // readyToPlay is worked out before radio.playlist is replaced, so it compares against
            // the old playlist: it is true when the service has no playlist or holds the same one.
            boolean readyToPlay = false;
            if (radio.audioService != null) {
                readyToPlay = radio.audioService.getPlaylist() == null ||
                                radio.audioService.getPlaylist().isSamePlaylist(radio.playlist);
            }
            RepeatMode restoredRepeatMode = RepeatMode.OFF;
            // The mode is read before the swap, so the old playlist's shuffle setting carries over
            // to the new one.
            PlaylistMode restoredPlaylistMode = radio.currentPlaybackMode();
            Playlist newList = Radio63378_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                radio.playlist = newList;
                radio.playlist.setRepeatMode(restoredRepeatMode);
                radio.playlist.setPlaylistMode(restoredPlaylistMode);
                Radio63378.syncPlaylist(radio, radio.playlist);
                radio.updateList(radio.getListView());
                radio.savePlaylist();
                // readyToPlay can only be true when the service was non-null, so the service is
                // used here without another check.
                if (readyToPlay) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                radio.updateNowPlaying();
                if (radio.audioService != null &&
                        radio.isPlayingThisPlaylist() &&
                        radio.audioService.getState() == PlayerState.Paused) {
                    Radio63378.stopTimer(radio);
                }
            }
        } else if ("con.music.songs.loader.tube.Radio63378.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // There is no saved playlist to load, so a fresh one is built by expanding.
            radio.expandPlaylist();
        } else if ("con.music.songs.loader.tube.Radio63378.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean readyToPlay = false;
            if (radio.audioService != null) {
                readyToPlay = radio.audioService.getPlaylist() == null ||
                                radio.audioService.getPlaylist().isSamePlaylist(radio.playlist);
            }
            RepeatMode restoredRepeatMode = RepeatMode.OFF;
            PlaylistMode restoredPlaylistMode = radio.currentPlaybackMode();
            Playlist newList = Radio63378_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                radio.playlist = newList;
                radio.playlist.setRepeatMode(restoredRepeatMode);
                radio.playlist.setPlaylistMode(restoredPlaylistMode);
                Radio63378.syncPlaylist(radio, radio.playlist);
                radio.updateList(radio.getListView());
                if (readyToPlay) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            // Called even when the manager's slot held no playlist, so the spinner stops after
            // every expansion broadcast.
            radio.hideRefreshProgress();
        } else if ("con.music.songs.loader.tube.Radio63378.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist has been saved.
        } else if ("con.music.songs.loader.tube.Radio63378.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorValue = intent.getStringExtra("con.music.songs.loader.tube.PlaylistManager.extra.STATUS");
            if (errorValue != null) {
                // The status extra must name a PlaylistStatus, or valueOf throws.
                PlaylistStatus errorCode = PlaylistStatus.valueOf(errorValue);
                switch (errorCode) {
                    case ERROR_EXPANDING: {
                        radio.hideRefreshProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
