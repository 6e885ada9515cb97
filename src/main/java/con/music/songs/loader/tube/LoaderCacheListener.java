package con.music.songs.loader.tube;

/**
 * Does for a freshly loaded cache map what ServiceCacheListener does for the first one.
 */
final class LoaderCacheListener implements CacheListener {

	private final CacheListener serviceListener;

	LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		serviceListener = new ServiceCacheListener(receiver.service);
	}

	@Override
	public void onCached(String name, CacheState state) {
		serviceListener.onCached(name, state);
	}
}
