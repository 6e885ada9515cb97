package con.music.songs.loader.tube;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection
{
	final Radio63382 radio;

	PlaybackServiceConnection( Radio63382 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected( ComponentName className, IBinder service )
	{
		// The binder is cast to ServiceBinder, so the bound service must return that type.
		this.radio.audioService = (AudioService)((ServiceBinder)service).getService();
		this.radio.serviceBound = true;
		Radio63382.getLogTag();
		// update the now playing view
		this.radio.updateNowPlaying();
		// revive a "paused" state in the UI
		if (this.radio.audioService != null && radio.isPlayingThisPlaylist() &&
				this.radio.audioService.getPlayerState() == PlayerState.Paused) {
			radio.showPauseButton();
		}
		// if the service already has a playlist, take it over when ours can be replaced by it
		if (this.radio.playlist != null && this.radio.audioService != null) {
			Playlist servicePlaylist = this.radio.audioService.getPlaylist();
			// A service playlist that is empty is treated like none, and the service is handed
			// ours.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				// no playlist in the service, hand it our playlist
				this.radio.audioService.setPlaylist( this.radio.playlist );
				this.radio.audioService.updatePlaylist();
				this.radio.audioService.setPlaylistId( Radio63382.getThisPlaylistId() );
			}
			else if (this.radio.playlist.canReplaceWith( servicePlaylist )) {
				this.radio.playlist = servicePlaylist;
				this.radio.audioService.updatePlaylist();
				this.radio.audioService.setPlaylistId( Radio63382.getThisPlaylistId() );
				Radio63382.getThisPlaylistId();
				AudioListAdapter adapter = (AudioListAdapter)this.radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist( servicePlaylist );
				}
			}
			Radio63382.getThisPlaylistId();

			// check if we have to load a new playlist
			if (this.radio.needsPlaylistLoad) {
				radio.clearViewState();
				radio.createAudioList();
			}
		}
	}

	@Override
	public final void onServiceDisconnected( ComponentName name )
	{
		// Only the bound flag is cleared here. audioService keeps its last value.
		this.radio.serviceBound = false;
	}
}
