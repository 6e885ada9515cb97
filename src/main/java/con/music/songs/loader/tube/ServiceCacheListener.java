/*
 * Forwards cache state changes for an AudioCacheService. The service broadcasts each change first,
 * then the change is passed on to the service's own listener when one is set.
 */
package con.music.songs.loader.tube;

final class ServiceCacheListener implements CacheListener
{
    final AudioCacheService service;
    
    ServiceCacheListener(AudioCacheService service)
    {
        this.service = service;
    }
    
    @Override
    public final void onCached(String name, CacheState state)
	{       
        service.broadcastStatusChange(name, state);
		
		if (service.listener != null)
		{
		    service.listener.onCached(name, state);
		} /* END block: if (service.listener != null) */
	}
}
