package con.music.songs.loader.tube;

/**
 * What an ad network tells the screen that attached it.
 */
public interface NetworkCallback
{
}
