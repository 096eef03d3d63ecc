/*
 * Downloader for a DownloadTask: each progress report is packed into an Integer array, with
 * running as 1 or 0, and passed to task.postProgress.
 */
package com.talbetix.music;

final class TaskDownloader extends Downloader {

  TaskDownloader(DownloadTask task) {
    this.task = task;
  }

  @Override
  public final void onProgress(int filesize, int downloaded, boolean running) {
    task.postProgress(new Integer[]{filesize, downloaded, running ? 1 : 0});
  }

  final DownloadTask task;
}
