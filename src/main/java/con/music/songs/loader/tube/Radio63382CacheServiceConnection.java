/*
 * Connects the Radio63382 activity to the audio cache service. On connect it stores the service,
 * enables caching, asks for the station's cache file and starts the sync task. On disconnect it
 * disables caching and lets the activity react.
 */
package con.music.songs.loader.tube;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio63382CacheServiceConnection implements ServiceConnection
{
	/**
	 * The activity whose audioCacheService and cacheEnabled fields this connection writes on
	 * connect and disconnect.
	 */
	final Radio63382 radio;

	Radio63382CacheServiceConnection( Radio63382 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected( ComponentName className, IBinder service )
	{
		// cacheEnabled is set before the saved cache file is requested.
		this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		this.radio.cacheEnabled = true;
		this.radio.audioCacheService.requestLoad( "Radio63382_cache.dat" );
		this.radio.startCacheSyncTask();
	}

	@Override
	public final void onServiceDisconnected( ComponentName name )
	{
		// Caching is marked off before handleCacheDisconnect runs.
		this.radio.cacheEnabled = false;
		this.radio.handleCacheDisconnect();
	}
}
