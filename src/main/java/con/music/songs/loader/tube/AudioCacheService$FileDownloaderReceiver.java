package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Copies FileDownloader progress into the cache. Broadcasts for URIs that are not in the cache, or
 * with an empty URI, are ignored. Receivers are unregistered in onDestroy before cache becomes
 * null.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;
    
    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String stringExtra2;
        String stringExtra;
        String action = intent.getAction();
        if("con.music.songs.loader.tube.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("con.music.songs.loader.tube.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
                String stringExtra3 = intent.getStringExtra("con.music.songs.loader.tube.extra.TO_PATH");
                // Once the item is DOWNLOADING, cancelDownload will send a cancel request for it.
                this.service.cache.setState(fromUri, CacheState.DOWNLOADING);
                this.service.broadcastDownloading(fromUri, stringExtra3);
            }
        }
        // This is a plain if, but each action matches only one branch.
        if("con.music.songs.loader.tube.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            final String fromUri = intent.getStringExtra("con.music.songs.loader.tube.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
                final String toPath = intent.getStringExtra("con.music.songs.loader.tube.extra.TO_PATH");
                // The downloaded flag is set before the state changes to DOWNLOADED.
                this.service.cache.setDownloaded(fromUri, true);
                this.service.cache.setState(fromUri, CacheState.DOWNLOADED);
                final boolean autoplay = intent.getBooleanExtra("con.music.songs.loader.tube.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(fromUri, toPath, autoplay);
            }
        }
        else if("con.music.songs.loader.tube.FileDownloader.broadcast.CANCELLED".equals(action)) {
            stringExtra = intent.getStringExtra("con.music.songs.loader.tube.extra.FROM_URI");
            if(stringExtra != null && stringExtra.length() > 0 && this.service.cache.contains(stringExtra)) {
                // A cancellation only updates the state; the service sends no broadcast for it.
                this.service.cache.setState(stringExtra, CacheState.CANCELLED);
            }
        }
        else if("con.music.songs.loader.tube.FileDownloader.broadcast.ERROR".equals(action)) {
            stringExtra = intent.getStringExtra("con.music.songs.loader.tube.extra.FROM_URI");
            if(stringExtra != null && stringExtra.length() > 0 && this.service.cache.contains(stringExtra)) {
                this.service.cache.setState(stringExtra, CacheState.ERROR);
                stringExtra2 = intent.getStringExtra("con.music.songs.loader.tube.extra.ERROR_MESSAGE");
                // A non-empty message is sent in the FILE extra of broadcastFileError. Without
                // one, a generic error with an empty FILE is sent.
                if(stringExtra2 != null && stringExtra2.length() > 0) {
                    this.service.broadcastFileError(stringExtra2);
                }
                else
                this.service.broadcastError();
            }
        }
    }
}
