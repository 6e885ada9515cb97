package con.music.songs.loader.tube;

/**
 * Reports a transfer's progress as FileDownloader's PROGRESS broadcasts; setting cancelled stops
 * the transfer.
 */
class DownloadProgressReporter {

	volatile boolean cancelled;
	private final FileDownloader downloader;
	private final String fromUri;

	DownloadProgressReporter(FileDownloader downloader, String fromUri) {
		this.downloader = downloader;
		this.fromUri = fromUri;
	}

	void report(long progressBytes, long totalBytes) {
		downloader.broadcastProgress(fromUri, progressBytes, totalBytes);
	}
}
