/*
 * Attaches the bound cache service to the Radio63378 activity. On connect it stores the service,
 * marks it connected, asks it to load Radio63378_cache.dat and starts the cache sync task. On
 * disconnect it clears the flag and calls onCacheServiceLost.
 */
package con.music.songs.loader.tube;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds our cache service to the player.
 */
final class RadioCacheConnection implements ServiceConnection 
{
  final Radio63378 radio;
  
  RadioCacheConnection(final Radio63378 tube) 
  {
    radio = tube;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder service) 
  {
    radio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
    radio.cacheServiceConnected = true;
    radio.audioCacheService.requestLoad("Radio63378_cache.dat");
    radio.startCacheSyncTask();
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) 
  {
    radio.cacheServiceConnected = false;
    radio.onCacheServiceLost();
  }
}
