package con.music.songs.loader.tube;

import java.util.List;

/**
 * Saved playlists listener
 */
public interface PlaylistsListener {

    /**
     * Playlists have been loaded
     */
    public void onListsLoaded(List playlistNames, List playlistTimes);
}
