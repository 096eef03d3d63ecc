package com.talbetix.music;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Long-lived service that owns the DownloadManager and publishes it, and itself as context,
 * through static fields so the activity can reach them. On creation it starts a search at once if
 * the activity's search field already holds text, and it disables the field while doing so. It
 * asks to be restarted after being killed and offers no binding. On destruction it walks every job
 * and, for each one whose downloader is still running, cancels its notification and aborts the
 * download.
 */
public class DownloadService extends Service{
	
	public static Context context;
	public static ArrayList<Track> pendingItems=new ArrayList<Track>();
	static DownloadManager downloadManager;
	static boolean loadingMore=false;
	MediaScannerConnection scanner;
	String scanPath;
	
	@Override
	public void onCreate() {
		context=this;
		downloadManager=new DownloadManager(this);
		// The chained checks cover a field that does not exist yet and empty text; in both cases
		// the service starts without searching.
		if(TuneeMusic.searchField!=null && TuneeMusic.searchField.getText()!=null && TuneeMusic.searchField.getText().toString().length()!=0){
			TuneeMusic.searchField.setEnabled(false);
			downloadManager.search(TuneeMusic.searchField.getText().toString());
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		for(int i=0;i<downloadManager.jobs.size();++i) {
			if(downloadManager.jobs.get(i).downloader.isRunning()) {
				// The notification id used here is the job's index in jobs, and it is cancelled
				// before the download is aborted.
				downloadManager.notifier.notificationManager.cancel(i);			
				downloadManager.jobs.get(i).downloader.abort();
			}
		}
	}

}
