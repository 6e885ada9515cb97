package con.music.songs.loader.tube;

import android.app.Activity;
import android.view.View;

/**
 * Hands a network that failed to show its ad on to the next one in the chain.
 */
public interface FallbackHandler
{
    void resetFallbackIndex();

    void getNextFallbackNetwork(Activity activity, View attachPoint);
}
