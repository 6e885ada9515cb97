package con.music.songs.loader.tube;

/**
 * Entries are addressed by a string key; setProgress with a state also records the content length.
 */
public interface CacheStore
{
    String getFolder();
    CacheItem get(String key);
    String getFileName(String key);
    String getDownloadPath(String key);
    String getPath(String key);
    CacheState getState(String key);
    void addListener(CacheListener listener);
    boolean contains(String key);
    boolean isReady(String key);
    void setProgress(String key, int contentLength, CacheState state);
    void setState(String key, CacheState state);
    void setPath(String key, String path);
    void setDownloaded(String key, boolean downloaded);
    void setProgress(String key, int progress);
}
