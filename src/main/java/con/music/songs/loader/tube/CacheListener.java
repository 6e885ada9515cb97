/*
 * Callback told the name of a cache entry and its new state.
 */
package con.music.songs.loader.tube;

public interface CacheListener
{
    void onCached(String name, CacheState state);
}
