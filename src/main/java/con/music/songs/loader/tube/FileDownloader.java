/*
 * Downloads one URL per queued intent into a file on the IntentService worker thread and reports
 * each stage as a broadcast intent. onHandleIntent reads the extras and calls downloadToFile. That
 * method holds a Wi-Fi lock, opens a connection through HttpDownloadHelper, rejects listed content
 * types and writes the body with a DownloadProgressReporter. DOWNLOADED or CANCELLED is then
 * broadcast. Cancel requests arrive through onStartCommand on the main thread. They set the
 * volatile cancelled flag and the reporter's flag, and they use sourceUri to tell whether the
 * request targets the current download.
 */
package con.music.songs.loader.tube;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

	/**
	 * Written on the main thread by onStartCommand and onDestroy and read by the worker after the
	 * download, so it is volatile to keep the write visible across threads.
	 */
	private volatile boolean cancelled;
	/**
	 * Set by the worker at the start of each intent and read by onStartCommand to match a cancel
	 * request against the download in progress.
	 */
	private volatile String sourceUri;
	/**
	 * Replaced for each download, so a cancel sets the flag only on the reporter of the current
	 * transfer.
	 */
	DownloadProgressReporter progressReporter;
    
    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onDestroy() {
		// Flags the cancel on both this service and the reporter before teardown, so a running
		// transfer sees it.
		cancelled = true;
		if(progressReporter!=null){
			progressReporter.cancelled = true;
		}
        super.onDestroy();
    }
    
    /**
     * The only broadcast method that is not private, so other code in the package can send
     * PROGRESS with byte counts.
     */
    final void broadcastProgress(String fromUri, long progressBytes, long totalBytes) {
        Intent localIntent = new Intent();
        localIntent.setAction(FILEDOWNLOADER_BROADCAST_PROGRESS);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Puts the status into the Intent
        localIntent.putExtra(FILEDOWNLOADER_EXTRA_FROM_URI, fromUri);
        localIntent.putExtra(FILEDOWNLOADER_EXTRA_PROGRESS_BYTES, progressBytes);
        localIntent.putExtra(FILEDOWNLOADER_EXTRA_TOTAL_BYTES, totalBytes);

        // Broadcasts the Intent
        sendBroadcast(localIntent);
    }
    
    private void broadcastError(String fromUri, String error){
        Intent localIntent = new Intent();
        localIntent.setAction(FILEDOWNLOADER_BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Puts the status into the Intent
        localIntent.putExtra(FILEDOWNLOADER_EXTRA_FROM_URI, fromUri);
        localIntent.putExtra(FILEDOWNLOADER_EXTRA_ERROR_MESSAGE, error);

        // Broadcasts the Intent
        sendBroadcast(localIntent);
    }
    
    private void broadcastCancelled(String fromUri){
        Intent localIntent = new Intent();
        localIntent.setAction(FILEDOWNLOADER_BROADCAST_CANCELLED);
        localIntent.putExtra(FILEDOWNLOADER_EXTRA_FROM_URI, fromUri);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Broadcasts the Intent
        sendBroadcast(localIntent);
    }

    private void broadcastStarting(String fromUri, String toPath){
        Intent localIntent = new Intent();
        localIntent.setAction(FILEDOWNLOADER_BROADCAST_DOWNLOADING);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Puts the status into the Intent
        localIntent.putExtra(FILEDOWNLOADER_EXTRA_FROM_URI, fromUri);
        localIntent.putExtra(FILEDOWNLOADER_EXTRA_TO_PATH, toPath);

        // Broadcasts the Intent
        sendBroadcast(localIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
		File f = null;
		sourceUri = intent.getStringExtra(FILEDOWNLOADER_EXTRA_FROM_URI);
	    String toUri = intent.getStringExtra( FILEDOWNLOADER_EXTRA_TO_PATH);
		String acceptHeader = intent.getStringExtra(FILEDOWNLOADER_EXTRA_ACCEPT_HEADER);
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(
				FILEDOWNLOADER_EXTRA_UNACCEPTABLE_MIME_TYPES);
		// A missing extra defaults to true, so an existing file is downloaded again unless the
		// sender opts out.
		boolean overwrite = intent.getBooleanExtra(FILEDOWNLOADER_EXTRA_OVERWRITE, true);

		// If either path is missing, ERROR is sent and sourceUri may itself be null in it.
		if(sourceUri!=null && toUri!=null){
			
			f = downloadToFile(sourceUri, toUri, acceptHeader, unacceptableMimeTypes, overwrite);
			// Checked before f, so a cancel during the transfer reports CANCELLED even when a file
			// was returned; a null f without a cancel means downloadToFile already broadcast the
			// error.
			if(cancelled){
				broadcastCancelled(sourceUri);
			}
			else if(f != null){
				boolean autoplay = intent.getBooleanExtra(FILEDOWNLOADER_EXTRA_AUTOPLAY, false);
				broadcastDownloaded(sourceUri, f, autoplay);
			}
		}
		else{
			broadcastError(sourceUri, getString(R.string.error_invalid_parameters));
		}
    }
    
    private void broadcastDownloaded(String fromUri, File toUri, boolean autoplay) {
        Intent localIntent = new Intent();
        localIntent.setAction(FILEDOWNLOADER_BROADCAST_DOWNLOADED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Puts the status into the Intent
        localIntent.putExtra(FILEDOWNLOADER_EXTRA_FROM_URI, fromUri);
        localIntent.putExtra(FILEDOWNLOADER_EXTRA_TO_PATH, toUri.getAbsolutePath());
        localIntent.putExtra(FILEDOWNLOADER_EXTRA_AUTOPLAY, autoplay);

        // Broadcasts the Intent
        sendBroadcast(localIntent);
    }
    
    private File downloadToFile(String spec, String outputPath, String acceptHeader,
    		Collection unacceptableMimeTypes, boolean deleteIfExists){
    	if(spec==null || outputPath==null){
    		return null;
    	}
    	// A directory target gets a name guessed from the URL, e.g. outputPath "/sdcard/Music"
    	// with a URL ending "song.mp3" gives "/sdcard/Music/song.mp3".
    	File f = new File(outputPath);
    	if(f.isDirectory()){
    		// name the file after the download URL
    		String filename = URLUtil.guessFileName(spec, null, null);
    		if(filename == null){
    			throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
    		}
    		f = new File(f, filename);
    	}

		// An existing file is returned with no network use and no DOWNLOADING broadcast, yet the
		// caller still reports it as DOWNLOADED.
		if(!deleteIfExists && f.exists()){
			return f;
		}
		
		WifiManager.WifiLock wifiLock = null;
		final WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Keeps Wi-Fi awake during the transfer; since it is not reference counted, the single
		// release in finally frees it however many times it was acquired.
		wifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
		try{
	    	if(wifiLock != null){
	    		wifiLock.setReferenceCounted(false);
	    		try{
	    			// A failed acquire is only logged, so the download continues without the lock.
	    			wifiLock.acquire();
	    		}catch(UnsupportedOperationException ex){
	    			ex.printStackTrace();
	    		}
	    	}
	    	String sOutputPath = f.getAbsolutePath();
	    	broadcastStarting(spec, sOutputPath);
		    progressReporter = new DownloadProgressReporter(this, spec);
		    if(spec == null){
		    	throw new IllegalArgumentException("spec cannot be null");
		    }
		    // A null connection skips writing, but f is still returned and reported as downloaded.
		    HttpURLConnection c = HttpDownloadHelper.openConnection(spec, acceptHeader, null, 30000, 60000);
			if(c!=null){

				// A rejected type becomes a FileNotFoundException, an IOException, so the catch
				// below broadcasts ERROR and returns null.
				if(unacceptableMimeTypes!=null && HttpDownloadHelper.isUnacceptableContentType(c, unacceptableMimeTypes)){
					c.disconnect();
					throw new FileNotFoundException("Unacceptable content-type.");
				}

				HttpDownloadHelper.writeToFile(c, f, progressReporter);
		    }
		}
	    catch(IOException ex){
	    	ex.printStackTrace();
	    	broadcastError(spec, ex.getMessage());
	    	f = null;
	    }
	    finally{
	    	// isHeld guards the case where acquire threw and the lock was never taken.
	    	if(wifiLock != null && wifiLock.isHeld()){
		    	wifiLock.release();
	    	}
	    }
    	return f;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null){
    		String action = intent.getAction();
    		if(action != null && action.equals(FILEDOWNLOADER_ACTION_CANCEL)){
    			String uri = intent.getStringExtra(FILEDOWNLOADER_EXTRA_FROM_URI);
    			// A null uri cancels whatever is running; an empty uri never matches; otherwise it
    			// must equal sourceUri, e.g. cancelling "a.mp3" while "b.mp3" downloads does
    			// nothing.
    			if(uri == null || (uri.length()>0 && uri.equals(sourceUri))){
    				cancelled = true;
    				if(progressReporter!=null){
    					progressReporter.cancelled = true;
    				}
    				broadcastCancelled(sourceUri);
    				// Stopping the service also ends the IntentService worker, so intents still
    				// queued are not handled.
    				stopSelf();
    			}
    			// Not queued: on the worker a CANCEL, having no TO_PATH, would end in ERROR.
    			return START_NOT_STICKY;
    		}
        }
        // All other intents go to the IntentService queue and reach onHandleIntent one at a time.
        return super.onStartCommand(intent, flags, startId);
    }
	
    

	/**
	 * Action and extra keys shared by the senders of download and cancel intents and the receivers
	 * of the broadcasts.
	 */
	final static String FILEDOWNLOADER_BROADCAST_CANCELLED =  
			"con.music.songs.loader.tube.FileDownloader.broadcast.CANCELLED";
    final static String FILEDOWNLOADER_BROADCAST_ERROR =  
    		"con.music.songs.loader.tube.FileDownloader.broadcast.ERROR";
    final static String FILEDOWNLOADER_BROADCAST_PROGRESS =  
    		"con.music.songs.loader.tube.FileDownloader.broadcast.PROGRESS";
    final static String FILEDOWNLOADER_BROADCAST_DOWNLOADED =  
    		"con.music.songs.loader.tube.FileDownloader.broadcast.DOWNLOADED";
    final static String FILEDOWNLOADER_BROADCAST_DOWNLOADING =  
    		"con.music.songs.loader.tube.FileDownloader.broadcast.DOWNLOADING";
    final static String FILEDOWNLOADER_EXTRA_FROM_URI  = 
    		"con.music.songs.loader.tube.extra.FROM_URI";
    final static String FILEDOWNLOADER_EXTRA_ERROR_MESSAGE =  
    		"con.music.songs.loader.tube.extra.ERROR_MESSAGE";
    final static String FILEDOWNLOADER_EXTRA_PROGRESS_BYTES =
    		"con.music.songs.loader.tube.extra.PROGRESS_BYTES";
    final static String FILEDOWNLOADER_EXTRA_TOTAL_BYTES =  
    		"con.music.songs.loader.tube.extra.TOTAL_BYTES";
    final static String FILEDOWNLOADER_EXTRA_TO_PATH = 
    		"con.music.songs.loader.tube.extra.TO_PATH";
	final static String FILEDOWNLOADER_EXTRA_ACCEPT_HEADER = 
			"con.music.songs.loader.tube.extra.ACCEPT_HEADER";
	final static String FILEDOWNLOADER_EXTRA_UNACCEPTABLE_MIME_TYPES = 
			"con.music.songs.loader.tube.extra.UNACCEPTABLE_MIME_TYPES";
	final static String FILEDOWNLOADER_EXTRA_OVERWRITE = 
			"con.music.songs.loader.tube.extra.OVERWRITE";
    final static String FILEDOWNLOADER_EXTRA_AUTOPLAY = 
    		"con.music.songs.loader.tube.extra.AUTOPLAY";
    final static String FILEDOWNLOADER_ACTION_CANCEL = 
    		"con.music.songs.loader.tube.FileDownloader.action.CANCEL";

}
