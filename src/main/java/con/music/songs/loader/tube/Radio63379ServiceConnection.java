/*
 * Attaches the bound audio service to the Radio63379 activity. On connect it stores the service,
 * refreshes the now-playing display, and may start blinking. It then reconciles the radio's
 * playlist with the one the service holds and can rebind the list view. On disconnect only
 * serviceBound is cleared.
 */
package con.music.songs.loader.tube;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds our audio service to the player.
 */
final class Radio63379ServiceConnection implements ServiceConnection 
{
  final Radio63379 radio;
  
  Radio63379ServiceConnection(final Radio63379 tube)
  {
    radio = tube;
  }
  
  @Override
  public final void onServiceConnected(ComponentName className, IBinder service) 
  {
    radio.audioService = (AudioService) ((ServiceBinder)service).getService();
    radio.serviceBound = true;
    
    radio.refreshNowPlaying();
    
    // Blinking starts only when the service is playing this radio's playlist and is in the Paused
    // state.
    if (radio.audioService != null && radio.isCurrentPlaylistPlaying() && radio.audioService.getState() == PlayerState.Paused) 
    {
      radio.startBlinking();
    }
    
    // With no local playlist or no service there is nothing to reconcile, so the list rebind below
    // is skipped too.
    if (radio.playlist == null || radio.audioService == null) return;
    
    final Playlist playlist = radio.audioService.getPlaylist();
    
    // A missing or empty service playlist is replaced by the radio's own. A different non-empty
    // one is left as it is.
    if (playlist == null || playlist.size() == 0) 
    {
      radio.audioService.setPlaylist(radio.playlist);
      radio.audioService.refresh();
      radio.audioService.setNotifyId(Radio63379.RadioNotifyId);
    }
    else if (radio.playlist.isSamePlaylist(playlist)) 
    {
      // The radio adopts the service's instance, so both hold the same object, and the adapter is
      // pointed at it too.
      radio.playlist = playlist;
      radio.audioService.refresh();
      radio.audioService.setNotifyId(Radio63379.RadioNotifyId);
      PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
      if (adapter != null) adapter.setPlaylist(playlist);
    }
    
    // A pending sync request rebinds the list view after the playlist has been reconciled.
    if (radio.needsPlaylistSync) 
    {
      radio.bindListView(radio.getListView());
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) 
  {
    radio.serviceBound = false;
  }
}
