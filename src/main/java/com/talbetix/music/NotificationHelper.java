/*
 * Builds and posts download notifications through the system NotificationManager, each showing a
 * title and a progress bar in a custom RemoteViews layout. Both public paths first fill the shared
 * intent field and then call post, which reads it, so that order must hold. Every call rebuilds
 * the notification from scratch and reposts it under the same id, which replaces the earlier one
 * for that job.
 */
package com.talbetix.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public final class NotificationHelper {

	String serviceName;
	NotificationManager notificationManager;
	PendingIntent pendingIntent;
	Notification notification;
	RemoteViews remoteViews;
	Intent intent;

	final DownloadManager owner;

	public NotificationHelper(DownloadManager manager) {
		owner = manager;
		serviceName = Context.NOTIFICATION_SERVICE;
		// DownloadService.context must already be set when this runs, because every method here
		// reads it.
		notificationManager = (NotificationManager) DownloadService.context.getSystemService(serviceName);
	}

	public void notifyDownload(int id, String title, int size) {
		// Shorthand for a running job with nothing downloaded yet.
		notifyDownload(id, title, size, 0, true);
	}

	// A tap on a running download opens TuneeMusic with the job index, which offers to cancel it
	public void notifyDownload(int id, String title, int size, int downloaded, boolean running) {
		intent = new Intent(DownloadService.context, TuneeMusic.class);
		intent.putExtra(StringDecoder.decode(""), id);
		post(id, title, size, downloaded, running ? Notification.FLAG_ONGOING_EVENT : 0);
	}

	public void notifyDownloadComplete(int id, String title) {
		intent = new Intent(DownloadService.context, TuneeMusic.class);
		// Passing 1 of 1 shows a full bar. The ongoing flag is not set and auto-cancel is, so a
		// tap dismisses the notification. This intent carries no job extra.
		post(id, title, 1, 1, Notification.FLAG_AUTO_CANCEL);
	}

	private void post(int id, String title, int size, int downloaded, int flags) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The notification id is also the request code, so each job gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes that PendingIntent's extras on each repost.
		pendingIntent = PendingIntent.getActivity(DownloadService.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews = new RemoteViews(DownloadService.context.getPackageName(), R.layout.notification);
		remoteViews.setTextViewText(R.id.download_title, title);
		// A size of zero or less makes the bar indeterminate; for example, notifyDownload(id, t,
		// 0) shows a spinning bar.
		remoteViews.setProgressBar(R.id.download_progress, size, downloaded, size <= 0);
		notification = new Notification(R.drawable.ic_download, title, System.currentTimeMillis());
		notification.contentView = remoteViews;
		notification.contentIntent = pendingIntent;
		notification.flags |= flags;
		notificationManager.notify(id, notification);
	}
}
