/*
 * Saves and restores a Playlist as one JSON object in the app's private files. Loading takes two
 * calls: load reads and parses the file into the json field, then readPlaylist turns that object
 * into a Playlist. readPlaylist therefore needs a prior successful load. save writes the playlist
 * given to the constructor. load and save move the task state to RUNNING, then to FINISHED, or to
 * FAILED on bad JSON, and report errors as IOException.
 */
package con.music.songs.loader.tube;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps a Playlist as JSON in a file of the app's private storage. load throws
 * FileNotFoundException for a missing file and sets lastModified to the file's time.
 */
public class PlaylistFile extends PlaylistTask {

	/**
	 * The file's modification time in epoch milliseconds, after load.
	 */
	public long lastModified;
	private Playlist playlist;
	private JSONObject json;

	public PlaylistFile() {
	}

	public PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
	}

	public void load(Context context, String filename) throws IOException {
		moveTo(TaskState.RUNNING);
		InputStream in = context.openFileInput(filename);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0 && !isCancelled(); ) {
				bytes.write(buffer, 0, n);
			}
			json = new JSONObject(bytes.toString("UTF-8"));
			// Set only after the text has parsed, so a failed load leaves the previous value.
			lastModified = context.getFileStreamPath(filename).lastModified();
			moveTo(TaskState.FINISHED);
		} catch (JSONException e) {
			moveTo(TaskState.FAILED);
			// The state is marked FAILED before the JSONException is wrapped, so callers handle a
			// single exception type.
			throw new IOException("Not a playlist: " + filename, e);
		} finally {
			in.close();
		}
	}

	/**
	 * The playlist that load read.
	 */
	public Playlist readPlaylist(Context context) throws IOException {
		try {
			// Only id and the tracks array are required; every other field uses optString or
			// optLong, which give "" or 0 when the key is absent.
			PlaylistBuilder builder = new PlaylistBuilder(json.getString("id"), json.optString("title"))
					.setOwner(json.optString("owner"))
					.setDescription(json.optString("description"))
					.setImage(json.optString("image"))
					.setLink(json.optString("link"))
					.setLanguage(json.optString("language"))
					.setCreated(json.optLong("created"))
					.setAuthor(json.optString("author"))
					.setGenre(json.optString("genre"))
					.setTags(json.optString("tags"))
					.setTrackSettings(json.optString("trackSettings"));
			Playlist loaded = builder.build();
			JSONArray tracks = json.getJSONArray("tracks");
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject track = tracks.getJSONObject(i);
				// Tracks go straight into the built playlist. Each needs uri and type, and a type
				// naming no TrackType constant makes valueOf throw IllegalArgumentException, which
				// is reported below as IOException.
				loaded.tracks.add(new AudioItem(track.getString("uri"), track.optString("title"),
						track.optString("description"), TrackType.valueOf(track.getString("type")),
						track.optString("artist"), track.optString("album"), track.optString("year")));
			}
			return loaded;
		} catch (JSONException | IllegalArgumentException e) {
			throw new IOException("Not a playlist", e);
		}
	}

	public void save(Context context, String filename) throws IOException {
		moveTo(TaskState.RUNNING);
		try {
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				tracks.put(new JSONObject()
						.put("uri", item.getUri())
						.put("title", item.getTitle())
						.put("description", item.getDescription())
						.put("type", item.getTrackType().name())
						.put("artist", item.getArtist())
						.put("album", item.getAlbum())
						.put("year", item.getYear()));
			}
			// JSONObject.put with a null value leaves the key out, so a null title is not written
			// and optString reads it back as "".
			JSONObject out = new JSONObject()
					.put("id", playlist.getId())
					.put("title", playlist.getTitle())
					.put("owner", playlist.getOwner())
					.put("description", playlist.getDescription())
					.put("image", playlist.getImage())
					.put("link", playlist.getLink())
					.put("language", playlist.getLanguage())
					.put("created", playlist.getCreated())
					.put("author", playlist.getAuthor())
					.put("genre", playlist.getGenre())
					.put("tags", playlist.getTags())
					.put("trackSettings", playlist.getTrackSettings())
					.put("tracks", tracks);
			// MODE_PRIVATE replaces any existing file of that name, and FINISHED is set only after
			// the stream has closed.
			OutputStream stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				stream.write(out.toString().getBytes("UTF-8"));
			} finally {
				stream.close();
			}
			moveTo(TaskState.FINISHED);
		} catch (JSONException e) {
			moveTo(TaskState.FAILED);
			throw new IOException("Cannot write " + filename, e);
		}
	}
}
