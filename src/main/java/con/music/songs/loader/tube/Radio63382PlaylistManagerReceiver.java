/*
 * Applies Radio63382_PlaylistManager results to the radio activity. A loaded or expanded playlist
 * is taken from the manager's static current playlist, given repeat OFF and the activity's
 * playlist mode, synced into the service and listed. PLAYLIST_NOT_LOADED falls back to expansion.
 * Expansion results and ERROR_EXPANDING hide the refresh spinner.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio63382PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio63382 activity;

	/**
	 * Constructor for passing in the main activity.
	 *
	 * @param activity the activity to update
	 */
	public Radio63382PlaylistManagerReceiver(Radio63382 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("con.music.songs.loader.tube.Radio63382.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before activity.playlist is replaced, so it compares the service against
			// the old playlist; it is also true when the service holds no playlist.
			boolean arePlaylistsEqual = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loaded = Radio63382_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListView(activity.getListView());
				// A loaded playlist is saved back through the manager, and the playback controls
				// are then refreshed.
				activity.savePlaylist();
				if (arePlaylistsEqual) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateNowPlaying();
				// Blinking resumes if the service is paused on this playlist, because the time
				// display was just refreshed.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					if (activity.positionTimer != null) {
						activity.positionTimer.startBlinking();
					}
				}
			}
		} else if ("con.music.songs.loader.tube.Radio63382.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("con.music.songs.loader.tube.Radio63382.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean arePlaylistsEqual = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist expanded = Radio63382_PlaylistManager.getCurrentPlaylist();
			if (expanded != null) {
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListView(activity.getListView());
				if (arePlaylistsEqual) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager returns no playlist.
			activity.hideRefreshProgress();
		} else if ("con.music.songs.loader.tube.Radio63382.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("con.music.songs.loader.tube.Radio63382.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("con.music.songs.loader.tube.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws for a STATUS value that names no PlaylistStatus.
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
