/*
 * Stateless class whose byte constructor only delegates to the private one.
 */
package con.music.songs.loader.tube;

public final class EmptyMarker
{
    private EmptyMarker() {}

    EmptyMarker(byte marker)
    {
        this();
    }
}
