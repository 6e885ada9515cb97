package con.music.songs.loader.tube;

import android.view.View;

/**
 * Finds the view that a fallback network shows its ad in.
 */
final class FallbackViews
{
    private FallbackViews()
    {
    }

    /**
     * The view with the id beneath attachPoint, or null.
     */
    static View findView(View attachPoint, int id)
    {
        return attachPoint.findViewById(id);
    }
}
