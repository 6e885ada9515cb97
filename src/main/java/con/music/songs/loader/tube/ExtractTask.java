/*
 * Fetches a stream server's /7.html page in the background, keeps the text between <body> and
 * </body>, and builds StreamStats from its seven comma-separated fields. onPostExecute hands the
 * result to the callback on the main thread, with StreamStats.empty() for any failure.
 */
package con.music.songs.loader.tube;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's statistics from the /7.html page beside it on its server; StreamStats.empty()
 * when the page can't be had or read.
 */
public class ExtractTask extends AsyncTask<String, Void, StreamStats> implements LoadTask {

	private final MetadataCallback callback;

	public ExtractTask(MetadataCallback callback) {
		this.callback = callback;
	}

	@Override
	protected StreamStats doInBackground(String... streamUris) {
		try {
			HttpURLConnection connection = HttpDownloadHelper.openConnection(streamUris[0] + "/7.html", "text/html", null, 10000, 10000);
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[1024];
				for (int n; (n = in.read(buffer)) > 0; ) {
					page.write(buffer, 0, n);
				}
			}
			String body = page.toString("UTF-8").replaceAll("(?s).*<body>(.*)</body>.*", "$1");
			// The limit of 7 keeps any extra commas in the last field, so "1,2,3,4,5,6,7,8" gives
			// seven fields ending in "7,8". Fewer than seven fields yields empty stats.
			String[] fields = body.split(",", 7);
			return fields.length == 7 ? new StreamStats(fields) : StreamStats.empty();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return StreamStats.empty();
		}
	}

	@Override
	protected void onPostExecute(StreamStats stats) {
		callback.onMetadataReceived(stats);
	}
}
