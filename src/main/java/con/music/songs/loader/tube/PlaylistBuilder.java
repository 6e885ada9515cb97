package con.music.songs.loader.tube;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Builds a Playlist step by step. Tracks come from the four parallel RadioNNNNN_track_* arrays;
 * a PLAYLIST entry is fetched and parsed into its live streams, which only the playlist manager
 * does, on its worker thread, where a cancel stops the build between entries.
 */
public class PlaylistBuilder extends PlaylistTask {

	private final Playlist playlist = new Playlist();

	public PlaylistBuilder(Context context) {
	}

	public PlaylistBuilder(String id, String title) {
		playlist.id = id;
		playlist.title = title;
	}

	public PlaylistBuilder setId(String id) {
		playlist.id = id;
		return this;
	}

	public PlaylistBuilder setOwner(String className) {
		playlist.owner = className;
		return this;
	}

	public PlaylistBuilder setDescription(String description) {
		playlist.description = description;
		return this;
	}

	public PlaylistBuilder setImage(String image) {
		playlist.image = image;
		return this;
	}

	public PlaylistBuilder setLink(String link) {
		playlist.link = link;
		return this;
	}

	public PlaylistBuilder setLanguage(String language) {
		playlist.language = language;
		return this;
	}

	public PlaylistBuilder setCreated(long created) {
		playlist.created = created;
		return this;
	}

	public PlaylistBuilder setAuthor(String author) {
		playlist.author = author;
		return this;
	}

	public PlaylistBuilder setGenre(String genre) {
		playlist.genre = genre;
		return this;
	}

	public PlaylistBuilder setTags(String tags) {
		playlist.tags = tags;
		return this;
	}

	public PlaylistBuilder setTrackSettings(String trackSettings) {
		playlist.trackSettings = trackSettings;
		return this;
	}

	public PlaylistBuilder setExpandMode(ExpandMode mode) {
		playlist.expandMode = mode;
		return this;
	}

	public PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
		playlist.setPlaylistMode(mode);
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode mode) {
		playlist.setRepeatMode(mode);
		return this;
	}

	/**
	 * Reads the four arrays at once; only for a list that Playlist.isExpandable says needs no
	 * fetching.
	 */
	public PlaylistBuilder fromResources(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
		Resources res = context.getResources();
		return addTracks(res.getStringArray(filesId), res.getStringArray(titlesId),
				res.getStringArray(descriptionsId), res.getStringArray(typesId));
	}

	public PlaylistBuilder addTracks(List<AudioItem> tracks) {
		if (tracks != null) {
			playlist.tracks.addAll(tracks);
		}
		return this;
	}

	/**
	 * One track per index of the parallel arrays. A failed fetch fails the build.
	 */
	public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		moveTo(TaskState.RUNNING);
		for (int i = 0; i < files.length && !isCancelled() && !isFailed(); i++) {
			TrackType type = TrackType.valueOf(trackTypes[i]);
			if (type == TrackType.PLAYLIST) {
				try {
					playlist.tracks.addAll(fetch(files[i]));
				} catch (IOException e) {
					e.printStackTrace();
					moveTo(TaskState.FAILED);
				}
			} else {
				playlist.tracks.add(new AudioItem(files[i], titles[i], descriptions[i], type, "", "", ""));
			}
		}
		return this;
	}

	private static List<AudioItem> fetch(String url) throws IOException {
		HttpURLConnection connection = HttpDownloadHelper.openConnection(url, null, null, 10000, 10000);
		try {
			return new TrackParser().parse(connection.getInputStream()).entries;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Null when the build was cancelled or failed.
	 */
	public Playlist build() {
		if (isCancelled() || isFailed()) {
			return null;
		}
		moveTo(TaskState.FINISHED);
		return playlist;
	}
}
