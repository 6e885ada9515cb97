/*
 * Runnable that hands an already loaded drawable to the request's target on the handler's thread,
 * and does nothing when the request has no target.
 */
package con.music.songs.loader.tube;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable
{
    final IconLoaderRunnable runner;
    
    final LoadRequest request;
    final Drawable drawable;
    
    DrawableDelivery(IconLoaderRunnable outer, LoadRequest aRequest, Drawable aDrawable) 
    {
       runner = outer;
       request = aRequest;
       drawable = aDrawable;
    }
    
    @Override
    public final void run()
	{
		if (request.target != null)
			request.target.onDrawableLoaded( drawable );
	}
}
