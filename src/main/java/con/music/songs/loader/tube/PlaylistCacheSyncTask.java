/*
 * Reconciles the cache service's per-item records with the Radio63380 playlist on a background
 * thread, then refreshes the list on the UI thread if any record changed. Each playlist item whose
 * URI the cache service holds gets its downloaded mark checked against the network and the radio's
 * cache, may start a queued download, and loses a stale playing or streaming state. When the audio
 * service plays the same playlist, the current item's state is then taken from the player. The
 * radio field must be assigned before the task runs, because doInBackground reads it directly.
 */
package con.music.songs.loader.tube;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task to synchronize playlist cache states.
 */
final class PlaylistCacheSyncTask extends AsyncTask {
    /**
     * Parent radio
     */
    Radio63380 radio;

    /**
     * Constructor
     */
    PlaylistCacheSyncTask() {
    }

    /**
     * Task on a background thread. Checks network state and adjusts cached
     * states of items in the playlist
     */
    @Override
    protected final Object doInBackground(Object[] objs)  {

        // Set by every record change; it becomes the task result that decides whether the adapter
        // redraws.
        boolean changed = false;
        
        if (radio.playlist != null && radio.cacheService != null) {

            // Update cache from service and network state.
            
            boolean caching = NetworkState.isAvailable();
            // Both flags come from the same network check, so while offline no downloads start and
            // every downloaded mark gets cleared.
            boolean downloading = NetworkState.isAvailable();
            
            if (radio.audioService != null) {
                
                // Synchronize the service, check each state change
                
                boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // For a different playlist the empty item is compared, and the later play-state
                // branches also require samePlaylist, so no item there is marked as playing.
                AudioItem activeItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                
                int count = radio.playlist.size();                    
                // The size is read once before the loop, and the loop stops early once the task is
                // cancelled.
                for (int i = 0; i < count && !isCancelled(); i++){
                    
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) continue;
                    
                    String key = item.getUri();
                    boolean active = item.isSameAs(activeItem);
                    
                    if (radio.cacheService.contains(key)) {
                        
                        CacheItem cached = radio.cacheService.get(key);
                        if (cached.isDownloaded()) {
                            // A downloaded mark is cleared when the network is down or the radio
                            // does not report the key as cached; for example, offline, every
                            // downloaded entry is reset and changed becomes true.
                            if (!caching || !radio.isCached(key)) {
                                radio.cacheService.setDownloaded(key, false);
                                changed = true;
                            }
                        }   
                        CacheState state = cached.getState();
                        // A queued entry starts downloading only when the network is up and the
                        // item is cacheable and not a live stream; starting the download does not
                        // set changed.
                        if (downloading && state == CacheState.QUEUED) {
                           if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                radio.cacheService.download(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // A playing or streaming record that is not the current item of the
                            // service's playlist is stale and is set to STOPPED.
                            if (!samePlaylist || !active) {
                                radio.cacheService.setState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }               
                    // The active item's state is then overwritten from the player, STREAMING or
                    // PLAYING while playing and PAUSED while paused. This runs even when the cache
                    // service had no record for the key.
                    if (samePlaylist && active) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.cacheService.setState(key, CacheState.STREAMING);
                                changed = true;
                            }else {
                                radio.cacheService.setState(key, CacheState.PLAYING);
                                changed = true;
                            }
                        }else if (radio.audioService.isPaused()) {
                             radio.cacheService.setState(key, CacheState.PAUSED);
                             changed = true;
                        }
                    }
                }
            }else {  
               
                // Service is inactive, just ensure we're caching if desired.

                int count = radio.playlist.size();                      
               // Without an audio service no play state is known, so only downloaded marks are
               // checked.
               for (int i = 0; i < count && !isCancelled(); i++) {
                    
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) continue;        
                    String key = item.getUri();
                    
                    if (radio.cacheService.contains(key)) {
                        boolean downloaded = radio.cacheService.get(key).isDownloaded();  
                        if (downloaded) {
                            if (!caching || !radio.isCached(key)) {
                                radio.cacheService.setDownloaded(key, false);
                                changed = true;
                            }
                        }
                    }                    
                }
            }
        }
        return new Boolean(changed);
    }

    /**
     * Task has been cancelled
     */
    @Override
    protected final void onCancelled() {
    }

    /**
     * Task on the UI thread. Results are available. Notify adapter to populate
     * the list.
     */
    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // A cancelled task skips the refresh, and otherwise the adapter redraws only if a record
        // changed.
        if (!this.isCancelled()) {
            if (changed) {
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
   
        }
    }
}
