package con.music.songs.loader.tube;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Updates the local status of cached items based on the network and playback state.
 */
final class Radio63382CacheRefreshTask extends AsyncTask
{
	/**
	 * Must be set before execute, because doInBackground uses it without a null check.
	 */
	Radio63382 radio;

	@Override
	protected final Object doInBackground( Object[] params )
	{
		// The result is true when any cached flag or state was changed, so onPostExecute knows to
		// refresh the list.
		boolean changed = false;
		// make sure we have all of the data we need
		if (this.radio.playlist != null && this.radio.audioCacheService != null) {
			// Network state is read once, so every item in this pass is judged against the same
			// snapshot.
			boolean wifiConnected = NetworkState.isAvailable();
			boolean networkConnected = NetworkState.isAvailable();
			int size = this.radio.playlist.size();
			if (this.radio.audioService != null) {
				// check if we're playing the current playlist and have an item to check against
				boolean playingThisList = this.radio.playlist.isSamePlaylist( this.radio.audioService.getPlaylist() );
				AudioItem playingItem = (playingThisList
					? this.radio.audioService.getCurrentItem()
					: AudioItem.empty());
				// Cancellation is checked before each item, so a cancel stops the loop between
				// items.
				for (int x = 0; x < size && !this.isCancelled(); x++) {
					AudioItem item = this.radio.playlist.getItem( x );
					if (item != null) {
						String key = item.getUri();
						boolean isPlaying = item.isSameAs( playingItem );
						if (this.radio.audioCacheService.contains( key )) {
							CacheItem cacheItem = this.radio.audioCacheService.get( key );
							if (cacheItem.isDownloaded()) {
								// The cached flag is kept only while Wi-Fi is on and the item is
								// fully cached. If either check fails, the flag is cleared.
								if (!wifiConnected || !radio.isCachedOnDisk( key )) {
									// not cached, blow away the cache value
									this.radio.audioCacheService.setDownloaded( key, false );
									changed = true;
								}
							}
							CacheState itemState = cacheItem.getState();
							// While online, a queued item that can be cached and is not a live
							// stream is downloaded.
							if (networkConnected && itemState == CacheState.QUEUED) {
								if (item.isCacheable()) {
									if (!item.getTrackType().isLiveStream()) {
										this.radio.audioCacheService.download( item.getUri(), false, false );
									}
								}
							}
							else if (itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) {
								// A PLAYING or STREAMING state is reset to STOPPED on every item
								// that is not the current item of this list.
								if (!playingThisList || !isPlaying) {
									this.radio.audioCacheService.setState( key, CacheState.STOPPED );
									changed = true;
								}
							}
						}
						// The current item then gets its live state, even when its key is not yet
						// in the cache service.
						if (playingThisList && isPlaying) {
							if (this.radio.audioService.isPlaying()) {
								if (this.radio.audioService.isStreaming()) {
									this.radio.audioCacheService.setState( key, CacheState.STREAMING );
									changed = true;
								}
								else {
									this.radio.audioCacheService.setState( key, CacheState.PLAYING );
									changed = true;
								}
							}
							else if (this.radio.audioService.isPaused()) {
								this.radio.audioCacheService.setState( key, CacheState.PAUSED );
								changed = true;
							}
						}
					}
				}
			}
			else {
				// Without a playback service only cached flags are checked, and play states are
				// left untouched.
				for (int x = 0; x < size && !this.isCancelled(); x++) {
					AudioItem item = this.radio.playlist.getItem( x );
					if (item != null) {
						String key = item.getUri();
						if (this.radio.audioCacheService.contains( key )) {
							CacheItem cacheItem = this.radio.audioCacheService.get( key );
							if (cacheItem.isDownloaded()) {
								if (!wifiConnected || !radio.isCachedOnDisk( key )) {
									// not cached, blow away the cache value
									this.radio.audioCacheService.setDownloaded( key, false );
									changed = true;
								}
							}
						}
					}
				}
			}
		}
		return new Boolean( changed );
	}

	@Override
	protected final void onCancelled()
	{
		// nothing to do
	}

	@Override
	protected final void onPostExecute( Object result )
	{
		Boolean changed = (Boolean)result;
		// The adapter is notified only when something changed and the task was not cancelled.
		if (!this.isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
