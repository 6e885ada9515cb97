package con.music.songs.loader.tube;

/**
 * Shows the info dialog for an item with only its title and description; every other field is
 * blank.
 */
final class ShowTrackInfoTask implements Runnable
{
   final Radio68226 radio;
   final AudioItem item;

   ShowTrackInfoTask(Radio68226 r, AudioItem i)
   {
      radio = r;
      item = i;
   }

   @Override
   public final void run()
   {
      radio.removeDialog(3);
      radio.cancelTrackInfo();
      radio.resetTrackInfoScroll();

      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }
}
