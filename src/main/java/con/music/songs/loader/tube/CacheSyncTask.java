package con.music.songs.loader.tube;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task which will keep the cache states and the songs play in sync.
 */
final class CacheSyncTask extends AsyncTask<Object, Object, Object> 
{
  /**
   * Must be set before execute; doInBackground dereferences it without a check.
   */
  Radio63378 radio;

  @Override
  protected final Object doInBackground(Object... params) 
  {
    boolean update = false;
    // With no playlist or no cache service, nothing is examined and false is returned, so the list
    // is not refreshed.
    if ((radio.playlist != null) && (radio.audioCacheService != null)) 
    {
      // Network state flags.
      final boolean connected = NetworkState.isAvailable();
      final boolean cacheAllowed = NetworkState.isAvailable();
      if (radio.audioService != null) 
      {
        // Is this our current playlist?
        final boolean validPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
        boolean streamingEnabled = false;
        // Current audio item of the service, or the empty item if another
        // playlist is loaded.
        final AudioItem currentItem = validPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
        final int count = radio.playlist.size();
        
	// Cancellation is checked on every item, so a cancelled pass stops partway through.
	for (int i = 0; i < count && !this.isCancelled(); i++) 
	{
	  final AudioItem item = radio.playlist.getItem(i);
		
          if (item == null) continue;
          final String uri = item.getUri();
          final boolean currentSong = item.isSameAs(currentItem);
          // Check if the track exists in the cache.
          if (radio.audioCacheService.contains(uri)) 
          {            
            final CacheItem cacheItem = radio.audioCacheService.get(uri);
            // Validate the internet state of local tracks.
            if (cacheItem.isDownloaded() && !(connected && radio.isCached(uri))) 
            {
              radio.audioCacheService.setDownloaded(uri, false);
              update = true;
            }
            final CacheState state = cacheItem.getState();
            // Queued tracks are enqueued only when caching is allowed, and only if they are
            // cacheable and not live streams.
            if (cacheAllowed && (state == CacheState.QUEUED)) 
            {
              // Queue the song for caching if it can be cached.
              if (item.isCacheable() && !item.getTrackType().isLiveStream()) 
                radio.audioCacheService.download(item.getUri(), false, false);
            } 
            else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && (!validPlaylist || !currentSong)) 
            {
              // Stop a song that still claims to be playing.
              radio.audioCacheService.setState(uri, CacheState.STOPPED);
              update = true;
            }
          }
          // The current song mirrors the player: STREAMING or PLAYING while playing, PAUSED when
          // paused, and unchanged otherwise.
          if (validPlaylist && currentSong) 
          {
            // Mirror the player's state on the current song.
            if (radio.audioService.isPlaying()) 
            {
              streamingEnabled = radio.audioService.isStreaming();
              if (streamingEnabled) 
              {
                radio.audioCacheService.setState(uri, CacheState.STREAMING);
                update = true;
              } 
              else 
              {
                radio.audioCacheService.setState(uri, CacheState.PLAYING);
                update = true;
              }
            } 
            else if (radio.audioService.isPaused()) 
            {
              radio.audioCacheService.setState(uri, CacheState.PAUSED);
              update = true;
            }
          }
	}
      } 
      else 
      {
        // Without an audio service, only validity is checked and no play states change.
        final int count = radio.playlist.size();
        
	for (int i = 0; i < count && !isCancelled(); i++) 
	{
	  final AudioItem item = radio.playlist.getItem(i);
          
	  if (item == null) continue;
          final String uri = item.getUri();
		
          if (radio.audioCacheService.contains(uri)) 
          {
            final CacheItem cacheItem = radio.audioCacheService.get(uri);
			
            // Validate the internet state of local tracks.
            if (cacheItem.isDownloaded() && !(connected && radio.isCached(uri))) 
            {
              radio.audioCacheService.setDownloaded(uri, false);
              update = true;
            }
          }
		}
      }
    }
    // True when any cache entry changed during this pass.
    return update;
  }

  @Override
  protected final void onCancelled() {}

  @Override
  protected final void onPostExecute(Object result) 
  {
    final Boolean update = (Boolean)result;
    // The list is redrawn only when something changed, which avoids needless refreshes after idle
    // passes.
    if (!this.isCancelled() && update) 
    {
      BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
      if (adapter != null) adapter.notifyDataSetChanged();
    }
  }
}
