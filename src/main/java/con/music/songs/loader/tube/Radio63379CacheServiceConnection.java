/*
 * Attaches the bound cache service to the Radio63379 activity. On connect it stores the service,
 * marks it connected, asks it to load Radio63379_cache.dat and starts the cache sync task. On
 * disconnect it clears the flag and calls onCacheServiceLost.
 */
package con.music.songs.loader.tube;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds our cache service to the player.
 */
final class Radio63379CacheServiceConnection implements ServiceConnection 
{
  final Radio63379 radio;
  
  Radio63379CacheServiceConnection(final Radio63379 tube) 
  {
    radio = tube;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder service) 
  {
    radio.audioCacheService = (AudioCacheService) ((ServiceBinder)service ).getService();
    radio.cacheServiceConnected = true;
    
    radio.audioCacheService.requestLoad("Radio63379_cache.dat");
    radio.startCacheSyncTask();
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) 
  {
    radio.cacheServiceConnected = false;
    radio.onCacheServiceLost();
  }
}
