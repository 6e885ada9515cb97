/*
 * Holds one shared EmptyMarker, created when this class is loaded.
 */
package con.music.songs.loader.tube;

final class MarkerHolder
{
    public final static EmptyMarker empty = new EmptyMarker((byte) 0);
}
