/*
 * Wraps a ResolveInfo with a float weight that alone decides ordering, equality and hash. Sorting
 * puts heavier entries first, and toString prints the exact weight.
 */
package con.music.songs.loader.tube;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolveEntry implements Comparable<Object>
{
  public final ResolveInfo resolveInfo;
  /**
   * This is a mutable sort key, so changing it while the entry is in a sorted or hashed collection
   * changes its place and hash.
   */
  public float             weight;
  final ResolveGroup          owner;
  
  public ResolveEntry(ResolveGroup group, ResolveInfo info) 
  {
    owner = group;
    resolveInfo = info;
  }
  
	@Override
  public final int compareTo(Object another) 
	{
    final ResolveEntry that = (ResolveEntry)another;
    // Sorts by descending weight using the difference of raw float bits. Weights 2.0 and 1.0 have
    // bits 0x40000000 and 0x3F800000, so the 2.0 entry comes first.
    return Float.floatToIntBits(that.weight) - Float.floatToIntBits(weight);
  }
	
  @Override
  public final boolean equals(Object object) 
  {
    if (this == object) return true;
    if (object == null) return false;
    if (getClass() != object.getClass()) return false;
    final ResolveEntry other = (ResolveEntry)object;
    // Only weight is compared, so entries with different resolveInfo but equal weight are equal.
    if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) return false;
    return true;
  }

	@Override
  public final int hashCode() 
	{
    final int prime = 31;
    int result = 1;
    result = prime * result + Float.floatToIntBits(weight);
    return result;
  }
  
	@Override
  public final String toString() 
	{
    StringBuilder out = new StringBuilder();
    // BigDecimal shows the exact binary value of the float, so 0.1f prints as
    // 0.100000001490116119384765625.
    out.append("[")
    .append("resolveInfo:").append(resolveInfo.toString())
    .append("; ")
    .append("weight:").append(new BigDecimal(weight))
    .append("]");
    return out.toString();
  }
}
