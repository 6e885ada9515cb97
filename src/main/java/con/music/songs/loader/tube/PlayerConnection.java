package con.music.songs.loader.tube;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the activity to the audio service and reconciles the activity's playlist with the
 * service's one.
 */
final class PlayerConnection implements ServiceConnection
{
   final Radio68592 radio;

   PlayerConnection(Radio68592 r)
   {
      radio = r;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder)
   {
      // The cast assumes the binder comes from the audio service; any other binder throws
      // ClassCastException.
      radio.audioService = ((ServiceBinder<AudioService>)binder).getService();
      radio.serviceBound = true;

      radio.refreshPlaybackUi();

      // getService() may return null, so every use of the service below is guarded.
      if (radio.audioService != null)
      {
         if (radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused)
         {
            //playback is paused.  the elapsed time blinks.
            radio.positionTimer.startBlinking();
         }
      }

      if (radio.playlist != null && radio.audioService != null)
      {
         final Playlist p = radio.audioService.getPlaylist();

         // An empty service playlist is treated the same as none, and ours is handed over.
         if (p == null || p.size() == 0)
         {
            //service has no playlist yet so hand it the current one.

            radio.audioService.setPlaylist(radio.playlist);

            radio.audioService.refresh();
            radio.audioService.setNotifyId(Radio68592.RadioNotifyId);
         }
         else if (radio.playlist.isSamePlaylist(p))
         {
            //the service holds our playlist.  adopt its copy and refresh the adapter.

            radio.playlist = p;
            radio.audioService.refresh();
            radio.audioService.setNotifyId(Radio68592.RadioNotifyId);

            // The service's playlist has replaced ours, so the adapter is repointed to match; a
            // missing adapter is skipped.
            final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();

            if (adapter != null)
            {
               adapter.setPlaylist(p);
            }
         }

         // A first load that ran before the service existed gets its one autoplay check now, and
         // the cache sync starts.
         if (radio.initialLoad)
         {
            radio.updateListAdapter(radio.getListView());
            radio.startCacheSyncTask();
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name)
   {
      // audioService keeps its last value; only the flag records the loss.
      radio.serviceBound = false;
   }
}
