package con.music.songs.loader.tube;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Called by androidos with audio service connection events
 */
final class Radio63381AudioServiceConnection implements ServiceConnection {

    final Radio63381 radio;

    Radio63381AudioServiceConnection(Radio63381 radio) {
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
        radio.refreshNowPlaying();

        // On reconnect, a service paused on this activity's playlist makes the time blink.
        if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
            if (radio.audioService.getState() == PlayerState.Paused) {
                radio.stopProgressIndicator();
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            
            // Check if the local playlist has changed
            Playlist serviceList = radio.audioService.getPlaylist();
            // A non-empty service playlist is kept as the source. A null or empty one is
            // overwritten with the local list.
            if (serviceList != null && serviceList.size() != 0) {
                // Only the same playlist is adopted: the local list is swapped for the service's
                // and the adapter repointed.
                if (radio.playlist.isSamePlaylist(serviceList)) {

                    // Synchronize to the service list
                    radio.playlist = serviceList;
                    radio.audioService.refresh();
                    radio.audioService.setNotifyId(Radio63381.RadioNotifyId);
                    
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }else {
                // Ensure the service is synchronized to the local list
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setNotifyId(Radio63381.RadioNotifyId);
            }
            
            // A first load that ran before the service existed gets its one autoplay check now.
            if (radio.needsInitialLoad) {
                radio.updateList(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared. The audioService field still holds the last reference.
        radio.serviceConnected = false;
    }
}
