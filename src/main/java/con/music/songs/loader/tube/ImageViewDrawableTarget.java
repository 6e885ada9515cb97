/*
 * Puts a loaded drawable into an ImageView held by a soft reference, but only while the view's tag
 * still equals the Integer tagId given at construction. On a match, it clears the tag and sets the
 * image, so a view re-tagged for another item ignores the late result.
 */
package con.music.songs.loader.tube;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewDrawableTarget implements DrawableCallback
{
    private final int tagId;
    
    private final SoftReference viewRef;
    
    public ImageViewDrawableTarget(ImageView view, int tagId)
    {
        viewRef = new SoftReference(view);
        this.tagId = tagId;
    }
    
	@Override
	public final void onDrawableLoaded(Drawable drawable)
	{
	    final ImageView view = (ImageView) viewRef.get();
		
		if (view != null)
		{
		    final Object tag = view.getTag();
		    
		    if (tag != null && tag instanceof Integer)
		    {
		        if ((Integer) tag == tagId)
		        {
		            view.setTag(null);
		            view.setImageDrawable(drawable);
		        }
		    }
		}
	}
}
