/*
 * Builds the home list from two parallel string arrays. titles gives each row's label and the list
 * length, and divisions, at the same index, names the screen a tap launches. Row icons are loaded
 * by a ThumbnailLoader backed by an LRU drawable cache and keyed by row position. Its array is
 * recycled when the activity is destroyed.
 */
package con.music.songs.loader.tube;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The home screen: the eight stations, each with its icon and name; a tap opens the station.
 */
public class HomeActivity extends SherlockListActivity {

	private ThumbnailLoader thumbnailLoader;
	private String[] titles;
	private String[] divisions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titles = getResources().getStringArray(R.array.activity_000_titles);
		divisions = getResources().getStringArray(R.array.activity_000_divisions);
		thumbnailLoader = new ThumbnailLoader(new LruDrawableCache(this), this);
		setListAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public Object getItem(int position) {
				return titles[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.home_row, parent, false);
				((TextView) row.findViewById(R.id.name)).setText(titles[position]);
				// A recycled row still holds the icon of the position it showed before, so the
				// icon is cleared and re-tagged before the load for this position is queued.
				ImageView icon = (ImageView) row.findViewById(R.id.icon);
				icon.setImageDrawable(null);
				icon.setTag(position);
				thumbnailLoader.enqueue(position, new ImageViewDrawableTarget(icon, position));
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView list, View itemView, int position, long id) {
		// divisions must be at least as long as titles, since every listed position can be tapped.
		ActivityLauncher.launchByName(this, divisions[position], titles[position]);
	}

	@Override
	protected void onDestroy() {
		thumbnailLoader.recycleArray();
		super.onDestroy();
	}
}
