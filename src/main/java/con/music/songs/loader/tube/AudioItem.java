package con.music.songs.loader.tube;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Items come from PlaylistBuilder, PlaylistFile and TrackParser; the uri
 * is a stream or file URL, or an asset's name under the playlist's folder.
 */
public class AudioItem implements Parcelable {

	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.FILE, "", "", "");

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType trackType;
	private final String artist;
	private final String album;
	private final String year;

	AudioItem(String uri, String title, String description, TrackType trackType,
			  String artist, String album, String year) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.trackType = trackType;
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	/**
	 * An item that no playlist holds, so it matches nothing.
	 */
	public static AudioItem empty() {
		return EMPTY;
	}

	public static boolean isSameItem(AudioItem a, AudioItem b) {
		return a == b || (a != null && a.isSameAs(b));
	}

	public boolean isSameAs(AudioItem other) {
		return other != null && uri.equals(other.uri) && trackType == other.trackType;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public TrackType getTrackType() {
		return trackType;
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

	/**
	 * Only remote files can be downloaded into the cache.
	 */
	public boolean isCacheable() {
		return trackType == TrackType.FILE;
	}

	public boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	/**
	 * Remote tracks have a link worth passing on with the title.
	 */
	public boolean hasShareableUri() {
		return trackType != TrackType.ASSET;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(trackType.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(),
					TrackType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
