/*
 * Caches drawables as bitmaps in a Picasso LruCache keyed by the decimal string of the index, for
 * example index 7 under key "7". Each read wraps the bitmap in a new BitmapDrawable, using
 * resources from a weakly held context.
 */
package con.music.songs.loader.tube;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache
{
	private final LruCache cache;
    
	private WeakReference contextRef = null;
	
	public LruDrawableCache(Context context)
	{
		cache = new LruCache(context);
		contextRef = new WeakReference(context);
	}
	
	@Override
	public final Drawable getDrawable(int index)
	{
		// Returns null both when no bitmap is cached and when the context has been collected, so a
		// present bitmap still reads as a miss without resources.
		Bitmap bitmap = cache.get(Integer.toString(index));
		Resources res = null;
		
		if (contextRef != null)
		{
		    Context context = (Context) contextRef.get();
		    if (context != null) {
		        res = context.getResources();
		    }
		}
		
		if (bitmap != null && res != null)
			return new BitmapDrawable(res, bitmap);
		else
			return null;
	}
	
	@Override
	public final void putDrawable(int index, Drawable drawable)
	{
		Bitmap bitmap;
		
		if (drawable instanceof BitmapDrawable)
		{
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else 
		{
			// A non-bitmap drawable is drawn into a new ARGB_8888 bitmap at its intrinsic size; a
			// width or height of 0 or -1 is raised to 1, so a drawable with no intrinsic size
			// becomes 1x1.
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			w = (w > 0 ? w : 1);
			h = (h > 0 ? h : 1);
			
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
			drawable.draw(c);
		}
		
		if (bitmap != null) 
		{
			cache.set(Integer.toString(index), bitmap);
		}
	}
	
	@Override
	public final boolean containsDrawable(int index)
	{
		// Checks only that the bitmap is present; getDrawable may still return null if the context
		// is gone.
		return cache.get(Integer.toString(index)) != null;
	}
}
