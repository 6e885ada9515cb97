/*
 * Stand-in for the LeadBolt ad network (not part of the app): the real network's SDK cannot be
 * had here. It takes part in FallbackManager's chain like any network but never shows, attaches
 * or loads an ad.
 */
package con.music.songs.loader.tube;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class LeadBoltNetwork extends FallbackNetwork
{
    @Override
    protected boolean show(Activity activity, View chainPoint)
    {
        return false;
    }

    @Override
    protected int getViewId()
    {
        return View.NO_ID;
    }

    @Override
    protected boolean isAvailable()
    {
        return false;
    }

    @Override
    public boolean attach(Activity activity, ViewGroup group, NetworkCallback callback)
    {
        return false;
    }

    @Override
    protected int getIndex()
    {
        return 0;
    }

    @Override
    public boolean load(Activity activity)
    {
        return false;
    }
}
