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
		// update the now playing view
		this.radio.updateNowPlaying();
		// revive a "paused" state in the UI: the elapsed time blinks
		if (this.radio.audioService != null && radio.isPlayingThisPlaylist() &&
				this.radio.audioService.getState() == PlayerState.Paused) {
			radio.positionTimer.startBlinking();
		}
		// if the service already has our playlist, take its copy over
		if (this.radio.playlist != null && this.radio.audioService != null) {
			Playlist servicePlaylist = this.radio.audioService.getPlaylist();
			// A service playlist that is empty is treated like none, and the service is handed
			// ours.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				// no playlist in the service, hand it our playlist
				this.radio.audioService.setPlaylist( this.radio.playlist );
				this.radio.audioService.refresh();
				this.radio.audioService.setNotifyId( Radio63382.RadioNotifyId );
			}
			else if (this.radio.playlist.isSamePlaylist( servicePlaylist )) {
				this.radio.playlist = servicePlaylist;
				this.radio.audioService.refresh();
				this.radio.audioService.setNotifyId( Radio63382.RadioNotifyId );
				PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist( servicePlaylist );
				}
			}

			// check if we have to load a new playlist
			if (this.radio.needsPlaylistLoad) {
				radio.refreshListView(radio.getListView());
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
