package con.music.songs.loader.tube;

/**
 * Shows the info dialog for an item with only its title and description; every other field is
 * blank.
 */
final class ErrorPoster implements Runnable
{
   final Radio68227 radio;
   final AudioItem item;

   ErrorPoster(Radio68227 r, AudioItem i)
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

      radio.trackTitle = item.getTitle();
      radio.trackArtist = "";
      radio.trackAlbum = "";
      radio.trackYear = "";
      radio.trackShoutcast = "";
      radio.trackDescription = item.getDescription();
      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }
}
