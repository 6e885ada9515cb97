/*
 * Receives loaded metadata for an audio item and fills the radio's track info fields from it, then
 * swaps dialog 3 for dialog 2 to show them.
 */
package con.music.songs.loader.tube;

final class Radio68227TrackInfoCallback implements MetadataListener
{
   final Radio68227 radio;
   final AudioItem item;

   Radio68227TrackInfoCallback(Radio68227 r, AudioItem i)
   {
      radio = r;
      item = i;
   }

   @Override
   public final void onMetadataLoaded(TrackMetadata trackInfo)
   {
      radio.removeDialog(3);
      radio.cancelTrackInfo();
      radio.trackTitle = item.getTitle();

      // A null result still opens the dialog, with artist, album and year set to empty strings
      // instead.
      if(trackInfo != null)
      {
         radio.trackArtist = trackInfo.getArtist();
         radio.trackAlbum = trackInfo.getAlbum();
         radio.trackYear = trackInfo.getYear();
      }
      else
      {
         radio.trackArtist = "";
         radio.trackAlbum = "";
         radio.trackYear = "";
      }

      radio.trackShoutcast = "";
      radio.trackDescription = item.getDescription();
      radio.showingTrackInfo = true;
      radio.resetTrackInfoScroll();
      radio.showDialog(2);
   }
}
