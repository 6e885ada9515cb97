/*
 * Once metadata is loaded, removes dialog 3, calls cancelTrackInfo, and copies the item's title
 * and description plus the artist, album and year from the metadata into the activity. It then
 * sets showingTrackInfo and shows dialog 2.
 */
package con.music.songs.loader.tube;

final class TrackInfoCallback implements MetadataListener
{
   final Radio68226 radio;
   final AudioItem item;

   TrackInfoCallback(Radio68226 r, AudioItem i)
   {
      radio = r;
      item = i;
   }

   @Override
   public final void onMetadataLoaded(TrackMetadata trackInfo)
   {
      radio.removeDialog(3);
      radio.cancelTrackInfo();
      radio.trackInfoTitle = item.getTitle();

      // A null result still opens the dialog, with artist, album and year left blank.
      if(trackInfo != null)
      {
         radio.trackInfoArtist = trackInfo.getArtist();
         radio.trackInfoAlbum = trackInfo.getAlbum();
         radio.trackInfoYear = trackInfo.getYear();
      }
      else
      {
         radio.trackInfoArtist = "";
         radio.trackInfoAlbum = "";
         radio.trackInfoYear = "";
      }

      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      radio.showingTrackInfo = true;
      radio.resetTrackInfoScroll();
      radio.showDialog(2);
   }
}
