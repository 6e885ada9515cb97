/*
 * Shows one radio station's playlist in a list and drives playback through a bound AudioService.
 * An AudioCacheService handles downloads, and a playlist manager service loads, expands and saves
 * the playlist as Radio68592_playlist.json. onCreate either asks the manager for a saved copy,
 * when the playlist is expandable, or builds the playlist from string-array resources. Manager
 * broadcasts then install the playlist through updateListAdapter. onStart binds both services and
 * registers three receivers, and onStop undoes each of these, so the two must stay paired. Track
 * taps, context menu items and control buttons become intents started against the service, while
 * the UI follows the service's broadcasts and the one-second progressUpdater.
 */
package con.music.songs.loader.tube;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Activity that lists the radio tracks and controls their playback.
 */
public class Radio68592 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Posts the track-info error runnables created in onPrepareDialog onto the main thread.
	 */
	private final Handler handler = new Handler();
    /**
     * Rotation of the default display, read at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * -1 means not yet resolved. onCreate fills it once from ShareHelper, and onStart applies it
     * to the action bar on every start.
     */
    int themeId = -1;
    /**
     * Null until the player connection supplies it, and cleared in onDestroy. Every playback path
     * checks it before use.
     */
    AudioService audioService;
	private ServiceConnection playerConnection = new PlayerConnection(this);
	/**
	 * The cache service and store are filled through podcastCacheConnection. cacheAvailable
	 * records that binding so onStop knows to unbind it.
	 */
	AudioCacheService audioCacheService;
    CacheStore cacheStore;
    private ServiceConnection podcastCacheConnection = new CacheConnection(this);
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * Background cache-sync task. At most one is kept, because starting a new one cancels the old
	 * one first.
	 */
	private PlaylistLoaderTask playlistLoaderTask;
    /**
     * The playlist shown in the list. The manager receiver replaces it when a load or an expansion
     * finishes.
     */
    Playlist playlist;

    /**
     * List view state taken from onRestoreInstanceState; onResume applies it once and then drops
     * it.
     */
    private Parcelable savedListState;

    /**
     * Offset between a list row and a playlist index. Row positions have it added
     * (onListItemClick, the context menu), and goto_current_track subtracts it again.
     */
    private int listOffset;
	
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	String statusText;
	SeekBar seekBar;
	TextView timeCurrentView;
	/**
	 * One toast is reused, so a new status message replaces the previous one instead of queuing
	 * behind it.
	 */
	private Toast statusToast = null;
	/**
	 * serviceBound marks a live player connection. bindRequested marks that bindService was
	 * called, which is enough for onStop to unbind.
	 */
	boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Default play mode, read from preferences in each onStart.
     */
    private StreamMode playbackSourceType = StreamMode.STREAM;
    /**
     * The receivers start it when the service pauses and stop it on Preparing, Playing and
     * Stopped.
     */
    PositionTimer positionTimer = new PositionTimer(new Radio68592BlinkRunnable(this));
	
	/**
	 * Set when a configuration instance is handed over, and cleared again in onPause.
	 */
	private boolean retainingConfiguration;
    
    /** 
     * Menu item that activates a progress animation for the duration
     * of the playlist refresh operation.
     */
    private MenuItem refreshMenuItem;
	
	private static boolean debugMode = true;
	
	/**
	 * playlistExpandable means the track types call for expansion by the playlist manager.
	 * needRefreshAction keeps the Refresh menu item. progressPending remembers a spinner that was
	 * requested before the menu item existed. All three survive rotation through the saved state.
	 */
	private boolean playlistExpandable;
	private boolean needRefreshAction;
	private boolean progressPending;
	
	/**
	 * True while bound to the cache service. onStart binds only when it is false, and onStop
	 * unbinds only when it is true.
	 */
	boolean cacheAvailable;
	
	boolean blinkVisible = false;
	
	/**
	 * These start false, so of these four context entries only Share appears unless they are
	 * changed.
	 */
	private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    private boolean canShare = true;
    /**
     * Decides in onCreateOptionsMenu between fitting a ShareActionProvider and removing the share
     * item.
     */
    private boolean hasShareProvider = false;
    
    /**
     * Each receiver field is non-null exactly while it is registered. onStart registers when the
     * field is null, and onStop unregisters it and sets it back to null.
     */
    private Radio68592AudioServiceReceiver audioServiceReceiver;
    private Radio68592PlaylistManagerReceiver playlistManagerReceiver;
    private Radio68592SetRingtoneReceiver setRingtoneReceiver;
    
    /**
     * True on a fresh start until updateListAdapter has seen both a playlist and the service and
     * decided whether to autostart track 0.
     */
    boolean initialLoad;
    
    /**
     * These fields are for maintaining track info in onSaveInstanceState.
     */
    String trackInfoArtist;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
	String trackInfoDescription;
    
    /**
     * Indicates whether the track info dialog is being shown.
     */
    boolean showingTrackInfo;
    
    /**
     * The item whose info is being fetched. It is saved as a parcelable so a rotation restarts the
     * lookup, and it is the value onPrepareDialog works from for dialog 3.
     */
    AudioItem pendingTrackInfoItem;
    
	/**
	 * The running info lookup, kept so that onDestroy can cancel it.
	 */
	LoadTask trackInfoTask;
	
	/**
	 * Content view of dialog 2. onPrepareDialog fills it, and onSaveInstanceState reads its scroll
	 * position.
	 */
	private View trackInfoView;
	
	/**
	 * Dialog scroll position, stored when onSaveInstanceState is called.
	 */
	int trackInfoScrollY;

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// With an offset of 2, tapping row 0 plays playlist index 2. A negative result is ignored,
    	// but the superclass is still called.
    	int itemPosition = position + listOffset;
        if (itemPosition >= 0) {
            playTrackAt(itemPosition);
        }
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
		setContentView(R.layout.audio_list);
		
		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated root's own id instead of replacing it with a new one. The
			// play, pause, stop and track_title views are looked up below.
			musicControlsStub.setInflatedId(android.view.View.NO_ID);
	        View musicControls = musicControlsStub.inflate();
	        if (musicControls == null) {
	        	musicControlsStub.setVisibility(View.GONE);
	        } else {
				TextView trackTitleView = (TextView)musicControls.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// A parse failure only leaves the default text colour.
					try {
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ex) {}
				}
	        }
		}
		
		// Buttons are looked up once and reused. A button missing from the layout is skipped
		// instead of failing.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
        
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		// The theme id is resolved only while it still holds the -1 sentinel.
		if (themeId == -1) themeId = ShareHelper.getThemeId(this);
		
		boolean restoreTrackInfo = false;
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
			ShareHelper.setupActionBar(bar, false, themeHelper.getStyle(this, "list"));
        	ShareHelper.applyTheme(this, bar, themeId);
        }
        
        ListView listView = getListView();
        registerForContextMenu(listView);
        
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
        	frosting.setBackgroundColor(0x7F333333);
        }
        
        // Restores the track-info dialog, status text and menu flags that onSaveInstanceState
        // wrote under the same keys.
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = icicle.getParcelable("GettingTrackInfo");
            // A saved pending item means a lookup was running. That counts below as track info
            // being involved when the playlist's max age is chosen.
            if (pendingTrackInfoItem != null) {
            	restoreTrackInfo = true;
            }
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            if (statusText != null) {
            	setTrackTitle(statusText);
            }
            progressPending = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }
        
        // On a fresh start, playback may begin once the list has been filled.
    	initialLoad = (icicle == null);
    	
        // When the manager is idle, the playlist source is chosen here. When it is busy, the
        // result arrives later by broadcast, so only the flags and the spinner are set up.
        if (!Radio68592_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(
        			this,
        			R.array.Radio68592_track_types,
        			R.array.Radio68592_track_files);
        	if (playlistExpandable) {
	            needRefreshAction = true;
	            // 1000 × 60 × 60 × 24 = 86,400,000 ms.
	            long maxAgeMillis = 1000L * 60L * 60L * 24L; // one day
	            if (showingTrackInfo || restoreTrackInfo) {
	            	// Track info is involved: load the saved playlist regardless of its age.
	            	maxAgeMillis = 0L;
	            }
	            // The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which
	            // makes the receiver start an expansion.
	            loadPlaylistIfStale(maxAgeMillis);
        	} else {
                // For a non-expandable playlist, the list is built directly from four parallel
                // string arrays. It uses the same id as expandPlaylist, so isSamePlaylist can
                // match the two, and it is shown at once.
                playlist = new PlaylistBuilder(this)
                	.setId("Radio68592/radio_playlist_357615_10265_68592")
                	.fromResources(
                		this,
                		R.array.Radio68592_track_files,
                		R.array.Radio68592_track_titles,
                		R.array.Radio68592_track_descriptions,
                		R.array.Radio68592_track_types
                	)
                	.setExpandMode(ExpandMode.AUTOMATIC)
                	.setPlaylistMode(getPlaylistMode())
                	.setRepeatMode(RepeatMode.OFF)
                	.setOwner(getClass().getName())
                	.build();
        		updateListAdapter(listView);
        	}			
        } else {
        	// The playlist is being loaded or expanded.
        	if (icicle == null) {
                // Only a fresh start computes these flags here; after a recreate they came from
                // the saved state.
                playlistExpandable = Playlist.isExpandable(
            			this,
            			R.array.Radio68592_track_types,
            			R.array.Radio68592_track_files);
                needRefreshAction = playlistExpandable;
        	}
			// An expansion gets the spinner; a plain load does not.
			if (Radio68592_PlaylistManager.isExpanding(this)) {
	    		showRefreshProgress();
			}
		}
        
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.activityCreated(this);
        ActivityHelper.setup(this);
        
        // The display may be null, in which case the rotation stays -1.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	displayRotation = display.getRotation();
        }
    }
    
    @Override
    protected void onDestroy() {
    	ActivityTracker.activityDestroyed(this);
    	super.onDestroy();
    	
    	// Cancels any running info lookup and drops the item and service references. The album art
    	// view loses both drawables before it is released.
    	if (trackInfoTask != null) {
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	pendingTrackInfoItem = null;
    	audioService = null;
    	
    	if (albumArtView != null) {
        	albumArtView.setImageDrawable(null);
        	albumArtView.setBackgroundDrawable(null);
        	albumArtView = null;
    	}
    }
    
    /**
     * Creates the context menu.
     */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Each entry's item id is the list row, not the playlist index. onContextItemSelected adds
		// listOffset back, and the group id selects the action.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int trackNum = info.position + listOffset;
		// With no playlist or an invalid index, the menu gets no entries at all.
		if (playlist != null && playlist.isValidIndex(trackNum)) {
			AudioItem audioItem = playlist.getItem(trackNum);
			if (audioItem != null) {
				// Set the header title
				menu.setHeaderTitle(audioItem.getTitle());
				
				// Add track info
				menu.add(
						6, // track info group
						info.position, // itemId
						0, // order
						R.string.audio_context_menu_track_info
				);
			} else {
				// A null item still gets the other entries, under a generic title.
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also requires hasTelephony, which is true unless the device
			// reports phone type NONE.
			if (canSetRingtone && hasTelephony()) {
				menu.add(
						1, // ringtone group
						info.position, // itemId
						0, // order
						R.string.audio_context_menu_ringtone
				);
			}
			if (canSetNotificationSound) {
				menu.add(
						2, // notification sound group
						info.position, // itemId
						0, // order
						R.string.audio_context_menu_notification_sound
				);
			}
			if (canSetAlarmSound) {
				menu.add(
						3, // alarm sound group
						info.position, // itemId
						0, // order
						R.string.audio_context_menu_alarm_sound
				);
			}
			if (canShare) {
				menu.add(
						4, // share group
						info.position, // itemId
						0, // order
						R.string.audio_context_menu_share
				);
			}
		}
	}
	
	/**
	 * Handles clicks on context menu items.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
		// An id of -1 means no row, and the item goes straight to the superclass.
		int id = item.getItemId();
		if (id != -1) {
		    // Converts the row back to a playlist index, as onListItemClick does.
		    id += listOffset;
		    switch (item.getGroupId()) {
			case 1: // ringtone
				// Each flag is checked again here as well as when the menu is built.
				if (canSetRingtone) {
					setTrackAsSound(
							id, // trackNumber
							RingtoneManager.TYPE_RINGTONE
					);
				}
				break;
				
			case 2: // notification sound
				if (canSetNotificationSound) {
					setTrackAsSound(
							id, // trackNumber
							RingtoneManager.TYPE_NOTIFICATION
					);
				}
				break;
				
			case 3: // alarm sound
				if (canSetAlarmSound) {
					setTrackAsSound(
							id, // trackNumber
							RingtoneManager.TYPE_ALARM
					);
				}
				break;
			
			case 4: // share
				if (canShare) {
					// shareIntent stays null on either error, so the user sees only a toast.
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem ai = playlist.getItem(id);
						if (ai != null) {
							String nowPlayingText = buildNowPlayingText(ai);
							if (nowPlayingText.length() == 0) {
								// No track is playing
								nowPlayingText = getString(
										R.string.listening_to,
										ShareHelper.getShareTitle(this, themeId)
										);
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
						} else {
							Toast.makeText(
									this, 
									R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG
							).show();
						}
					} else {
						Toast.makeText(
								this, 
								R.string.error_no_playlist, 
								Toast.LENGTH_LONG
						).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			
		    case 6: // track info
		    	if (playlist != null) {
					AudioItem ai = playlist.getItem(id);
					if (ai != null) {
						ai.getTrackType().isLiveStream();
						pendingTrackInfoItem = ai;
						// Dialog 3 is the progress dialog. Its onPrepareDialog starts the lookup
						// for pendingTrackInfoItem.
						showDialog(3);
					}
				}
		    	break;
			
			case 11: // download and play
				if (playlist != null) {
					AudioItem ai = playlist.getItem(id);
					// Only cacheable, non-live items are downloaded. With the cache service bound
					// the call is direct; otherwise a DOWNLOAD intent carrying the URI and an
					// autoplay flag starts the service. This case asks for autoplay true, and case
					// 12 asks for false.
					if (ai != null && ai.isCacheable() && !ai.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(
								ai.getUri(),
								false,
								true
							);
						} else {
							Intent intent = new Intent(
									"con.music.songs.loader.tube.AudioCache.action.DOWNLOAD",
									null, // uri
									getApplicationContext(),
									AudioCacheService.class
								);
							intent.putExtra(
									"con.music.songs.loader.tube.extra.FROM_URI",
									ai.getUri()
								);
							intent.putExtra(
									"con.music.songs.loader.tube.extra.AUTOPLAY",
									true
								);
							startService(intent);
						}
					}
				}
				break;
			
			case 12: // download
				if (playlist != null) {
					AudioItem ai = playlist.getItem(id);
					if (ai != null && ai.isCacheable() && !ai.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(
								ai.getUri(),
								false,
								false
							);
						} else {
							Intent intent = new Intent(
									"con.music.songs.loader.tube.AudioCache.action.DOWNLOAD",
									null, // uri
									getApplicationContext(),
									AudioCacheService.class
								);
							intent.putExtra(
									"con.music.songs.loader.tube.extra.FROM_URI",
									ai.getUri()
								);
							intent.putExtra(
									"con.music.songs.loader.tube.extra.AUTOPLAY",
									false
								);
							startService(intent);
						}
					}
				}
				break;
			
			case 13: // cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem ai = playlist.getItem(id);
					if (ai != null) {
						audioCacheService.cancelDownload(ai.getUri());
					}
				}
				break;
			
		    case 14: // play
		    	playTrackAt(id);
		    	break;
		    	
		    case 15: // resume
          	    playTrackAt(id);
		    	break;
		    	
		    case 16: // pause
            	// Pause acts only when the service holds this playlist and the row is its current
            	// index, so pausing any other row does nothing.
            	if (audioService != null && playlist != null
            			&& playlist.isSamePlaylist(audioService.getPlaylist())
            			&& playlist.isCurrentIndex(id)) {
		         	// refresh and setAutoPlay(false) run before the intent, in the same order as
		         	// in playTrackAt.
		         	audioService.refresh();
		         	audioService.setAutoPlay(false);
			        startService(new Intent(
			        		audioService.getPauseAction(),
			        		null, // uri
			        		this,
			        		audioService.getClass()
			        	));
            	}
            	break;
            	
		    case 17: // stop
            	if (audioService != null && playlist != null
            			&& playlist.isSamePlaylist(audioService.getPlaylist())
            			&& playlist.isCurrentIndex(id)) {
		       		audioService.refresh();
		       		audioService.setAutoPlay(false);
			        startService(new Intent(
			        		audioService.getStopAction(),
			        		null, // uri
			        		this,
			        		audioService.getClass()
			        	));
            	}
            	break;
            	
            case 18: // cancel progress
            	// Cancels preparation of a row. If the row is the service's current track, the
            	// player is released. In either case, with the cache service bound, the progress
            	// for its URI is reset to 0. The list is redrawn only when something was
            	// cancelled.
            	if (audioService != null && playlist != null) {
	            	boolean progressCanceled;
			    	boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist())
			    			&& playlist.isCurrentIndex(id);
				    if (isPlaying) {
			       		audioService.refresh();
			       		audioService.setAutoPlay(false);
			       		audioService.releasePlayer();
				        if (audioCacheService != null) {
				        	audioCacheService.setProgress(
                        			playlist.getUri(id),
                        			0 // progress
                            );
				        }
				    	progressCanceled = true;
				    } else if (audioCacheService != null) {
			        	audioCacheService.setProgress(
                    			playlist.getUri(id),
                    			0 // progress
                        );
				    	progressCanceled = true;
				    } else {
				    	progressCanceled = false;
				    }
	            	if (progressCanceled) {
	                	BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                    if (adapter != null) {
	                    	adapter.notifyDataSetChanged();
	                    }
	            	}
            	}
            	break;
				
			case 19: // delete cached file
				if (playlist != null) {
					AudioItem ai = playlist.getItem(id);
					if (ai != null) {
						// With the cache service unbound, a DELETE intent carrying the URI starts
						// the service instead.
						if (audioCacheService != null) {
							audioCacheService.deleteCached(ai.getUri());
						} else {
							Intent intent = new Intent(
									"con.music.songs.loader.tube.AudioCache.action.DELETE",
									null, // uri
									getApplicationContext(),
									AudioCacheService.class
								);
							intent.putExtra(
									"con.music.songs.loader.tube.extra.FROM_URI",
									ai.getUri()
								);
							startService(intent);
						}
					}
				}
				break;
				
		    default:
		    	// Unknown groups return the superclass's result directly and skip result = true.
		    	return super.onContextItemSelected(item);
		    }
		    result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
	    return result;
	}
	
	/**
	 * Example: title "Song", artist "A", no album, year "1999" and a shareable URI u give "Song
	 * (A, 1999) u". Without a title the URI alone is used, and a null item or one with neither
	 * gives "". The result is always passed through R.string.listening_to.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlayingText;
		if (audioItem != null) {
			nowPlayingText = audioItem.getTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasInfo = hasArtist || hasAlbum || hasYear;
				if (hasInfo) {
					nowPlayingText += " (";
					if (hasArtist) {
						nowPlayingText += artist;
						if (hasAlbum) {
							nowPlayingText += ", ";
							nowPlayingText += album;
						}
						if (hasYear) {
							nowPlayingText += ", ";
							nowPlayingText += year;
						}
					} else if (hasAlbum) {
						nowPlayingText += album;
						if (hasYear) {
							nowPlayingText += ", ";
							nowPlayingText += year;
						}
					} else if (hasYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}
				// The URI is appended only for items that report a shareable URI.
				if (audioItem.hasShareableUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += audioItem.getUri();
				}
			} else if ((nowPlayingText = audioItem.getUri()) != null 
			&& nowPlayingText.length() > 0) {
				nowPlayingText = audioItem.getUri();
			} else {
				nowPlayingText = "";
			}
		} else {
			nowPlayingText = "";
		}
		nowPlayingText = getString(R.string.listening_to, nowPlayingText);
		return nowPlayingText;
	}
	
	/**
	 * Requires mounted external storage. Live streams are refused, and ringtones are refused when
	 * hasTelephony is false. Anything else goes to SetRingtoneService with the item, the playlist
	 * folder and the type; its result comes back through SetRingtoneReceiver. A soundType other
	 * than the three RingtoneManager types makes getSoundTypeName throw in the toast branches.
	 */
	private void setTrackAsSound(int id, int soundType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem ai = null;
				// An out-of-range id leaves ai null and ends in the could-not-get-item toast.
				if (playlist.isValidIndex(id)) {
					ai = playlist.getItem(id);
				}
				if (ai != null) {
					boolean isStreaming = ai.getTrackType().isLiveStream();
					if (isStreaming) {
						Toast.makeText(
								this, 
								getString(
										R.string.unable_to_set_live_stream,
										getSoundTypeName(soundType)
								),
								Toast.LENGTH_LONG
						).show();
					} else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								this, 
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG
						).show();
					} else {
						Intent intent = new Intent(
								this, // context
								SetRingtoneService.class
							);
						intent.putExtra(
								"con.music.songs.loader.tube.SetRingtoneService.AUDIO_ITEM", 
								ai
							);
						intent.putExtra(
								"con.music.songs.loader.tube.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder() // folder
						);
						intent.putExtra(
								"con.music.songs.loader.tube.SetRingtoneService.RINGTONE_TYPE",
								soundType
						);
						startService(intent);
					}
				} else {
					Toast.makeText(
							this, 
							R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG
					).show();
				}
			} else {
				Toast.makeText(
						this, 
						R.string.error_no_playlist, 
						Toast.LENGTH_LONG
				).show();
			}
		} else {
			Toast.makeText(
					this, 
					getString(
							R.string.unable_to_set_no_external_storage,
							getSoundTypeName(soundType)
					),
					Toast.LENGTH_LONG
			).show();
		}
	}
	
	/**
	 * Starts the manager's LOAD action with the file name and maximum age. The outcome comes back
	 * as a broadcast handled by Radio68592PlaylistManagerReceiver.
	 */
	private void loadPlaylistIfStale(long maxAgeMillis) {
		Intent managerIntent = new Intent(
				"con.music.songs.loader.tube.Radio68592.PlaylistManager.action.LOAD",
				null, // uri
				this,
				Radio68592_PlaylistManager.class
			);
		managerIntent.putExtra(
			"con.music.songs.loader.tube.PlaylistManager.extra.FILENAME",
			"Radio68592_playlist.json"
		);
		managerIntent.putExtra(
			"con.music.songs.loader.tube.PlaylistManager.extra.MAX_AGE_MILLISECS",
			maxAgeMillis
		);
		startService(managerIntent);
	}
	
	/**
	 * Associates the adapter with the list view and restores the saved
	 * list position.
	 * 
	 * @param listView
	 * 		The list view that is backed by the playlist.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				// Create a new PlaylistAdapter.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio68592));
			} else {
				// The adapter already exists, so just refresh the playlist.
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Restores the scroll position written by savePlaylistState. With nothing saved yet,
			// it defaults to row 0 at offset 0.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// Track 0 autostarts when the service is idle, or when it is stopped while holding
			// another playlist. initialLoad is cleared only once both the playlist and the service
			// exist, so a call made before the service connects leaves the decision to a later
			// call.
			if (initialLoad) {
				if (playlist != null && audioService != null) {
					boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
		        	if (audioService.isIdle() || (audioService.isStopped() && !samePlaylist)) {
		        		playTrackAt(0);
		        	}
					initialLoad = false;
				}
			}
		}
	}
	
	/**
	 * Applies the mode to both the activity's playlist and the service's playlist. It then stores
	 * the enum name under PLAYLIST_MODE in the shared AudioActivity preferences and shows a
	 * non-empty toastText.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences settings = getSharedPreferences("con.music.songs.loader.tube.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
    	}
	}
	
	/**
	 * Follows the same pattern as setPlaylistMode, but the service is told directly and the key is
	 * REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
			audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
        	playlist.setRepeatMode(mode);
        }
		SharedPreferences settings = getSharedPreferences("con.music.songs.loader.tube.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
    	}
	}
	
	private void showToast(String toastText) {
		if (toastText != null && toastText.length() > 0) {
	    	// Created once with empty text; later calls only change the text and show it again.
	    	if (statusToast == null) {
        		statusToast = Toast.makeText(
        				this, 
        				"", // text
        				Toast.LENGTH_SHORT
        		);
        	}
	    	if (statusToast != null) {
				statusToast.setText(toastText);
				statusToast.show();
	    	}
		}
	}
	
	/**
	 * Precedence is the activity's playlist, then the service, then SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Fixed at OFF. It is the fallback when no playlist exists, and the repeat mode the manager
	 * receiver applies to every loaded or expanded playlist.
	 */
	static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}
	
	void updatePlayPauseButtons(boolean isPlayingState) {
		// A playing state counts only when the service holds this playlist, so playback of another
		// playlist shows Play here. When both buttons exist, exactly one of them is visible.
		boolean isPlaying = isPlayingState && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Returns true when the given track is present in the audio cache.
	 */
	/**
	 * The id of AudioService's notification while it plays this station.
	 */
	static final int RadioNotifyId = 68592;

	/**
	 * The pending track-info item is done with.
	 */
	void cancelTrackInfo() {
		pendingTrackInfoItem = null;
	}

	/**
	 * The finished lookup's task is dropped, and the next info dialog opens at the top.
	 */
	void resetTrackInfoScroll() {
		trackInfoTask = null;
		trackInfoScrollY = 0;
	}

	/**
	 * Marks the playlist's cache entries from the cache service and the player, in the background.
	 */
	void startCacheSyncTask() {
		// Cancels any running task first, so only one sync runs. The activity reference is set
		// before execute.
		cancelDataSync();
		playlistLoaderTask = new PlaylistLoaderTask();
		playlistLoaderTask.radio = this;
		playlistLoaderTask.execute();
	}

	void cancelDataSync() {
		if (playlistLoaderTask != null) {
			playlistLoaderTask.cancel(true);
			playlistLoaderTask = null;
		}
	}

	/**
	 * Returns false without a bound cache service or with an empty URI. Otherwise it returns true
	 * when a file exists at the cache path the service gives for the URI.
	 */
	boolean isTrackCached(String uri) {
		return audioCacheService != null
				&& uri != null
				&& uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Hands the given playlist to the service, carrying over the current
	 * track and player state from the service's playlist.
	 */
	void syncWithServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service's playlist equals the activity's, no index is carried over;
				// only the player state is copied.
				if (!servicePlaylist.equals(playlist)) {
					// A playlist of another station stays in the service untouched, because
					// returning here also skips setPlaylist.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept while its item still matches the service's
					// current item. Otherwise the current item is looked up in the new playlist,
					// first as an item and then by URI. Example: index 5, with the playing track
					// now at position 7 in the new list, gives 7.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1
							|| !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index that was not found (-1) leaves the new playlist's own current index
					// as it is.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new playlist takes over the service's player state before it is installed.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
    /**
     * True only when the service holds a playlist that isSamePlaylist reports as this one. Most UI
     * updates are gated on this.
     */
    final boolean isPlayingPlaylist() {
    	return audioService != null
    	            && playlist != null 
    	            && playlist.isSamePlaylist(audioService.getPlaylist());
    }
	
    /**
     * Marks the track current, hands the whole playlist to the service, and starts the service's
     * play action with TRACK_INDEX set to the track number.
     */
    void playTrackAt(int trackNum) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackNum);
		}
		// The item comes from the list adapter rather than the playlist. A null item starts
		// nothing, although the playlist index has already moved.
		AudioItem item = (AudioItem)getListAdapter().getItem(trackNum);
    	if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                
                Intent playIntent = new Intent(
                		audioService.getPlayAction(),
                		null, // uri
                		this,
                		audioService.getClass()
                	);
                playIntent.putExtra(
                	"con.music.songs.loader.tube.extra.TRACK_INDEX", 
                	trackNum
                );
                startService(playIntent);
               	
               	// Dropping the cached title view makes refreshPlaybackUi write the title from the
               	// service again.
               	trackTitleView = null;
               	
                // Without a live connection, the same play intent is used to bind. With a
                // connection, the UI is refreshed immediately.
                if (!serviceBound) {
                    // Bind the service to restore the connection.
                    bindRequested = true;
					bindService(
						playIntent,
						playerConnection,
	                    Context.BIND_AUTO_CREATE	
	                );
                } else {
                	refreshPlaybackUi();
                }
            }
		}
    }
    
    final void refreshPlaybackUi() {
	    // Updates the title, time and buttons, and only while the service plays this playlist. The
	    // title is set only when no title view is cached. A position of -1 shows 0:00, and while
	    // playing, progressUpdater is posted for one second later.
	    if (audioService != null) {
		    if (isPlayingPlaylist()) {
		    	boolean hasTrack = audioService.hasTrack();
		    	if (hasTrack) {
		    		if (trackTitleView == null) {
		    			setTrackTitle(audioService.getNowPlayingText());
		    		}
		    		int seekPos = audioService.getPosition();
		    		if (seekPos != -1) {
		    			setTimeText(TimeFormat.format(seekPos));
		    		} else {
		    			setTimeText("0:00");
		    		}
					if (audioService.isPlaying() && timeCurrentView != null) {
						// Update the position again after 1 second
						timeCurrentView.postDelayed(progressUpdater, 1000L);
					}
		    	} else {
		    		setTimeText("0:00");
		    	}
				updatePlayPauseButtons(audioService.isPlaying());
		    }
	    }
    }

    void setTrackTitle(String text) {
    	// statusText keeps the text even when no title view exists, so onSaveInstanceState and the
    	// receivers can still read it.
    	statusText = text;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(text);
    	}
    }
    
    void setTimeText(String text) {
    	// The time view is found on first use and cached until the fields are cleared.
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView)findViewById(R.id.time_current);
    	}
    	if (timeCurrentView != null) {
        	timeCurrentView.setText(text);
    	}
    }
    
    /**
     * Maps the three RingtoneManager types to their display strings. Any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
    	String name = null;
    	switch (soundType) {
	    	case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
	            		
            default:
        		throw new IllegalArgumentException("Invalid type: " + soundType);
    	}
    	return name;
    }
    
	@Override
	public void onBackPressed() {
		// ActivityTracker hears of the back press before the default handling runs.
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
        inflater.inflate(R.menu.radio_list_options_menu, menu);
    	// The share item either gets a ShareActionProvider preloaded with the current share
    	// intent, or it is removed.
    	if (hasShareProvider) {
	    	// Locate MenuItem with ShareActionProvider
	    	MenuItem item = menu.findItem(R.id.share);
	    	if (item != null) {
	    		// Fetch and store ShareActionProvider
	    		ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
	    		provider.setShareHistoryFileName("share_history.xml");
	    		provider.setShareIntent(buildShareIntent());
	    	}
    	} else {
    		menu.removeItem(R.id.share);
		}

    	// Add the default items to options menu
		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshMenuItem is kept so the spinner can be shown later. A spinner requested earlier
		// through progressPending is shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			// Remove "Refresh" item if the playlist can't be expanded.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A false result sends the item on to ShareHelper and then to the superclass. Shuffle
		// items set it false after acting, so those handlers see them too. Repeat items set it
		// false only when there is no playlist.
		boolean result = true;
		
		int itemId = item.getItemId();
        switch (itemId) {
	        case R.id.stop:
				// Stop playback, but don't stop the service
				if (audioService != null) {
					startService(new Intent(
							audioService.getStopAction(),
							null, // uri
							this,
							audioService.getClass()
					));
				}
				break;
	        
	        case R.id.refresh:
	        	// Save the list position and the current track before expanding 
	        	savePlaylistState();
	        	expandPlaylist();
                break; 	
            case R.id.share:
        		startActivity(buildShareIntent());
            	break;
            	
            case R.id.shuffle_mode_on:
            	setPlaylistMode(PlaylistMode.SHUFFLE, null);
            	result = false;
            	break;
            	
            case R.id.shuffle_mode_off:
            	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            	result = false;
            	break;
            	
            case R.id.repeat_mode_off:
            	if (playlist != null) {
            		setRepeatMode(RepeatMode.OFF, null);
            	} else {
            		result = false;
            	}
            	break;
            	
            case R.id.repeat_mode_single:
            	if (playlist != null) {
            		setRepeatMode(RepeatMode.ONE_TRACK, null);
            	} else {
            		result = false;
            	}
            	break;
            	
            case R.id.repeat_mode_all:
            	if (playlist != null) {
            		setRepeatMode(RepeatMode.ALL_TRACKS, null);
            	} else {
            		result = false;
            	}
            	break;
	
            case R.id.goto_current_track:
				if (playlist != null && playlist.getCurrentIndex() != -1) {
					// Converts the playlist index back to a list row.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
				} else {
					Toast.makeText(
							this,
							R.string.no_current_track,
							Toast.LENGTH_LONG
					).show();
				}
            	break;
            	
            default:
            	result = false;
            	break;
        }

        // Items not handled here are passed to the shared handler, then to the superclass.
        result = result || ShareHelper.handleOptionsItem(this, item);
        if (!result) {
        	result = super.onOptionsItemSelected(item);
        }
        
        return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPause() {
		ActivityTracker.activityPaused(this);
		super.onPause();
		// The position is saved on every pause, so updateListAdapter can restore it even after the
		// process has ended.
		savePlaylistState();
		retainingConfiguration = false;
	}
	
	private void savePlaylistState() {
		// Save the position in the list and the currently playing track
    	int listIndex = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// An empty list has no first child, so the offset is 0.
		int listTop = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString(
						"playerState",
						playlist.getPlayerState().name()
					);
					editor.putInt(
						"currentTrack",
						playlist.getCurrentIndex()
					);
				}
				editor.commit();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
    	// The list state is applied once and then cleared, so later resumes keep the user's
    	// current scroll.
    	if (savedListState != null) {
			ListView listView = getListView();
			if (listView != null) {
				listView.onRestoreInstanceState(savedListState);
			}
			savedListState = null;
    	}
    	
		ActivityTracker.activityResumed(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Dialog ids: 0 comes from DialogFactory, 2 is the track info dialog, and 3 is the
        // indeterminate progress shown while info is fetched. Any other id goes to the superclass.
        switch(id) {
        case 0:
        	dialog = DialogFactory.create(this);
        	break;
        
        case 2: // track info
        	LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept because onPrepareDialog and onSaveInstanceState both look
			// into it.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	        dialog = new AlertDialog.Builder(this)
	            .setTitle(R.string.track_info_dialog_title)
	            .setView(trackInfoView)
	            .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
	            .setOnCancelListener(new TrackInfoCancelListener(this))
	            .create();
        	break;
        	
       	case 3: // getting track info
       		ProgressDialog progressDialog = 
	        new ProgressDialog(this);
	        dialog = progressDialog;
	        progressDialog.setMessage(
	        		getString(R.string.getting_track_info)
	        );
	        progressDialog.setIndeterminate(true);
	        // Cancelling the progress dialog is handled by a listener that holds this activity.
	        progressDialog.setOnCancelListener(
	        		new TrackInfoDialogCancelListener(this)
	        );
        	break;
            
        default:
        	dialog = super.onCreateDialog(id);
    		break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch(id) {
        case 2: // track info
			// Artist, album, year, shoutcast and description each show their heading, divider and
			// text only when the value is non-empty, and hide all three otherwise. A missing title
			// shows a placeholder string instead.
			if (showingTrackInfo && trackInfoView != null) {
				// Set text for title, artist, album, year, shoutcast and description views
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null 
					&& trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistheading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText =(TextView)trackInfoView.findViewById(R.id.artist_text); 
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistheading != null) {
						artistheading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistheading != null) {
						artistheading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					} 
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText =(TextView)trackInfoView.findViewById(R.id.album_text); 
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					} 
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText =(TextView)trackInfoView.findViewById(R.id.year_text); 
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					} 
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText =(TextView)trackInfoView.findViewById(R.id.shoutcast_text); 
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					} 
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText =(TextView)trackInfoView.findViewById(R.id.description_text); 
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
					    // The scroll is posted so that it runs after the new text has been laid
					    // out.
					    ScrollView layout = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					    if (layout != null) layout.post(new ScrollToBottomRunnable(this, layout));
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					} 
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
        	break;
        	
       	case 3: // getting track info
       		// Picks the lookup by source. Live streams go to ExtractTask with the URI, assets go
       		// to MetadataExtractTask with an asset file descriptor, and everything else goes to
       		// FileInfoLoader with the URI. Each callback gets this activity and the item, and
       		// trackInfoTask keeps the task for cancelling.
       		if (pendingTrackInfoItem != null) {
       			AudioItem audioItem = pendingTrackInfoItem;
       			if (audioItem.getTrackType().isLiveStream()) {
       				// Live stream
       				pendingTrackInfoItem = audioItem;
       				UrlInfoCallback streamingCallback = new UrlInfoCallback(
       						Radio68592.this,
       						audioItem
       				);
       				ExtractTask extractTask = new ExtractTask(streamingCallback);
       				trackInfoTask = extractTask;
       				extractTask.execute(new String[] { audioItem.getUri() });
       			} else {
       				pendingTrackInfoItem = audioItem;
	    			Radio68592TrackInfoCallback cachedCallback = new Radio68592TrackInfoCallback(
	    					Radio68592.this,
	    					audioItem
	    			);
	    			if (audioItem.isAsset()) {
	    				// The track is read from the app's assets.
	    				MetadataExtractTask metadataTask = new MetadataExtractTask(cachedCallback);
	    				trackInfoTask = metadataTask;
	    				try {
	    					String key = audioItem.getUri(); // uri
	    					// Example: folder "f" and URI "a.mp3" give the asset key "f/a.mp3"; an
	    					// empty or null folder, or no playlist yet, leaves the URI alone.
	    					String folder = playlist != null ? playlist.getFolder() : null;
	    					if (folder != null && !"".equals(folder)) {
		    					key = folder + "/" + key;
	    					}
		                    metadataTask.execute(new AssetFileDescriptor[] { getAssets().openFd(key) });
						} catch (IOException e) {
							// An asset that cannot be opened clears the lookup state and posts the
							// error runnable on the handler.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								Runnable updateError = new ShowInfoErrorRunnable(
										Radio68592.this,
										audioItem
								);
					            handler.post(updateError);
							}
						}
	    			} else {
	    				FileInfoLoader fileInfoLoader = new FileInfoLoader(cachedCallback);
	    				trackInfoTask = fileInfoLoader;
	    				fileInfoLoader.execute(new String[] { audioItem.getUri() });
	    			}
    			}
       		} else if (handler != null) {
				// With no pending item, a no-playlist runnable is posted instead of starting a
				// lookup.
				Runnable updateError = new ShowNoPlaylistRunnable(
						Radio68592.this
				);
	            handler.post(updateError);
        	}
    		break;
	        
	        default:
	        	break;
        }
    }
    
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands the playlist to the service and starts at its current index, or at 0 when
			// there is no playlist. It sends PLAYER_TYPE 3, the same value onStart sends when
			// binding.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(
							audioService.getPlayAction(), 
							null, // uri
							this,
							audioService.getClass()
					);
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("con.music.songs.loader.tube.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("con.music.songs.loader.tube.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(), 
							null, // uri 
							this,
							audioService.getClass()
					);
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(), 
							null, // uri 
							this,
							audioService.getClass()
					);
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service plays this playlist, the service moves to the previous track.
				// Otherwise only the playlist's current index moves and the list is redrawn,
				// without starting playback.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(), 
							null, // uri 
							this,
							audioService.getClass()
					);
					startService(intent);
				} else if (playlist != null) {
					 playlist.moveToPrevious();
					 BaseAdapter adapter = (BaseAdapter)getListAdapter();
                     if (adapter != null) {
                     	adapter.notifyDataSetChanged();
                     }
				} else {
        			Toast.makeText(
        					this,
        					R.string.error_no_playlist,
        					Toast.LENGTH_LONG
        			).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getNextAction(), 
							null, // uri 
							this,
							audioService.getClass()
					);
					startService(intent);
				} else if (playlist != null) {
					 playlist.moveToNext(AdvanceReason.MANUAL);
					 BaseAdapter adapter = (BaseAdapter)getListAdapter();
                     if (adapter != null) {
                     	adapter.notifyDataSetChanged();
                     }
				} else {
        			Toast.makeText(
        					this,
        					R.string.error_no_playlist,
        					Toast.LENGTH_LONG
        			).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE and confirms the change with a toast.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(
							PlaylistMode.SHUFFLE, 
							"Shuffle is on."
					);
				} else {
					setPlaylistMode(
							PlaylistMode.SEQUENTIAL,
							"Shuffle is off."
					);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the
				// starting mode is OFF, so the first tap selects ONE_TRACK.
				switch (playlist != null ? playlist.getRepeatMode() : getRepeatMode()) {
					case OFF:
						setRepeatMode(
								RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song)
						);
						break;
					
					case ONE_TRACK:
						setRepeatMode(
								RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs)
						);
						break;
						
					case ALL_TRACKS:
						setRepeatMode(
								RepeatMode.OFF,
								getString(R.string.repeat_is_off)
						);
						break;
				}
			}
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.activityStarted(this);
		// Theme and play mode are applied again on every start.
		ShareHelper.applyTheme(getSupportActionBar(), themeId);
		playbackSourceType = PodcastPreferences.getDefaultPlayMode(this);
		// Binds only once per start: bindRequested stops a second bindService before the
		// connection arrives.
		if (!serviceBound) {
			if (!bindRequested) {
				bindRequested = true;
				Intent intent = new Intent(
	                "con.music.songs.loader.tube.audio.action.START",
					null, // uri
					this,
					AudioService.class
				);
				intent.putExtra(
						"con.music.songs.loader.tube.extra.PLAYER_TYPE",
						3
				);
				bindService(
						intent,
						playerConnection,
	                    Context.BIND_AUTO_CREATE	
	                );
			}
		}
        // The cache connection loads this station's cache index and starts its cache-sync task.
        if (!cacheAvailable) {
            bindService(new Intent(this, AudioCacheService.class), podcastCacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null. onStop unregisters it and sets
        // the field back to null, which keeps the calls paired.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
            		"con.music.songs.loader.tube.broadcast.STATE_CHANGED");
            filter.addAction("con.music.songs.loader.tube.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("con.music.songs.loader.tube.broadcast.POSITION_CHANGED");
            filter.addAction("con.music.songs.loader.tube.broadcast.TRACK_CHANGED");
            filter.addAction("con.music.songs.loader.tube.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio68592AudioServiceReceiver(Radio68592.this); 
            if (audioServiceReceiver != null) {
	            registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
            		"con.music.songs.loader.tube.SetRingtoneService.RINGTONE_SET");
            filter.addAction("con.music.songs.loader.tube.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio68592SetRingtoneReceiver(Radio68592.this); 
            if (setRingtoneReceiver != null) {
	            registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
            		"con.music.songs.loader.tube.Radio68592.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("con.music.songs.loader.tube.Radio68592.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("con.music.songs.loader.tube.Radio68592.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("con.music.songs.loader.tube.Radio68592.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("con.music.songs.loader.tube.Radio68592.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio68592PlaylistManagerReceiver(Radio68592.this); 
            if (playlistManagerReceiver != null) {
	            registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
		// Brings the controls up to date with the service, whose state may have changed while the
		// activity was stopped.
		refreshPlaybackUi();
	}
  
	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Radio68592_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (playlistLoaderTask != null) {
			playlistLoaderTask.cancel(true);
			playlistLoaderTask = null;
		}
		if (cacheAvailable) {
			unbindService(podcastCacheConnection);
			cacheAvailable = false;
		}
		// Unbinds whenever a bind was requested, even if the connection never arrived, since every
		// bindService call needs a matching unbind.
		if (serviceBound || bindRequested) {
    	    unbindService(playerConnection);
			serviceBound = false;
    	    bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// The cached views are dropped and looked up again on next use, and the spinner is hidden.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.activityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	@Override
    protected void onRestart() {
        super.onRestart();
		// Only expandable playlists are checked. A manager status of EXPANDED starts a fresh
		// expansion, SAVED starts a load limited to one day, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.activityRestarted();
			PlaylistStatus status = Radio68592_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
	            long maxAgeMillis = 1000L * 60L * 60L * 24L; // one day
				loadPlaylistIfStale(maxAgeMillis);
			}
		}
    }
	
	final void expandPlaylist() {
		// Start the expansion service
		Intent expandIntent = new Intent(
		        "con.music.songs.loader.tube.Radio68592.PlaylistManager.action.EXPAND",
		        null, // uri
		        getApplicationContext(),
		        Radio68592_PlaylistManager.class
		    );
		
		// This local playlist shadows the field and is built with the station id and modes only.
		// It reaches the manager through setCurrentPlaylist, and the field changes only when
		// PLAYLIST_EXPANDED arrives.
		Playlist playlist = new PlaylistBuilder(this)
			.setId("Radio68592/radio_playlist_357615_10265_68592")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (playlist != null) {
			Radio68592_PlaylistManager.setCurrentPlaylist(playlist);
			// The manager gets the four array resource ids, the file name, and
			// SAVE_AFTER_EXPANDING set to true.
			expandIntent.putExtra(
					"con.music.songs.loader.tube.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Radio68592_track_files);
			expandIntent.putExtra(
					"con.music.songs.loader.tube.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio68592_track_titles);
			expandIntent.putExtra(
					"con.music.songs.loader.tube.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio68592_track_descriptions);
			expandIntent.putExtra(
					"con.music.songs.loader.tube.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio68592_track_types);
			expandIntent.putExtra(
					"con.music.songs.loader.tube.PlaylistManager.extra.FILENAME",
					"Radio68592_playlist.json");
			expandIntent.putExtra(
					"con.music.songs.loader.tube.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(expandIntent);
			// The spinner stays on until the manager receiver sees EXPANDED or ERROR_EXPANDING.
			showRefreshProgress();
		} else {
			// If no playlist could be built, the current playlist is shown again after the toast.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	final void savePlaylist() {
		Intent intent = new Intent(
	        "con.music.songs.loader.tube.Radio68592.PlaylistManager.action.SAVE",
	        null, // uri
	        this,
	        Radio68592_PlaylistManager.class
	    );
		intent.putExtra(
				"con.music.songs.loader.tube.PlaylistManager.extra.FILENAME",
				"Radio68592_playlist.json");
		// The playlist is handed over through the manager's static current playlist before the
		// SAVE intent is started, because the intent carries only the file name.
		Radio68592_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	private void showRefreshProgress() {
        // Without the menu item yet, progressPending defers the spinner to onCreateOptionsMenu.
        if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	progressPending = false;
        } else {
        	progressPending = true;
        }
	}
	
	final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(null);
        }
		// Also clears a deferred request, so a later menu creation shows no spinner.
		progressPending = false;
	}
	
    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);
        // Held until onResume applies it to the list.
        savedListState = icicle.getParcelable("listState");
    }
    
	@Override
    public Object onRetainNonConfigurationInstance() {
		// The flag stays set until the next onPause.
		retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Saves the state of the list view and the track info dialog. 
     */
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match the reads in onCreate and onRestoreInstanceState.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        
        if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll position is written only while the dialog shows; otherwise no scroll
        // key is saved, and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
	        	trackInfoScrollY = scrollView.getScrollY();
	        	outState.putInt("TrackInfoScrollY", trackInfoScrollY);
	        }
        }
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }
	
	/**
	 * Returns true unless the device reports that it has no telephony.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephoneService =
		    (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony.
        return telephoneService == null
        		|| telephoneService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Builds an intent for sharing the current track via a social network or email.
	 * 
	 * @return
	 * 		the share intent.
	 */
	private Intent buildShareIntent() {
        String nowPlayingText = "";
		// Prefers the service's now-playing text, skipping the no_track placeholder, and adds the
		// current item's URI when it is shareable. Without a service track, the text comes from
		// the playlist's current item.
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, title);
			}
            AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}
				nowPlayingText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (nowPlayingText.length() == 0) {
			// No track is playing
			nowPlayingText = getString(
					R.string.listening_to,
					ShareHelper.getShareTitle(this, themeId)
					);
		}
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
	    return shareIntent;
	}
    
    /**
     * refreshPlaybackUi posts this one second after each update while the service plays this
     * playlist.
     */
    Runnable progressUpdater = new Radio68592ProgressUpdater(this);
    
}
