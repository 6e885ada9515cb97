package con.music.songs.loader.tube;

/**
 * Refreshes the seek bar and time labels once. It reposts itself every 1000 ms only while playing,
 * so updates stop on pause.
 */
final class Radio63379ProgressUpdateRunnable implements Runnable 
{
  final Radio63379 radio;
  
  Radio63379ProgressUpdateRunnable(final Radio63379 tube) 
  {
    radio = tube;
  }
  
  @Override
  public final void run() 
  {
	// Make sure we have the audio service
    if (radio.audioService == null) return;
    if (radio.seekBar != null) 
    {
      final int position = radio.audioService.getPosition();
      if (position != -1) 
      {
		radio.seekBar.setProgress(position);  
        radio.setTimeText(TimeFormat.format(position));
      } 
      else 
      {
        // A position of -1 means none is known; it still reaches the seek bar, and the label reads
        // 0:00.
        radio.seekBar.setProgress(position);
        radio.setTimeText("0:00");
      }
      
      // Is the media player still playing?
	  if (radio.audioService.isPlaying()) 
	  {
	    // Schedule another update in the future.
	    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
	  }
    } 
    else 
    {
      // With no seek bar only the time text is updated.
      final int position = radio.audioService.getPosition();
      if (position != -1) 
      {
        radio.setTimeText(TimeFormat.format(position));
      } 
      else 
      {
        radio.setTimeText("0:00");    
      }
      // Is the media player still playing?
	  if (radio.audioService.isPlaying()) 
	  {
	    // Schedule another update in the future.
	    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000);
	  }
    }
    
  }
}
