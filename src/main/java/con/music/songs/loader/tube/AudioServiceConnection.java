package con.music.songs.loader.tube;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Called by androidos with audio service connection events
 */
final class AudioServiceConnection implements ServiceConnection {

    /**
     * Parent radio
     */
    final Radio63380 radio;

    AudioServiceConnection(Radio63380 radio) {
        this.radio = radio;
    }

    /**
     * Service has been connected
     */
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        // The binder must be a ServiceBinder holding an AudioService, otherwise the casts throw
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        radio.serviceConnected = true;
        Radio63380.refreshPlaybackUi();
        radio.refreshNowPlaying();

        // On reconnect, a service paused on this activity's playlist is resumed.
        if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
            if (radio.audioService.getState() == PlayerState.Paused) {
                Radio63380.resumePlayback(radio);
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            
            // Check if the local playlist has changed
            Playlist serviceList = radio.audioService.getPlaylist();
            // A non-empty service playlist is kept as the source. A null or empty one is
            // overwritten with the local list instead.
            if (serviceList != null && serviceList.size() != 0) {
                // Only when replaceIfChanged reports a change is the local list swapped for the
                // service's and the adapter repointed to it.
                if (radio.playlist.replaceIfChanged(serviceList)) {

                    // Synchronize to the service list
                    radio.playlist = serviceList;
                    radio.audioService.prepare();
                    radio.audioService.setCurrentIndex(Radio63380.getCurrentPosition());
                    
                    Radio63380.getCurrentPosition();
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }else {
                // Ensure the service is synchronized to the local list
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                radio.audioService.setCurrentIndex(Radio63380.getCurrentPosition());
            }
            
            Radio63380.getCurrentPosition();
            // Persisting and refreshing the play buttons happens only while the initial load is
            // still pending.
            if (radio.needsInitialLoad) {
                Radio63380.persistPlaylist(radio);
                Radio63380.refreshPlayButtons(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared. The audioService field still holds the last reference.
        radio.serviceConnected = false;
    }
}
