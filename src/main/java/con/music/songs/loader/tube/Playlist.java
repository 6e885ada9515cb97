package con.music.songs.loader.tube;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of AudioItems with a current index, a play order (sequential or shuffled) and a
 * repeat mode. One instance is shared by an activity, AudioService and the playlist manager; it is
 * made by PlaylistBuilder or PlaylistFile.
 */
public class Playlist {

	String id;
	String title;
	String owner;
	String description;
	String image;
	String link;
	String language;
	long created;
	String author;
	String genre;
	String tags;
	String trackSettings;
	ExpandMode expandMode = ExpandMode.AUTOMATIC;
	final List<AudioItem> tracks = new ArrayList<AudioItem>();

	private int currentIndex = -1;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayerState playerState = PlayerState.Stopped;
	/**
	 * Track indexes in play order; shuffled in SHUFFLE mode with the current track first.
	 */
	private List<Integer> order = new ArrayList<Integer>();

	Playlist() {
	}

	/**
	 * True when the types array holds a PLAYLIST entry, which the playlist manager has to fetch and
	 * expand on its worker thread.
	 */
	public static boolean isExpandable(Context context, int trackTypesId, int trackFilesId) {
		String[] types = context.getResources().getStringArray(trackTypesId);
		String[] files = context.getResources().getStringArray(trackFilesId);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackType.PLAYLIST.name().equals(types[i])) {
				return true;
			}
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The class name of the activity that shows this playlist.
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * The assets folder of the playlist's local tracks: the part of the id before its first '/'.
	 */
	public String getFolder() {
		if (id == null || id.indexOf('/') < 0) {
			return "";
		}
		return id.substring(0, id.indexOf('/'));
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}

	public String getLanguage() {
		return language;
	}

	public long getCreated() {
		return created;
	}

	public String getAuthor() {
		return author;
	}

	public String getGenre() {
		return genre;
	}

	public String getTags() {
		return tags;
	}

	public String getTrackSettings() {
		return trackSettings;
	}

	public List<AudioItem> getTracks() {
		return Collections.unmodifiableList(tracks);
	}

	/**
	 * Two copies of the same playlist share its id; null matches nothing.
	 */
	public boolean isSamePlaylist(Playlist other) {
		return other != null && id != null && id.equals(other.id);
	}

	public int size() {
		return tracks.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < tracks.size();
	}

	/**
	 * Null for an index out of range.
	 */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	public String getUri(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * A track picked while shuffling starts a new play order.
	 */
	public void setCurrentIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
		if (playlistMode == PlaylistMode.SHUFFLE) {
			reorder();
		}
	}

	public boolean isCurrentIndex(int index) {
		return index >= 0 && index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState state) {
		playerState = state;
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	public void setPlaylistMode(PlaylistMode mode) {
		playlistMode = mode;
		reorder();
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	/**
	 * At the end of a track ONE_TRACK keeps the track; past the last track the list starts again
	 * for ALL_TRACKS or a user's request, and otherwise the current index becomes -1.
	 */
	public void moveToNext(AdvanceReason reason) {
		if (tracks.isEmpty() || (reason != AdvanceReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK && currentIndex >= 0)) {
			return;
		}
		int position = playOrder().indexOf(currentIndex) + 1;
		if (position < order.size()) {
			currentIndex = order.get(position);
		} else if (repeatMode == RepeatMode.ALL_TRACKS || reason == AdvanceReason.MANUAL) {
			currentIndex = -1;
			reorder();
			currentIndex = order.get(0);
		} else {
			currentIndex = -1;
		}
	}

	/**
	 * Stays on the first track of the play order.
	 */
	public void moveToPrevious() {
		if (tracks.isEmpty()) {
			return;
		}
		int position = playOrder().indexOf(currentIndex);
		currentIndex = order.get(Math.max(position - 1, 0));
	}

	private List<Integer> playOrder() {
		if (order.size() != tracks.size()) {
			reorder();
		}
		return order;
	}

	private void reorder() {
		order = new ArrayList<Integer>();
		for (int i = 0; i < tracks.size(); i++) {
			order.add(i);
		}
		if (playlistMode == PlaylistMode.SHUFFLE) {
			Collections.shuffle(order);
			if (currentIndex >= 0) {
				order.remove(Integer.valueOf(currentIndex));
				order.add(0, currentIndex);
			}
		}
	}
}
