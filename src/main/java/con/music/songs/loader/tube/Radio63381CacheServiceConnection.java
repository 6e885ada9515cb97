package con.music.songs.loader.tube;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Called by androidos with cache service connection events
 */
final class Radio63381CacheServiceConnection implements ServiceConnection {

    final Radio63381 radio;

    Radio63381CacheServiceConnection(Radio63381 radio) {
        this.radio = radio;
    }

    /**
     * Service has been connected. Tell the service to load its saved state
     */
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder holding an AudioCacheService, otherwise the casts
        // throw.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        radio.cacheServiceConnected = true;
        // The saved-state file name carries this activity's class name, so each activity loads its
        // own cache file.
        radio.audioCacheService.requestLoad("Radio63381_cache.dat");
        radio.startCacheSyncTask();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Losing the service drops the flag and clears the cached state held by the activity.
        radio.cacheServiceConnected = false;
        radio.clearCacheState();
    }
}
