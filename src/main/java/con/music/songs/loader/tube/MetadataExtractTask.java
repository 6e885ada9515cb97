/*
 * Reads tags from an audio file descriptor on a background thread with MediaMetadataRetriever and
 * delivers the resulting TrackMetadata to a listener on the UI thread. Cancelling the task drops
 * the listener, and onPostExecute skips delivery when the task is cancelled or has no listener.
 */
package con.music.songs.loader.tube;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataExtractTask extends AsyncTask<AssetFileDescriptor, Void, TrackMetadata> implements LoadTask
{
    private MetadataListener listener;
    
	public MetadataExtractTask(MetadataListener listener)
	{
	    this.listener = listener;
	}
	
	/**
	 * Uses only the first descriptor, so params must hold at least one element. It returns
	 * TrackMetadata.empty() when that descriptor is null or when reading throws, and returns the
	 * built metadata otherwise.
	 */
	private static TrackMetadata extractMetadata(AssetFileDescriptor... params)
	{
		MediaMetadataRetriever metadata = new MediaMetadataRetriever();
		
		if (params[0] != null)
		{
			try
			{
				AssetFileDescriptor afd = params[0];
				metadata.setDataSource(
						afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					
				// Artist falls back to the album artist tag when the artist tag is missing. A tag
				// absent from the file comes back as null and is passed to the builder unchanged;
				// duration is a string of milliseconds.
				return new TrackMetadataBuilder()
				    .title( metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) )
					.artist( (metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
					           metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                                   metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST) ) )
					.album( metadata.extractMetadata(
							MediaMetadataRetriever.METADATA_KEY_ALBUM   ))
					.year( metadata.extractMetadata(
							MediaMetadataRetriever.METADATA_KEY_YEAR    ))
					.duration( metadata.extractMetadata(
							MediaMetadataRetriever.METADATA_KEY_DURATION))
					.genre( metadata.extractMetadata(
							MediaMetadataRetriever.METADATA_KEY_GENRE	))
					.build();
			} catch (IllegalArgumentException e) 
			{
				// The narrower IllegalArgumentException, which setDataSource throws for an
				// unusable descriptor, is caught before RuntimeException; both only log, then fall
				// through to the empty result.
				e.printStackTrace();
			} catch (RuntimeException e)
			{
				e.printStackTrace();
			} finally
			{
				// Runs after the return value is built and after a caught exception, so the
				// retriever is released on both paths. Since API 29 release may throw IOException.
				try
				{
					metadata.release();
				} catch (java.io.IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return TrackMetadata.empty();
	}

	@Override
	protected final TrackMetadata doInBackground(AssetFileDescriptor... afd)
	{
		return extractMetadata(afd);
	}
	
	@Override
	protected final void onCancelled()
	{
	    // Clearing the reference means a cancelled task can never call back, even if onPostExecute
	    // were reached.
	    listener = null;
	}
	
	@Override
	protected final void onPostExecute(TrackMetadata result)
	{
	    /* bypass callback if this task was cancelled OR
	     * if the reference to our listener is gone */
	    if (isCancelled() || listener == null) return;
	    
		listener.onMetadataLoaded(result);
	}
}
