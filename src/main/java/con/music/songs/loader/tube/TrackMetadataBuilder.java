/*
 * Gathers tag strings through chained setters and hands them to TrackMetadata's constructor in
 * build(); a second call to the same setter replaces the first value.
 */
package con.music.songs.loader.tube;

/**
 * Collects the tags that MediaMetadataRetriever gives into a TrackMetadata.
 */
public class TrackMetadataBuilder {

	/**
	 * Each tag stays null until its setter runs, so build() with no calls yields all-null tags, as
	 * TrackMetadata.empty() does.
	 */
	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	public TrackMetadataBuilder title(String title) {
		this.title = title;
		return this;
	}

	public TrackMetadataBuilder artist(String artist) {
		this.artist = artist;
		return this;
	}

	public TrackMetadataBuilder album(String album) {
		this.album = album;
		return this;
	}

	public TrackMetadataBuilder year(String year) {
		this.year = year;
		return this;
	}

	public TrackMetadataBuilder duration(String duration) {
		this.duration = duration;
		return this;
	}

	public TrackMetadataBuilder genre(String genre) {
		this.genre = genre;
		return this;
	}

	public TrackMetadata build() {
		return new TrackMetadata(title, artist, album, year, duration, genre);
	}
}
