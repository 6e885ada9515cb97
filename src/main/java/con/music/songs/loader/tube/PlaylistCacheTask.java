/*
 * Runs the cache reconciliation for a Radio63379 against its audioCacheService. A background pass
 * over the playlist brings each record's downloaded mark and play state into line with the
 * network, the radio's local cache and the audio service. The UI-thread step notifies the list
 * adapter only when some record changed. Without an audio service only the downloaded marks are
 * checked. The radio field must be set before execution, since doInBackground dereferences it at
 * once.
 */
package con.music.songs.loader.tube;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task to synchronize playlist cache states.
 */
final class PlaylistCacheTask extends AsyncTask {
    /**
     * Parent radio
     */
    Radio63379 radio;

    /**
     * Constructor
     */
    PlaylistCacheTask() {
    }

    /**
     * Task on a background thread. Checks network state and adjusts cached 
     * states of items in the playlist
     */
    @Override
    protected final Object doInBackground(Object[] objs)  {
        // Becomes the task result and is set by every record change.
        boolean changed = false;
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean caching = NetworkState.isAvailable();
            // Both flags read the same network state, so downloading and keeping cached marks are
            // allowed or refused together.
            boolean downloading = NetworkState.isAvailable();                
            if (radio.audioService != null) {
                boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // The empty item is used when the service plays another playlist; the play-state
                // branches below also require samePlaylist.
                AudioItem activeItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();                    
                // The loop ends early on cancellation, leaving the remaining items unsynchronized
                // for this pass.
                for (int i = 0; i < count && !isCancelled(); i++){
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) continue;               
                    String key = item.getUri();
                    boolean active = item.isSameAs(activeItem);
                    if (radio.audioCacheService.contains(key)) {
                        CacheItem cached = radio.audioCacheService.get(key);
                        // Clears the mark when the device is offline or the file is not cached;
                        // for example, online with a missing cached file, the mark is cleared and
                        // changed is set.
                        if (cached.isDownloaded() && !(caching && radio.isCached(key))) {
                            radio.audioCacheService.setDownloaded(key, false);
                            changed = true;
                        }   
                        CacheState state = cached.getState();
                        // A queued entry starts downloading only when downloads are allowed and
                        // the item is cacheable and not a live stream.
                        if (downloading && state == CacheState.QUEUED) {
                           if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Playing or streaming marks left on items other than the service's
                            // current one are reset to STOPPED.
                            if (!samePlaylist || !active) {
                                radio.audioCacheService.setState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }               
                    // The current item takes its state from the player: STREAMING or PLAYING while
                    // playing, PAUSED while paused, and otherwise no change.
                    if (samePlaylist && active) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setState(key, CacheState.STREAMING);
                                changed = true;
                            } else {
                                radio.audioCacheService.setState(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                             radio.audioCacheService.setState(key, CacheState.PAUSED);
                             changed = true;
                        }
                    }
                }
            } else {  
                // With no audio service, only the downloaded marks are validated.
                int count = radio.playlist.size();                      
               for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) continue;        
                    String key = item.getUri();
                    if (radio.audioCacheService.contains(key)) {
                        boolean downloaded = radio.audioCacheService.get(key).isDownloaded();  
                        if (downloaded) {
                            if (!(caching && radio.isCached(key))) {
                                radio.audioCacheService.setDownloaded(key, false);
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
        // Nothing is redrawn after cancellation or when no record changed.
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
