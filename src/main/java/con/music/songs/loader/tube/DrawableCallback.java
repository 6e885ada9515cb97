/*
 * Receives a drawable once an asynchronous load delivers it.
 */
package con.music.songs.loader.tube;

import android.graphics.drawable.Drawable;

public interface DrawableCallback
{
    void onDrawableLoaded(Drawable drawable);
}
