/*
 * Updates the elapsed-time text, and the seek bar when present, from the audio service's position,
 * then posts progressUpdater again after 1000 ms while the service is playing. A position of -1
 * shows 0:00. A stopped or paused player gets no repost, so the updates cease until
 * progressUpdater is posted again.
 */
package con.music.songs.loader.tube;

final class Radio68227ProgressUpdateTask implements Runnable
{
   final Radio68227 radio;

   Radio68227ProgressUpdateTask(Radio68227 r)
   {
      radio = r;
   }

   @Override
   public final void run()
   {
      int position;

      if (radio.audioService != null)
      {
         if (radio.seekBar != null)
         {
            position = radio.audioService.getPosition();

            // -1 stands for no known position; it still goes to the bar, while the text shows
            // 0:00.
            if (position != -1)
            {
               radio.seekBar.setProgress(position);
               radio.setTimeText(TimeFormat.format(position));
            }
            else
            {
               radio.seekBar.setProgress(position);
               radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying())
            {
               radio.seekBar.postDelayed(radio.progressUpdater, 1000);
            }
         }
         else
         {
            position = radio.audioService.getPosition();

            if (position != -1)
            {
               radio.setTimeText(TimeFormat.format(position));
            }
            else
            {
               radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying())
            {
               // With no seek bar, the delayed repost goes through timeCurrentView instead.
               radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
            }
         }
      }
   }
}
