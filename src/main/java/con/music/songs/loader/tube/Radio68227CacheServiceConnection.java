/*
 * Ties Radio68227 to the audio cache service. On connect it stores the service as cacheService,
 * marks it connected, asks for Radio68227_cache.dat to be loaded and starts a cache sync. On
 * disconnect it clears the flag and calls cancelDataSync.
 */
package con.music.songs.loader.tube;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio68227CacheServiceConnection implements ServiceConnection
{
   final Radio68227 radio;

   Radio68227CacheServiceConnection(Radio68227 r)
   {
      radio = r;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder)
   {
      radio.cacheService = ((ServiceBinder<AudioCacheService>)binder).getService();
      radio.cacheServiceConnected = true;
      radio.cacheService.requestLoad("Radio68227_cache.dat");
      radio.startCacheSyncTask();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name)
   {
      radio.cacheServiceConnected = false;
      radio.cancelDataSync();
   }
}
