/*
 * Store of drawables addressed by an integer index, used by the icon loader.
 */
package con.music.songs.loader.tube;

import android.graphics.drawable.Drawable;

public interface DrawableCache
{
    Drawable getDrawable(int index);
    void putDrawable(int index, Drawable drawable);
    boolean containsDrawable(int index);
}
