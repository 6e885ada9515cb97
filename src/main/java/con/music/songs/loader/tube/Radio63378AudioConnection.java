package con.music.songs.loader.tube;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds our audio service to the player.
 */
final class Radio63378AudioConnection implements ServiceConnection 
{
  final Radio63378 radio;
  
  Radio63378AudioConnection(final Radio63378 tube)
  {
    radio = tube;
  }
  
  @Override
  public final void onServiceConnected(ComponentName className, IBinder service) 
  {
    // The binder must be a ServiceBinder, otherwise this cast throws ClassCastException.
    radio.audioService = (AudioService) ((ServiceBinder)service).getService();
    radio.connected = true;
    
    radio.updateNowPlaying();
    
    // If the service is paused on this player's playlist, the elapsed time blinks.
    if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) 
    {
      Radio63378.stopTimer(radio);
    }
    
    if (radio.playlist == null || radio.audioService == null) return;
    
    final Playlist playlist = radio.audioService.getPlaylist();
    
    // An empty service takes this player's playlist. A matching one is adopted so both share the
    // service's instance. Any other playlist is left alone.
    if (playlist == null || playlist.size() == 0) 
    {
      radio.audioService.setPlaylist(radio.playlist);
      radio.audioService.refresh();
      radio.audioService.setNotifyId(Radio63378.RadioNotifyId);
    }
    else if (radio.playlist.isSamePlaylist(playlist)) 
    {
      // From here on this player uses the service's playlist object, and the adapter is pointed at
      // it too.
      radio.playlist = playlist;
      radio.audioService.refresh();
      radio.audioService.setNotifyId(Radio63378.RadioNotifyId);
      PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
      if (adapter != null) adapter.setPlaylist(playlist);
    }
    
    // A first load that ran before the service existed gets its one autoplay check now.
    if (radio.initialLoad) 
    {
      radio.updateList(radio.getListView());
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) 
  {
    radio.connected = false;
  }
}
