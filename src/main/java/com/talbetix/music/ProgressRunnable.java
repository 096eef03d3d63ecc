/*
 * Reports a Downloader's size, progress and running state through onProgress while connected, and
 * reposts itself every 2 seconds until download removes it.
 */
package com.talbetix.music;

final class ProgressRunnable implements Runnable {

  ProgressRunnable(Downloader owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    if(this.owner.connected)
      this.owner.onProgress(this.owner.totalSize, this.owner.downloaded, this.owner.running);
    this.owner.handler.postDelayed(this, 2000L);
  }

  final Downloader owner;
}
