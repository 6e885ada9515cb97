/*
 * Groups one ImageView and two TextViews named for art, title and artist.
 */
package con.music.songs.loader.tube;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder
{
    ImageView artView;
    TextView titleView;
    TextView artistView;
}
