package con.music.songs.loader.tube;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network in FallbackManager's chain. A network follows the screens' lifecycle through
 * onCreate, onPause and onResume, which do nothing unless it needs them; when it is chosen as a
 * fallback, its handler is FallbackManager.
 */
public abstract class FallbackNetwork
{
    FallbackHandler handler;
    boolean isFallback;

    public void onCreate(Activity activity)
    {
    }

    public void onPause(Activity activity)
    {
    }

    public void onResume(Activity activity)
    {
    }

    /**
     * Shows the network's ad in chainPoint; false when it shows none.
     */
    protected abstract boolean show(Activity activity, View chainPoint);

    /**
     * The id of the view that the network shows its ad in.
     */
    protected abstract int getViewId();

    protected abstract boolean isAvailable();

    public abstract boolean attach(Activity activity, ViewGroup group, NetworkCallback callback);

    /**
     * The network's position in the fallback chain.
     */
    protected abstract int getIndex();

    public abstract boolean load(Activity activity);
}
