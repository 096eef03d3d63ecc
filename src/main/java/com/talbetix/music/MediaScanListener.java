/*
 * Drives the media scanner connection for one finished DownloadTask. Once connected, it asks the
 * scanner to index the downloaded file. When the scan completes, it replaces the progress
 * notification with a completion notification.
 */
package com.talbetix.music;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {

  MediaScanListener(DownloadTask downloadTask) {
    this.task = downloadTask;
  }

  @Override
  public final void onMediaScannerConnected() {
    if(this.task.manager.service.scanner.isConnected()) {
      this.task.manager.service.scanner.scanFile(this.task.downloader.getFilePath(), StringDecoder.decode(""));
    }
  }

  @Override
  public final void onScanCompleted(String path, Uri uri) {
    this.task.manager.notifier.notifyDownloadComplete(this.task.notificationId, this.task.artist + StringDecoder.decode("") + this.task.title);
  }

  final DownloadTask task;
}
