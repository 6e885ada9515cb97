/*
 * Parcelable creator that rebuilds an AudioCacheMap from a parcel through its byte-marked
 * constructor and allocates arrays of that type.
 */
package con.music.songs.loader.tube;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel source)
	{
		return new AudioCacheMap(source, (byte) 0);
	}
	
	@Override
	public final Object[] newArray(int size)
	{
		return new AudioCacheMap[size];
	}
}
