package con.music.songs.loader.tube;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderRunnable implements Runnable
{
    final ThumbnailLoader loader;
    
    private IconLoaderRunnable(ThumbnailLoader loader)
    {
        this.loader = loader;
    }

    IconLoaderRunnable(ThumbnailLoader loader, byte marker)
    {
        this(loader);
    }
    
    @Override
    public final void run()
    {
        // Only one run drains the queue at a time.
        synchronized(this)
		{
		    while (loader.queue.size() > 0)
			{
				LoadRequest request = (LoadRequest) loader.queue.remove(0);
				
				/* loader.queue can contain null values, but we're sure here
				 * that "request" is not null */
				if (request != null)
				{
					// Both checks are needed because the cache can hold the bitmap yet return null
					// without a live context. In that case the icon is loaded again.
					if (loader.cache.containsDrawable( request.index ) && (loader.cache.getDrawable( request.index) != null))
					{
						loader.handler.post( new CachedDrawableDelivery( this, request ) );
					} else 
					{
						Drawable drawable = null;
						Context context = null;
						TypedArray iconsArray = null;
						
						if (loader.contextRef != null) {
						    context = (Context) loader.contextRef.get();
						}
						
						if (loader.arrayRef != null) {
						    iconsArray = (TypedArray) loader.arrayRef.get();
						}
						
						// let's be safe: icon array reference may have been cleared
						// let's reload the icon array from our weak context reference
						if (iconsArray == null && context != null) 
						{
						    loader.reloadArray(context.getResources());
						    
						    if (loader.arrayRef != null) {
						        iconsArray = (TypedArray) loader.arrayRef.get();
						    }
						}
						
						// The index must lie between 0 and the array length. An out-of-range
						// index, or a drawable that is not found, posts nothing, so the target is
						// never called.
						if (context != null && iconsArray != null && request != null && 
						    request.index >= 0 && request.index < 16777215  && request.index < iconsArray.length())
						{
							try 
							{
							    drawable = iconsArray.getDrawable( request.index );
							} catch (Resources.NotFoundException ex) { /* ignored */ }
							
							if (drawable != null) 
							{
								// The drawable is cached before posting, so later requests for the
								// same index take the cached path.
								loader.cache.putDrawable( request.index, drawable );
					            loader.handler.post( new DrawableDelivery( this, request, drawable ) );
							} // end if
						} // end if
					} // end if
				} // end if
			} // end while
		} // end synchronized
    } // end run
}
