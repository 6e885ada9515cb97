package con.music.songs.loader.tube;

/**
 * The tags of a file or asset, as the track-info dialog shows them; empty() when there are none.
 */
public class TrackMetadata {

	private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();

	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;

	TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	public static TrackMetadata empty() {
		return EMPTY;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}
}
