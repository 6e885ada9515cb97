package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheLoader results. Any broadcast whose FILENAME is not the file being loaded is
 * ignored, so stale replies are dropped.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;
    
    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String stringExtra;
        if("con.music.songs.loader.tube.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            if((stringExtra = intent.getStringExtra("con.music.songs.loader.tube.extra.FILENAME")) != null && stringExtra.equals(this.service.loadingFile)) {
                this.service.cacheFile = stringExtra;
                // The loaded map replaces the service cache as a whole. cacheFile is set so later
                // saves go to this file.
                this.service.cache = (AudioCacheMap)intent.getParcelableExtra("con.music.songs.loader.tube.extra.AUDIO_CACHE");
                if(stringExtra.equals(this.service.pendingFile)) {
                    this.service.pendingFile = "";
                }
                // The new map needs its own listener; the old map's listener is not carried over.
                this.service.cache.addListener(new LoaderCacheListener(this));
                this.service.broadcastLoaded(stringExtra);
                // The markers are cleared only after the broadcast has gone out.
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        } else if("con.music.songs.loader.tube.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            if((stringExtra = intent.getStringExtra("con.music.songs.loader.tube.extra.FILENAME")) != null && stringExtra.equals(this.service.loadingFile)) {
                this.service.broadcastCancelled(stringExtra);
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        } else if("con.music.songs.loader.tube.AudioCacheLoader.broadcast.ERROR".equals(action) && (stringExtra = intent.getStringExtra("con.music.songs.loader.tube.extra.FILENAME")) != null && stringExtra.equals(this.service.loadingFile)) {
            this.service.broadcastError();
            this.service.loading = false;
            this.service.loadingFile = "";
        }
    }
}
