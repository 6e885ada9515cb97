/*
 * Turns received stream statistics into the activity's track-info fields and opens the info
 * dialog. It first removes dialog 3 and calls cancelTrackInfo. It then builds a title and a
 * multi-line status block, or uses only the item's title with an empty status when no statistics
 * came. Artist, album and year are always blanked, and showingTrackInfo is set before dialog 2 is
 * shown.
 */
package con.music.songs.loader.tube;

final class Radio68227MetadataCallback implements MetadataCallback
{
   final Radio68227 radio;
   final AudioItem item;

   Radio68227MetadataCallback(Radio68227 r, AudioItem i)
   {
      radio = r;
      item = i;
   }

   @Override
   public final void onMetadataReceived(StreamStats stats)
   {
      radio.removeDialog(3);
      radio.cancelTrackInfo();

      // Compared by reference with StreamStats.empty(), so only that exact instance counts as no
      // data.
      if (stats != null && stats != StreamStats.empty())
      {
         final String newline = System.getProperty("line.separator");

         // With no song title the title stands alone, with no trailing blank lines.
         if (stats.getSongTitle().length() > 0)
         {
            radio.trackTitle = item.getTitle()
               + newline + newline + stats.getSongTitle();
         }
         else
         {
            radio.trackTitle = item.getTitle();
         }

         // Five lines joined by the platform line separator: online or offline status, current and
         // unique listeners, peak, maximum and bitrate; any nonzero status picks the online
         // string.
         radio.trackShoutcast = (
               (stats.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + newline +
               radio.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(), stats.getUniqueListeners()) + newline +
               radio.getString(R.string.metadata_peak_listeners, stats.getPeakListeners()) + newline +
               radio.getString(R.string.metadata_max_listeners, stats.getMaxListeners()) + newline +
               radio.getString(R.string.metadata_bitrate, stats.getBitrate())
         );
      }
      else
      {
         radio.trackTitle = item.getTitle();
         radio.trackShoutcast = "";
      }

      radio.trackArtist = "";
      radio.trackAlbum = "";
      radio.trackYear = "";
      radio.trackDescription = item.getDescription();
      radio.showingTrackInfo = true;
      radio.resetTrackInfoScroll();
      radio.showDialog(2);
   }
}
