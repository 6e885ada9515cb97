package con.music.songs.loader.tube;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scores entries by activity weights, then sorts them with ResolveEntry's own ordering.
 */
final class PackageScoreSorter implements ActivitySorter
{
	private final Map scores;

	private final ResolveGroup owner;

	PackageScoreSorter( ResolveGroup owner )
	{
		this.owner = owner;
		this.scores = new HashMap();
	}

	@Override
	public final void sort( List domains, List activities )
	{
		// add all of the filtered launch items to the score hashmap
		int size = domains.size();
		this.scores.clear();
		for (int x = 0; x < size; x++) {
			ResolveEntry entry = (ResolveEntry)domains.get( x );
			entry.weight = 0.0F;
			// Entries sharing a package name overwrite each other here, so only the last one
			// collects a score.
			this.scores.put( entry.resolveInfo.activityInfo.packageName, entry );
		}
		// now, traverse the activities list from the end and add the weight of any activity with a known package name
		// to the corresponding entry in the scores hash map.
		size = activities.size() - 1;
		float bias = 1.0F;
		for (int x = size; x >= 0; x--) {
			ActivityWeight activity = (ActivityWeight)activities.get( x );
			ResolveEntry entry = (ResolveEntry)this.scores.get( activity.component.getPackageName() );
			if (entry != null) {
				entry.weight += activity.weight * bias;
				// Bias decays only on a match, counted from the list end. For example, weights 1,
				// 1, 1 add 1.0, 0.95 and 0.9025.
				bias *= 0.95F;
			}
		}
		// sort the final list
		Collections.sort( domains );
	}
}
