/*
 * Works in the background through every item of the activity's playlist and brings the cache
 * service's per-track records in line with the files and with what is playing. With an audio
 * service it clears downloaded marks it cannot confirm, starts downloads of queued cacheable
 * non-live items, resets stale PLAYING or STREAMING records to STOPPED, and writes the current
 * item's live state. Without an audio service it only rechecks downloaded marks. Any change sets a
 * flag that, back on the UI thread, makes the list adapter redraw.
 */
package con.music.songs.loader.tube;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio68226CacheSyncTask extends AsyncTask<Object, Boolean, Object>
{
   /**
    * Must be set by the creator before execute(), since doInBackground reads it without a null
    * check.
    */
   Radio68226 radio;

   @Override
   protected final Object doInBackground(Object[] params)
   {
      // Turns true as soon as any record changes, and is returned so onPostExecute can decide
      // whether to redraw.
      Boolean refresh = false;

      if (radio.playlist != null && radio.audioCacheService != null)
      {
         final boolean isConnected = NetworkState.isAvailable();
         final boolean isRoaming = NetworkState.isAvailable();

         if (radio.audioService != null)
         {
            //we only care about the current item if that's what we're playing.

            final boolean isCurrentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            // When another playlist is playing, the empty item is compared instead, so no entry of
            // this playlist counts as current.
            AudioItem currentItemPlaying = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
            final int size = radio.playlist.size();

            for (int i = 0; i < size; i++)
            {
               // Checked before each item so that cancel() stops the loop early; changes already
               // written stay, and onCancelled runs instead of onPostExecute.
               if (isCancelled())
               {
                  break;
               }

               final AudioItem item = radio.playlist.getItem(i);

               if (item != null)
               {
                  final String id = item.getUri();
                  final boolean isCurrentItem = item.isSameAs(currentItemPlaying);
                  final CacheState state;
                  final CacheItem cacheItem;

                  //first update track from last known state to current. if completed, make sure it still exists.

                  if (radio.audioCacheService.contains(id))
                  {
                     cacheItem = radio.audioCacheService.get(id);

                     // A downloaded mark survives only if the network is available and the file
                     // exists; while offline every downloaded mark is cleared, because isConnected
                     // short-circuits the file check.
                     if (cacheItem.isDownloaded() && !(isConnected && radio.track68226FileExists(id)))
                     {
                        //here the item is marked as downloaded but the file can't be confirmed.  mark as not.

                        radio.audioCacheService.setDownloaded(id, false);
                        refresh = true;
                     }

                     state = cacheItem.getState();

                     // Queued items are considered only while downloads are possible, and only
                     // cacheable ones that are not live streams.
                     if (isRoaming && state == CacheState.QUEUED)
                     {
                        //if the item can be cached, start its download.

                        if (item.isCacheable() && !item.getTrackType().isLiveStream())
                        {
                           radio.audioCacheService.download(item.getUri(), false, false);
                        }
                     }
                     else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
                     {
                        //if it was last playing/streaming but no longer, then note as stopped.

                        if (!isCurrentPlaylist || !isCurrentItem)
                        {
                           // A record still marked PLAYING or STREAMING from an earlier pass is
                           // reset once its track is no longer the current item of the playing
                           // playlist.
                           radio.audioCacheService.setState(id, CacheState.STOPPED);
                           refresh = true;
                        }
                     }
                  }

                  // Runs whether or not the item had a cache record, so the current item's state
                  // is written on every pass; if it is neither playing nor paused, its record is
                  // left as it was.
                  if (isCurrentPlaylist && isCurrentItem)
                  {
                     // Playing is checked before paused; for example, a playing stream is marked
                     // STREAMING and never PAUSED.
                     if (radio.audioService.isPlaying())
                     {
                        if (radio.audioService.isStreaming())
                        {
                           radio.audioCacheService.setState(id, CacheState.STREAMING);
                           refresh = true;
                        }
                        else
                        {
                           radio.audioCacheService.setState(id, CacheState.PLAYING);
                           refresh = true;
                        }
                     }
                     else if (radio.audioService.isPaused())
                     {
                        radio.audioCacheService.setState(id, CacheState.PAUSED);
                        refresh = true;
                     }
                  }
               }
            }
         }
         else
         {
            //no audio service: only check that completed downloads can still be confirmed.

            final int size = radio.playlist.size();

            for (int i = 0; i < size; i++)
            {
               if (isCancelled())
               {
                  break;
               }

               final AudioItem item = radio.playlist.getItem(i);

               if (item != null)
               {
                  final String id = item.getUri();

                  // Same rule as the branch above: without a connection, or without the file, the
                  // downloaded mark is dropped.
                  if (radio.audioCacheService.contains(id) && radio.audioCacheService.get(id).isDownloaded()
                     && !(isConnected && radio.track68226FileExists(id)))
                  {
                     radio.audioCacheService.setDownloaded(id, false);
                     refresh = true;
                  }
               }
            }
         }
      }

      return new Boolean(refresh);
   }

   @Override
   protected final void onCancelled()
   {
   }

   @Override
   protected final void onPostExecute(Object result)
   {
      final Boolean refresh = (Boolean)result;

      // Only a sync that finished and changed something redraws the list; the adapter may still be
      // null if no list has been set.
      if (!isCancelled() && (Boolean)refresh)
      {
         final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();

         if (adapter != null)
         {
            adapter.notifyDataSetChanged();
         }
      }
   }
}
