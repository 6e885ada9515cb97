/*
 * Reads a track's tags with MediaMetadataRetriever on an AsyncTask worker and hands a
 * TrackMetadata to the listener on the main thread. Each tag goes to the builder as the retriever
 * returns it, so a missing tag arrives as null. The artist is the exception: it falls back to the
 * album artist. A RuntimeException while opening the source or reading tags yields
 * TrackMetadata.empty().
 */
package con.music.songs.loader.tube;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of a remote or local file; TrackMetadata.empty() when it can't.
 */
public class FileInfoLoader extends AsyncTask<String, Void, TrackMetadata> implements LoadTask {

	private final MetadataListener listener;

	public FileInfoLoader(MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackMetadata doInBackground(String... uris) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Only URIs starting with "http" use the overload that takes a header map, here an
			// empty one; anything else is opened as a local path.
			if (uris[0].startsWith("http")) {
				retriever.setDataSource(uris[0], new HashMap<String, String>());
			} else {
				retriever.setDataSource(uris[0]);
			}
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			return new TrackMetadataBuilder()
					.title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.artist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
					.build();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return TrackMetadata.empty();
		} finally {
			try {
				retriever.release();
			} catch (java.io.IOException ignored) {
			}
		}
	}

	@Override
	protected void onPostExecute(TrackMetadata metadata) {
		listener.onMetadataLoaded(metadata);
	}
}
