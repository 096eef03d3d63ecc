package com.talbetix.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
		serviceName = "notification";
		notificationManager = (NotificationManager) DownloadService.context.getSystemService(serviceName);
	}
}
