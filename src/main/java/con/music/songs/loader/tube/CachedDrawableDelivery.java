/*
 * Runnable posted when the drawable for an index is already cached; at run time it reads the
 * drawable from the loader's cache again. It passes that drawable to the request's target and
 * skips a null target or a drawable that is now missing.
 */
package con.music.songs.loader.tube;

import android.graphics.drawable.Drawable;

final class CachedDrawableDelivery implements Runnable
{
    final IconLoaderRunnable runner;
    
    final LoadRequest request;
    
    CachedDrawableDelivery(IconLoaderRunnable outer, LoadRequest aRequest)
    {
        this.runner = outer;
        this.request = aRequest;
    }
    
    @Override
    public final void run()
	{
		if (request.target != null)
		{
			Drawable drawable = runner.loader.cache.getDrawable( request.index );
			if (drawable != null) {
				request.target.onDrawableLoaded( drawable );
			}
		}
	}
}
