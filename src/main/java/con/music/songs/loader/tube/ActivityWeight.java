package con.music.songs.loader.tube;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * The Class ActivityWeight.
 */
public final class ActivityWeight {
	
	/** The component. */
	public final ComponentName component;
	
	/** The time. */
	public final long time;
	
	/** The weight. */
	public final float weight;

	/**
	 * Instantiates a new activity weight.
	 *
	 * @param component the component
	 * @param time the time
	 * @param weight the weight
	 */
	public ActivityWeight(final ComponentName component, final long time, final float weight) {
		this.component = component;
		this.time = time;
		this.weight = weight;
	}
	
	/**
	 * Instantiates a new activity weight.
	 *
	 * @param component the component
	 * @param time the time
	 * @param weight the weight
	 */
	public ActivityWeight(final String component, final long time, final float weight) {
		// unflattenFromString returns null for a string without a "/", which leaves component
		// null. equals and hashCode both accept a null component.
		this(ComponentName.unflattenFromString(component), time, weight);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ActivityWeight other = (ActivityWeight) obj;
		if (this.component == null) {
			if (other.component != null) {
				return false;
			}
		} else if (!this.component.equals(other.component)) {
			return false;
		}
		if (this.time != other.time) {
			return false;
		}
		// Comparing bits makes NaN equal to NaN and makes 0.0f differ from -0.0f. This matches
		// hashCode.
		if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
			return false;
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ (this.component == null ? 0 : this.component.hashCode());
		// Folds the 64-bit time into 32 bits. For example, 0x100000002 gives 1 ^ 2 = 3.
		result = prime * result + (int) (this.time ^ (this.time >>> 32));
		result = prime * result + Float.floatToIntBits(this.weight);
		return result;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[")
          .append("; activity:").append(this.component)
          .append("; time:").append(this.time)
          .append("; weight:").append(Float.isNaN(this.weight) || Float.isInfinite(this.weight) ? (Object) this.weight : new BigDecimal(this.weight))
          .append("]");
		return sb.toString();
	}
}
