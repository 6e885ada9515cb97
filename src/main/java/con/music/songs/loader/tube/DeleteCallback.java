/*
 * Handles the result of deleting the cached file for one key. On success, it marks the entry as
 * not downloaded and READY, then broadcasts the deletion; on failure, it broadcasts an error text
 * that names the path.
 */
package con.music.songs.loader.tube;

final class DeleteCallback implements DeleteResultListener
{
    final AudioCacheService service;
    
    final String key;
    final String path;
    
    DeleteCallback(AudioCacheService serv, String key, String path)
    {
        this.service = serv;
        this.key = key;
        this.path = path;
    }
    
    @Override
    public final void onDeleteResult(boolean status)
	{
	    if (status)
	    {
	        service.cache.setDownloaded(key, false);
	        service.cache.setState(key, CacheState.READY);
	        service.broadcastDeleted(key, path);
	    } else
	    {
            service.broadcastErrorMessage(key, service.getString(R.string.unable_to_delete_file, path) );
	    }
	}
}
