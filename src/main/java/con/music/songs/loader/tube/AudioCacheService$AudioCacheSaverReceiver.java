package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes a save. SAVED, CANCELLED and ERROR all clear the in-flight marker and start any pending
 * load, so a requestLoad switch goes ahead even when the save did not succeed.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;
    
    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String stringExtra;
        if("con.music.songs.loader.tube.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            if((stringExtra = intent.getStringExtra("con.music.songs.loader.tube.extra.FILENAME")) != null && stringExtra.equals(this.service.savingFile)) {
                this.service.broadcastSaved(stringExtra);
                this.service.saving = false;
                this.service.savingFile = "";
                if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                    // loadCache clears pendingFile itself when it starts.
                    this.service.loadCache(this.service.pendingFile);
                    // Clearing it here covers the case where loadCache skipped the file because it
                    // was already loading, so it is not retried later.
                    this.service.pendingFile = "";
                }
            }
        } else if("con.music.songs.loader.tube.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            if((stringExtra = intent.getStringExtra("con.music.songs.loader.tube.extra.FILENAME")) != null && stringExtra.equals(this.service.savingFile)) {
                this.service.broadcastCancelled(stringExtra);
                this.service.saving = false;
                this.service.savingFile = "";
                if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                    this.service.loadCache(this.service.pendingFile);
                    this.service.pendingFile = "";
                }
            }
        } else if("con.music.songs.loader.tube.AudioCacheSaver.broadcast.ERROR".equals(action) && (stringExtra = intent.getStringExtra("con.music.songs.loader.tube.extra.FILENAME")) != null && stringExtra.equals(this.service.savingFile)) {
            this.service.broadcastError();
            this.service.saving = false;
            this.service.savingFile = "";
            if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                this.service.loadCache(this.service.pendingFile);
                this.service.pendingFile = "";
            }
        }
    }
}
