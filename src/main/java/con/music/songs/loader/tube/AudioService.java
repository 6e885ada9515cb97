/*
 * Plays a Playlist set through the binder, one MediaPlayer at a time: each start intent maps to
 * play, pause, stop or a move, and every track change builds a new player that is prepared
 * asynchronously and started in onPrepared. All state changes go through setState, which mirrors
 * the state into the playlist, broadcasts it, and keeps the service in the foreground with a
 * notification unless stopped. Completion advances the playlist; errors stop playback and
 * broadcast a message.
 */
package con.music.songs.loader.tube;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

/**
 * The one playback service that every station shares. It holds one Playlist and a MediaPlayer,
 * takes play, pause, stop, next and previous as start intents, and tells the stations what it
 * does through STATE_CHANGED, POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED and ERROR
 * broadcasts. While a track is loaded it runs in the foreground, its notification opening the
 * playlist's station.
 */
public class AudioService extends Service
		implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String ACTION = "con.music.songs.loader.tube.audio.action.";
	private static final String BROADCAST = "con.music.songs.loader.tube.broadcast.";
	private static final String EXTRA = "con.music.songs.loader.tube.extra.";
	private static final String CHANNEL_ID = "playback";
	private static final long POSITION_PERIOD_MILLIS = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Broadcasts the position once a second only while Playing. setState removes any pending run
	 * before posting a new one, so at most one chain runs. During Preparing the first run sends
	 * nothing and ends until onPrepared's setState posts it again.
	 */
	private final Runnable positionTicker = new Runnable() {
		@Override
		public void run() {
			if (state == PlayerState.Playing) {
				Intent intent = broadcast("POSITION_CHANGED");
				intent.putExtra(EXTRA + "SEEK_POSITION", getPosition());
				sendBroadcast(intent);
				handler.postDelayed(this, POSITION_PERIOD_MILLIS);
			}
		}
	};
	private Playlist playlist;
	private MediaPlayer player;
	private AudioItem playerItem;
	private PlayerState state = PlayerState.Stopped;
	private boolean autoPlay;
	/**
	 * Read only when setState calls startForeground, so a new id takes effect at the next state
	 * change.
	 */
	private int notifyId = 1;
	/**
	 * Kept from intent to intent: a start intent without the extra leaves the last value, which
	 * each STATE_CHANGED broadcast carries back.
	 */
	private int playerType;

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder<AudioService>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
			String action = intent.getAction();
			if (getPlayAction().equals(action)) {
				// Without TRACK_INDEX the index is -1, which play treats as resume or current
				// track.
				play(intent.getIntExtra(EXTRA + "TRACK_INDEX", -1));
			} else if (getPauseAction().equals(action)) {
				pause();
			} else if (getStopAction().equals(action)) {
				stop();
			} else if (getNextAction().equals(action)) {
				move(AdvanceReason.MANUAL);
			} else if (getPreviousAction().equals(action)) {
				if (playlist != null) {
					playlist.moveToPrevious();
					startTrack();
				}
			}
		}
		// If the system kills the service, it is not recreated to redeliver these commands.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releaseMediaPlayer();
		super.onDestroy();
	}

	public String getPlayAction() {
		return ACTION + "PLAY";
	}

	public String getPauseAction() {
		return ACTION + "PAUSE";
	}

	public String getStopAction() {
		return ACTION + "STOP";
	}

	public String getNextAction() {
		return ACTION + "NEXT";
	}

	public String getPreviousAction() {
		return ACTION + "PREVIOUS";
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Takes the playlist just set as the queue: it gets the player's state and, with auto play on,
	 * its current track starts.
	 */
	public void refresh() {
		if (playlist != null) {
			playlist.setPlayerState(state);
			// Starting needs auto play, a stopped player and a current track, so a paused or
			// playing track is left alone.
			if (autoPlay && state == PlayerState.Stopped && playlist.getCurrentItem() != null) {
				startTrack();
			}
		}
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	public PlaylistMode getPlaylistMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	/**
	 * The id of the foreground notification.
	 */
	public void setNotifyId(int notifyId) {
		this.notifyId = notifyId;
	}

	public PlayerState getState() {
		return state;
	}

	public AudioItem getCurrentItem() {
		return playlist != null ? playlist.getCurrentItem() : null;
	}

	public boolean hasTrack() {
		return getCurrentItem() != null;
	}

	/**
	 * Nothing to play: no playlist or no current track.
	 */
	public boolean isIdle() {
		return getCurrentItem() == null;
	}

	/**
	 * A track is loaded but not playing.
	 */
	public boolean isStopped() {
		return state == PlayerState.Stopped && hasTrack();
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	/**
	 * Playing from the network rather than from a file on this device.
	 */
	public boolean isStreaming() {
		AudioItem item = getCurrentItem();
		return state == PlayerState.Playing && item != null && !item.isAsset();
	}

	/**
	 * The elapsed time in milliseconds, or -1 with no track playing or paused.
	 */
	public int getPosition() {
		if (player != null && (state == PlayerState.Playing || state == PlayerState.Paused)) {
			return player.getCurrentPosition();
		}
		return -1;
	}

	public String getNowPlayingText() {
		AudioItem item = getCurrentItem();
		if (item == null) {
			return getString(R.string.no_track);
		}
		String title = item.getTitle();
		// An empty or missing title falls back to the URI.
		return title != null && title.length() > 0 ? title : item.getUri();
	}

	/**
	 * Stops and lets go of the current track, so that it starts from the beginning next time.
	 */
	public void releasePlayer() {
		stop();
	}

	/**
	 * -1 resumes a paused track or plays the current or first one; a request for the item that
	 * the paused player holds resumes too.
	 */
	private void play(int index) {
		if (playlist == null) {
			fail(getString(R.string.error_no_playlist));
			return;
		}
		if (index == -1) {
			// For example, a playlist with no current index, -1, plays from index 0.
			index = Math.max(playlist.getCurrentIndex(), 0);
		}
		if (!playlist.isValidIndex(index)) {
			fail(getString(R.string.error_could_not_get_selected_item));
		} else if (state == PlayerState.Paused && player != null
				&& AudioItem.isSameItem(playerItem, playlist.getItem(index))) {
			// Resuming keeps the prepared player and its position instead of building a new one;
			// any other item, or a stopped player, goes through startTrack.
			player.start();
			setState(PlayerState.Playing);
		} else {
			playlist.setCurrentIndex(index);
			startTrack();
		}
	}

	private void pause() {
		// Pause is ignored unless playing, which also keeps it from touching a null player.
		if (state == PlayerState.Playing) {
			player.pause();
			setState(PlayerState.Paused);
		}
	}

	private void stop() {
		releaseMediaPlayer();
		setState(PlayerState.Stopped);
	}

	private void move(AdvanceReason reason) {
		if (playlist != null) {
			playlist.moveToNext(reason);
			// When moving leaves no current item, playback stops quietly instead of broadcasting
			// an error.
			if (playlist.getCurrentItem() == null) {
				stop();
			} else {
				startTrack();
			}
		}
	}

	private void startTrack() {
		// Any previous player is released first, so only one MediaPlayer exists at a time.
		releaseMediaPlayer();
		AudioItem item = getCurrentItem();
		if (item == null) {
			fail(getString(R.string.error_could_not_get_selected_item));
			return;
		}
		// TRACK_CHANGED goes out before preparing starts, so stations can update even if the track
		// then fails.
		sendBroadcast(broadcast("TRACK_CHANGED"));
		playerItem = item;
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (item.isAsset()) {
				// Assets are looked up under the playlist's folder: folder f and uri t.mp3 open
				// f/t.mp3.
				AssetFileDescriptor asset = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
				player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
				// The player needs the descriptor only during setDataSource, so it can be closed
				// right after.
				asset.close();
			} else {
				player.setDataSource(item.getUri());
			}
			setState(PlayerState.Preparing);
			Intent nowPlaying = broadcast("NOW_PLAYING_TEXT_CHANGED");
			nowPlaying.putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText());
			sendBroadcast(nowPlaying);
			// Preparing runs off this thread; onPrepared starts the track, or onError reports it.
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			fail(getString(R.string.unable_to_play_track, getNowPlayingText()));
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		mediaPlayer.start();
		setState(PlayerState.Playing);
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		move(AdvanceReason.END_OF_TRACK);
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		fail(getString(R.string.unable_to_play_track, getNowPlayingText()));
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion,
		// which would advance the playlist.
		return true;
	}

	private void fail(String message) {
		releaseMediaPlayer();
		// Stopped is broadcast before ERROR, so receivers see playback end before the message.
		setState(PlayerState.Stopped);
		Intent error = broadcast("ERROR");
		error.putExtra(EXTRA + "ERROR_MESSAGE", message);
		sendBroadcast(error);
	}

	private void releaseMediaPlayer() {
		// The ticker is cancelled together with the player, since it reads the player's position.
		handler.removeCallbacks(positionTicker);
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void setState(PlayerState newState) {
		state = newState;
		if (playlist != null) {
			playlist.setPlayerState(newState);
		}
		Intent intent = broadcast("STATE_CHANGED");
		intent.putExtra(EXTRA + "STATE", newState.name());
		intent.putExtra(EXTRA + "PLAYER_TYPE", playerType);
		sendBroadcast(intent);
		handler.removeCallbacks(positionTicker);
		if (newState == PlayerState.Stopped) {
			// true also removes the notification.
			stopForeground(true);
		} else {
			startForeground(notifyId, notification());
			handler.post(positionTicker);
		}
	}

	private Intent broadcast(String name) {
		Intent intent = new Intent(BROADCAST + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	private Notification notification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Creating a channel that already exists with the same values does nothing, so this is
		// safely repeated on each state change.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
				NotificationManager.IMPORTANCE_LOW));
		Intent open = new Intent();
		if (playlist != null && playlist.getOwner() != null) {
			open.setClassName(this, playlist.getOwner());
		}
		// SINGLE_TOP brings back the station if it is already on top instead of stacking a new
		// copy.
		open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 is reused, and FLAG_UPDATE_CURRENT puts the current owner into the one
		// pending intent.
		PendingIntent content = PendingIntent.getActivity(this, 0, open,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		return new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(getNowPlayingText())
				.setContentIntent(content)
				.setOngoing(true)
				.build();
	}
}
