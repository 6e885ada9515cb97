/*
 * Ties Radio68226 to the audio cache service. On connect it stores the service, marks it
 * connected, asks it to load Radio68226_cache.dat and starts a cache sync. On disconnect it clears
 * the connected flag and calls cancelDataSync.
 */
package con.music.songs.loader.tube;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio68226CacheServiceConnection implements ServiceConnection
{
   final Radio68226 radio;

   Radio68226CacheServiceConnection(Radio68226 r)
   {
      radio = r;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder)
   {
      radio.audioCacheService = ((ServiceBinder<AudioCacheService>)binder).getService();
      radio.cacheServiceConnected = true;
      radio.audioCacheService.requestLoad("Radio68226_cache.dat");
      radio.startCacheSyncTask();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name)
   {
      radio.cacheServiceConnected = false;
      radio.cancelDataSync();
   }
}
