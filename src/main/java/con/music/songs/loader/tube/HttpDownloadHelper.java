package con.music.songs.loader.tube;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * The HTTP side of FileDownloader: opens the connection, checks the content type, and writes the
 * body to a file.
 */
final class HttpDownloadHelper {

	private static final int REPORT_EVERY_BYTES = 64 * 1024;

	private HttpDownloadHelper() {
	}

	/**
	 * Connects with the given Accept header (and User-Agent, unless null); an answer other than
	 * 2xx is an IOException.
	 */
	static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectTimeoutMillis,
											int readTimeoutMillis) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(connectTimeoutMillis);
		connection.setReadTimeout(readTimeoutMillis);
		if (accept != null) {
			connection.setRequestProperty("Accept", accept);
		}
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		int code = connection.getResponseCode();
		if (code / 100 != 2) {
			connection.disconnect();
			throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + url);
		}
		return connection;
	}

	static boolean isUnacceptableContentType(HttpURLConnection connection, Collection unacceptableTypes) {
		String type = connection.getContentType();
		return type != null && unacceptableTypes.contains(type.split(";")[0].trim().toLowerCase());
	}

	/**
	 * Stops, and deletes what it wrote, when the reporter is cancelled.
	 */
	static void writeToFile(HttpURLConnection connection, File file, DownloadProgressReporter reporter) throws IOException {
		long total = connection.getContentLength();
		long written = 0;
		long reported = 0;
		InputStream in = connection.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			for (int n; !reporter.cancelled && (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
				written += n;
				if (written - reported >= REPORT_EVERY_BYTES || written == total) {
					reporter.report(written, total);
					reported = written;
				}
			}
		} finally {
			out.close();
			// Also closes the body, which may be an endless stream.
			connection.disconnect();
		}
		if (reporter.cancelled) {
			file.delete();
		}
	}
}
