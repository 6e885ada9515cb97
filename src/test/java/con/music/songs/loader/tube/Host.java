package con.music.songs.loader.tube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import radio.RadioServer;

/**
 * Plays Android's part for the app under Robolectric, and no more: it runs the services that the
 * app starts, each as one instance that lives across its intents, waiting for an IntentService's
 * worker to finish; and it keeps the stand-in radio server up on the port that the arrays name.
 */
public class Host {

	private static RadioServer server;
	/**
	 * The source that the simulated MediaPlayer was last given.
	 */
	public static DataSource playedSource;
	/**
	 * The background thread of the app's AsyncTasks.
	 */
	private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
	private final Map<String, Service> services = new HashMap<String, Service>();
	private int startId;

	/**
	 * For each test: the radio server up, media for the simulated MediaPlayer, and AsyncTasks on a
	 * background thread that settleTasks() can wait for.
	 */
	public static void setUp() throws Exception {
		startRadioServer();
		provideMedia();
		ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Waits until the AsyncTasks started so far have run, and their results have reached the main
	 * thread.
	 */
	public static void settleTasks() throws Exception {
		BACKGROUND.submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static synchronized void startRadioServer() throws IOException {
		if (server == null) {
			try {
				server = new RadioServer(RadioServer.DEFAULT_PORT).start();
			} catch (BindException alreadyUp) {
				// A server started by hand, or by an earlier test class, serves the same answers.
			}
		}
	}

	public static RadioServer radioServer() {
		return server;
	}

	/**
	 * Gives the simulated MediaPlayer every source as a five-second track that prepares at once,
	 * and the simulated MediaMetadataRetriever the ID3v1 tags of the stations' assets and remote
	 * files. An asset's descriptor is known by its offset in the app's resource APK.
	 */
	public static void provideMedia() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			playedSource = source;
			return new ShadowMediaPlayer.MediaInfo(5000, 0);
		});
		AssetManager assets = app().getAssets();
		Map<Long, String> assetsByOffset = new HashMap<Long, String>();
		for (Field field : R.array.class.getFields()) {
			if (field.getName().endsWith("_track_files")) {
				String station = field.getName().replace("_track_files", "");
				String[] files = app().getResources().getStringArray(field.getInt(null));
				String[] types = app().getResources().getStringArray(R.array.class.getField(station + "_track_types").getInt(null));
				for (int i = 0; i < files.length; i++) {
					if (types[i].equals("ASSET")) {
						String path = station + "/" + files[i];
						try (AssetFileDescriptor fd = assets.openFd(path)) {
							assetsByOffset.put(fd.getStartOffset(), path);
						}
						addTags(DataSource.toDataSource("asset:" + path), assets.open(path));
					} else if (types[i].equals("FILE")) {
						addTags(DataSource.toDataSource(files[i]), new URL(files[i]).openStream());
					}
				}
			}
		}
		DataSource.setFileDescriptorTransform((fd, offset) ->
				assetsByOffset.containsKey(offset) ? "asset:" + assetsByOffset.get(offset) : fd.toString() + offset);
	}

	private static void addTags(DataSource source, InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream stream = in) {
			stream.transferTo(bytes);
		}
		byte[] data = bytes.toByteArray();
		int at = data.length - 128;
		if (at >= 0 && new String(data, at, 3, StandardCharsets.ISO_8859_1).equals("TAG")) {
			int[][] fields = {{MediaMetadataRetriever.METADATA_KEY_TITLE, 3, 30}, {MediaMetadataRetriever.METADATA_KEY_ARTIST, 33, 30},
					{MediaMetadataRetriever.METADATA_KEY_ALBUM, 63, 30}, {MediaMetadataRetriever.METADATA_KEY_YEAR, 93, 4}};
			for (int[] field : fields) {
				String value = new String(data, at + field[1], field[2], StandardCharsets.ISO_8859_1).trim();
				ShadowMediaMetadataRetriever.addMetadata(source, field[0], value);
			}
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The running instance of a service class, created on first use.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> serviceClass) {
		Service service = services.get(serviceClass.getName());
		if (service == null) {
			service = Robolectric.buildService(serviceClass).create().get();
			services.put(serviceClass.getName(), service);
		}
		return (T) service;
	}

	/**
	 * Hands every intent that the app has started since the last call to its service, in order.
	 */
	public List<Intent> runStartedServices() throws Exception {
		List<Intent> started = new ArrayList<Intent>();
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			started.add(intent);
			deliver(intent);
		}
		return started;
	}

	public void deliver(Intent intent) throws Exception {
		Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
		service.onStartCommand(intent, 0, ++startId);
		if (service instanceof IntentService) {
			shadowOf(worker((IntentService) service)).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the bind intents that the stations send reach the real services.
	 */
	public void offerBindings() {
		AudioService audioService = service(AudioService.class);
		for (String action : new String[] {"con.music.songs.loader.tube.audio.action.START", audioService.getPlayAction()}) {
			Intent intent = new Intent(action, null, app(), AudioService.class);
			shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
					new ComponentName(app(), AudioService.class), audioService.onBind(intent));
		}
		Intent cache = new Intent(app(), AudioCacheService.class);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(cache,
				new ComponentName(app(), AudioCacheService.class), service(AudioCacheService.class).onBind(cache));
	}

	/**
	 * Runs what the app has set going, services, AsyncTasks and main-thread work, until it is
	 * quiet.
	 */
	public void settle() throws Exception {
		do {
			Host.settleTasks();
		} while (!runStartedServices().isEmpty());
		Host.settleTasks();
	}

	/**
	 * The home screen, as the launcher opens it, with its icons loaded.
	 */
	public HomeActivity openHome() throws Exception {
		offerBindings();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		for (int i = 0; i < 100 && !iconsLoaded(home.getListView()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return home;
	}

	private static boolean iconsLoaded(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((android.widget.ImageView) list.getChildAt(i).findViewById(R.id.icon)).getDrawable() == null) {
				return false;
			}
		}
		return list.getChildCount() > 0;
	}

	/**
	 * Taps a station on the home screen and opens the activity that the tap starts.
	 */
	public Activity openStation(HomeActivity home, String station) throws Exception {
		int index = java.util.Arrays.asList(home.getResources().getStringArray(R.array.activity_000_divisions)).indexOf(station);
		tapRow(home.getListView(), index);
		return openStarted(home);
	}

	/**
	 * Opens the activity that another has just started.
	 */
	public Activity openStarted(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Activity opened = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		settle();
		return opened;
	}

	public void tapRow(ListView list, int position) throws Exception {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	/**
	 * Draws a window into target/screens/name.png.
	 */
	public static File screenshot(View decorView, String name) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decorView.getWidth(), 1), Math.max(decorView.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decorView.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * The looper of an IntentService's worker thread.
	 */
	public static Looper worker(IntentService service) throws Exception {
		Field field = IntentService.class.getDeclaredField("mServiceLooper");
		field.setAccessible(true);
		return (Looper) field.get(service);
	}

	/**
	 * The broadcasts sent so far whose action ends with the given name.
	 */
	public static List<Intent> broadcasts(String actionSuffix) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			if (intent.getAction() != null && intent.getAction().endsWith(actionSuffix)) {
				found.add(intent);
			}
		}
		return found;
	}
}
