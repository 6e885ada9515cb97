package con.music.songs.loader.tube;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers from the connectivity service whether the network can be used. AudioCacheService hands
 * it the application context when it starts.
 */
public final class NetworkState {

	private static Context context;

	private NetworkState() {
	}

	static void init(Context anyContext) {
		context = anyContext.getApplicationContext();
	}

	public static boolean isAvailable() {
		if (context == null) {
			return false;
		}
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
