/*
 * Mutable pair of icon index and callback target, queued by ThumbnailLoader and tied to its owning
 * loader.
 */
package con.music.songs.loader.tube;

final class LoadRequest
{
    final ThumbnailLoader owner;
    
    public int index;
	public DrawableCallback target;
	
	private LoadRequest(ThumbnailLoader outer)
	{
	    owner = outer;
	}

	LoadRequest(ThumbnailLoader outer, byte marker)
	{
	    this(outer);
	}
}
