/*
 * Dialog button handler that stops one download by clearing its notification and, if a job exists
 * at that index, aborting its downloader.
 */
package com.talbetix.music;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnClickListener {

  private final int position;
  final TuneeMusic music;

  CancelDownloadListener(TuneeMusic music, int position) {
    this.music = music;
    this.position = position;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    DownloadService.downloadManager.notifier.notificationManager.cancel(position);
    // The notification is cancelled first, whatever the index; the job lookup is guarded so an
    // index past the list's end does nothing more.
    if (position < DownloadService.downloadManager.jobs.size()) {
      DownloadService.downloadManager.jobs.get(position).downloader.abort();
    }
  }
}
