/*
 * Mutable track record tied to a TrackParser. Its text fields start as empty strings and entries
 * starts as an empty ArrayList, so a fresh record holds no nulls.
 */
package con.music.songs.loader.tube;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo
{
    final TrackParser outer;
    
    String title;
    String artist;
    String album;
    String genre;
    
    List entries;
    
    private TrackInfo(TrackParser outer)
    {
        this.outer = outer;
        
        title = "";
        artist = "";
        album = "";
        genre = "";
        entries = new ArrayList();
    }

    TrackInfo(TrackParser outer, byte marker)
    {
        this(outer);
    }
}
