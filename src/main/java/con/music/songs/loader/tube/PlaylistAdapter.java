/*
 * Adapts a Playlist that is read afresh on every call, so track changes appear after
 * notifyDataSetChanged; setPlaylist swaps the list and notifies in one step. A null playlist gives
 * zero rows. Rows reuse their child views through a ViewHolder kept in the row's tag, so the row
 * layout must contain row_art, row_title and row_artist.
 */
package con.music.songs.loader.tube;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows a playlist's tracks in a station's row layout: title and description, with the current
 * track marked as playing or paused.
 */
public class PlaylistAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int rowLayoutId;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public AudioItem getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			row = inflater.inflate(rowLayoutId, parent, false);
			holder = new ViewHolder();
			holder.artView = row.findViewById(R.id.row_art);
			holder.titleView = row.findViewById(R.id.row_title);
			holder.artistView = row.findViewById(R.id.row_artist);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		AudioItem item = getItem(position);
		// isCurrentIndex is false for every row while the current index is -1, so no row is bold.
		boolean current = playlist.isCurrentIndex(position);
		PlayerState state = playlist.getPlayerState();
		holder.titleView.setText(item != null ? item.getTitle() : "");
		holder.titleView.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		holder.artistView.setText(item != null ? item.getDescription() : "");
		// The current row shows the pause icon when Paused and the play icon for Playing or
		// Preparing. When the player is Stopped, and on every other row, the icon is cleared,
		// which also wipes a recycled row's old icon.
		if (current && state == PlayerState.Paused) {
			holder.artView.setImageResource(android.R.drawable.ic_media_pause);
		} else if (current && state != PlayerState.Stopped) {
			holder.artView.setImageResource(android.R.drawable.ic_media_play);
		} else {
			holder.artView.setImageDrawable(null);
		}
		return row;
	}
}
