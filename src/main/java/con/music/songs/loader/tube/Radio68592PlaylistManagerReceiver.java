/*
 * Installs the playlists that the playlist manager service reports. On LOADED or EXPANDED it takes
 * the manager's current playlist and applies repeat mode OFF and the activity's playlist mode. It
 * then reconciles the playlist with the service and rebinds the list adapter. NOT_LOADED starts an
 * expansion, and EXPANDED or an ERROR_EXPANDING error hides the refresh spinner.
 */
package con.music.songs.loader.tube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio68592PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio68592 activity;
	public Radio68592PlaylistManagerReceiver(Radio68592 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("con.music.songs.loader.tube.Radio68592.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the swap, against the playlist still shown. It is true when the
			// service has no playlist or holds this station's. Example: a service playing another
			// station gives false, and the new playlist is not pushed to it.
			boolean isCurrentPlaylist = false;
	        if (activity.audioService != null) {
	        	isCurrentPlaylist = activity.audioService.getPlaylist() == null
	            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
			}
	        RepeatMode repeatMode = Radio68592.getRepeatMode();
	        PlaylistMode playlistMode = activity.getPlaylistMode();
	        
			Playlist loadedPlaylist = null;
			// A null playlist from the manager leaves the activity as it was.
			if ((loadedPlaylist = Radio68592_PlaylistManager.getCurrentPlaylist()) != null) {
	            activity.playlist = loadedPlaylist;
	            activity.playlist.setRepeatMode(repeatMode);
	            activity.playlist.setPlaylistMode(playlistMode);
	            
	            // Carry the current track over from the service's playlist.
	            activity.syncWithServicePlaylist(activity.playlist);
	            
				// Update the data model used by the ListAdapter and 
				// refresh the list view.
				activity.updateListAdapter(activity.getListView());

                // Save the playlist
			    activity.savePlaylist();

	            // Only true when audioService is non-null. It hands the new object to a service
	            // that had no playlist or this station's.
	            if (isCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.refresh();
	            }
	            
				activity.refreshPlaybackUi();
				
	        	// A paused service on this playlist gets its time blink started again after the
	        	// list has been rebuilt.
	        	if (activity.audioService != null 
	        			&& activity.isPlayingPlaylist() 
                        && activity.audioService.getState() == PlayerState.Paused) {
					if (activity.positionTimer != null) {
						activity.positionTimer.startBlinking();
					}
	        	}
    		}
        } else if ("con.music.songs.loader.tube.Radio68592.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// Expand the playlist
            activity.expandPlaylist();
        } else if ("con.music.songs.loader.tube.Radio68592.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same reconciliation as for LOADED, but nothing is saved here, because expandPlaylist
			// already asked the manager to save after expanding.
			boolean isCurrentPlaylist = false;
	        if (activity.audioService != null) {
	        	isCurrentPlaylist = activity.audioService.getPlaylist() == null
	        	                     || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
			}
	        RepeatMode repeatMode = Radio68592.getRepeatMode();
	        PlaylistMode playlistMode = activity.getPlaylistMode();
			
	        Playlist expandedPlaylist = null;
			if ((expandedPlaylist = Radio68592_PlaylistManager.getCurrentPlaylist()) != null) {
		        activity.playlist = expandedPlaylist;
		        activity.playlist.setRepeatMode(repeatMode);
		        activity.playlist.setPlaylistMode(playlistMode);

	            // Carry the current track over from the service's playlist.
	            activity.syncWithServicePlaylist(activity.playlist);
	            
				// Update the data model used by the ListAdapter and 
				// refresh the list view.
				activity.updateListAdapter(activity.getListView());
				
	            if (isCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.refresh();
	            }
			}
            
            // Runs whether or not a playlist came back, so the spinner is cleared even on an empty
            // result.
            activity.hideRefreshProgress();
        } else if ("con.music.songs.loader.tube.Radio68592.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("con.music.songs.loader.tube.Radio68592.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("con.music.songs.loader.tube.PlaylistManager.extra.STATUS");
            if (status != null) {
            	// valueOf throws when the STATUS extra names no PlaylistStatus.
            	PlaylistStatus playlistManagerStatus = PlaylistStatus.valueOf(status);
        		switch (playlistManagerStatus) {
    	            case ERROR_EXPANDING:
    	                activity.hideRefreshProgress();
    	        		break;
    	        	default:
    	        		break;
        		}
            }
        }
	}
	
}
