package con.music.songs.loader.tube;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ThumbnailLoader
{
    /**
     * new Handler() binds to the constructing thread's Looper, so the loader must be built on a
     * thread that has one. Deliveries run on that thread.
     */
    final Handler handler = new Handler();	
	final ArrayList queue;
	final DrawableCache cache;
	
	final IconLoaderRunnable loaderRunnable = new IconLoaderRunnable(this, (byte) 0);
	
	WeakReference contextRef = null;
    WeakReference arrayRef = null;
    
    private int iconArrayId = 0;
	Thread thread = new Thread(loaderRunnable);
	
	ThumbnailLoader(DrawableCache cache, Context context)
	{
		this.cache = cache;
		queue = new ArrayList();
		
	    iconArrayId = R.array.activity_000_icons;
		
		contextRef = new WeakReference(context);
		
		Resources res = context.getResources();
		
		// If getResources returns null, arrayRef stays null until IconLoaderRunnable reloads it
		// through contextRef.
		if (res != null)
    		arrayRef = new WeakReference(res.obtainTypedArray( R.array.activity_000_icons ));
	}
	
	/**
	 * Queues the icon at index for the target and starts a worker to drain the queue; a worker
	 * that finds the queue empty ends at once.
	 */
	public final void enqueue(int index, DrawableCallback target)
	{
	    LoadRequest request = new LoadRequest(this, (byte) 0);
	    request.index = index;
	    request.target = target;
	    synchronized (loaderRunnable)
	    {
	        queue.add(request);
	    }
	    thread = new Thread(loaderRunnable);
	    thread.start();
	}
	
	public final void recycleArray()
	{
	    if (arrayRef != null)
	    {
	        TypedArray a = (TypedArray) arrayRef.get();
	        
	        if (a != null) 
	        {
	            a.recycle();
	        } /* END block: if (a != null) */
	    } /* END block: if (arrayRef != null) */
	}
	
	public final void reloadArray(Resources res)
	{
	    // The old array is recycled before a new one is obtained. A TypedArray must not be read
	    // after recycle.
	    recycleArray();
	    
	    if (res != null) {
	        arrayRef = new WeakReference(res.obtainTypedArray( iconArrayId ));
	    } /* END block: if (res != null) */
	}
}
