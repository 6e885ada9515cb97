/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is read
 * from the manager's static current-playlist slot. It then gets repeat OFF and the activity's
 * playlist mode, is handed to the audio service and is bound to the list. A failed load starts an
 * expansion instead. Expanded and expansion-error broadcasts both hide the refresh progress
 * indicator.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver
		extends BroadcastReceiver {
	final Radio63380 radio;
	
	public PlaylistManagerReceiver(Radio63380 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		RepeatMode repeatMode;
		PlaylistMode playlistMode;
		Playlist playlist;
		PlaylistStatus playlistStatus;
		boolean prepared;
		String s;
		
		s = intent.getAction();
		if ("con.music.songs.loader.tube.Radio63380.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s)) {
			// prepared is computed before radio.playlist is replaced. It is true when the service
			// has no playlist or plays the same playlist as the old activity playlist, and only
			// then is the service switched to the new list below.
			prepared = (radio.audioService != null)
					&& ((radio.audioService.getPlaylist() == null)
						|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			repeatMode = RepeatMode.OFF;
			playlistMode = radio.getPlaylistMode();
			// The playlist comes through the manager's static holder, not the intent; a null
			// result leaves the activity's playlist untouched.
			playlist = Radio63380_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				// restoreListState may auto-start track 0 on the activity's first load once the
				// service is bound.
				radio.restoreListState(this.radio.getListView());
				// Only a loaded playlist is saved again here; the expansion request already asks
				// the manager to save after expanding.
				radio.savePlaylist();
				if (prepared) {
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.refresh();
				}
	
				this.radio.refreshPlayback();
				// The paused time display blinks again when the service is paused on this
				// playlist.
				if ((radio.audioService != null) && radio.isPlaylistActive()
						&& (radio.audioService.getState() == PlayerState.Paused)) {
					if (radio.positionTimer != null) {
						radio.positionTimer.startBlinking();
					}
				}
			}
		}
		else if ("con.music.songs.loader.tube.Radio63380.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s)) {
			// A playlist that could not be loaded is rebuilt by asking the manager to expand it.
			radio.expandPlaylist();
		}
		else if ("con.music.songs.loader.tube.Radio63380.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s)) {
		}
		else if ("con.music.songs.loader.tube.Radio63380.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s)) {
			prepared = (radio.audioService != null)
					&& ((radio.audioService.getPlaylist() == null)
						|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			repeatMode = RepeatMode.OFF;
			playlistMode = radio.getPlaylistMode();
			playlist = Radio63380_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.restoreListState(this.radio.getListView());
				if (prepared) {
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.refresh();
				}
			}
			// Progress is hidden whether or not a playlist came back.
			radio.hideRefreshProgress();
		}
		else if ("con.music.songs.loader.tube.Radio63380.PlaylistManager.broadcast.ERROR".equals(s)) {
			s = intent.getStringExtra("con.music.songs.loader.tube.PlaylistManager.extra.STATUS");
			if (s != null) {
				// valueOf throws if the STATUS extra is not a PlaylistStatus name; of the
				// statuses, only ERROR_EXPANDING has an effect.
				playlistStatus = PlaylistStatus.valueOf(s);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
				}
			}
		}
	}
}
