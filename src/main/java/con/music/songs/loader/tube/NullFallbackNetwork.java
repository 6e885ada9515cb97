/*
 * FallbackNetwork that does nothing. It is never available, and show, attach and load all return
 * false without acting; it reports 0 for both its view id and its index.
 */
package con.music.songs.loader.tube;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullFallbackNetwork extends FallbackNetwork
{
    @Override
    protected final boolean show(Activity activity, View chainPoint)
    {
        return false;
    }
    
    @Override
    protected final int getViewId()
    {
        return 0;
    }

    @Override
    protected final boolean isAvailable()
    {
        return false;
    }
    
	@Override
	public final boolean attach(Activity activity, ViewGroup group, NetworkCallback callback)
	{
		return false;
	}
	
    @Override
    protected final int getIndex()
    {
        return 0;
    }
    
    @Override
    public final boolean load(Activity activity)
    {
        return false;
    }
}
