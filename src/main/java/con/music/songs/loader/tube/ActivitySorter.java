package con.music.songs.loader.tube;

import java.util.List;

/**
 * Orders share targets by how often and how lately each was chosen.
 */
public interface ActivitySorter {

    /**
     * Sorts the entries by the weights of the chosen activities.
     */
    public void sort(List entries, List activities);
}
