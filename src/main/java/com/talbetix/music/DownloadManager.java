/*
 * Starts and tracks the service's downloads and searches. startDownload picks a free file name,
 * stores the stream URL in a shared field, creates a DownloadTask at the next index in jobs,
 * starts it and posts its first notification. That index doubles as the task's notification id.
 */
package com.talbetix.music;

import android.os.Environment;

import java.util.Vector;

// Manages possibly multiple downloads
public final class DownloadManager {

  public DownloadManager(DownloadService service) {
    this.service = service;
    this.lastIndex = -1;
    this.notifier = new NotificationHelper(this);
    this.jobs = new Vector<DownloadTask>();
  }

  /**
   * Checks jobs with an index below lastIndex. startDownload calls this after incrementing
   * lastIndex, so every earlier job is checked but not the one being added. Jobs whose artist or
   * title is not yet set never match.
   */
  private boolean isNameTaken(String artist, String title) {
    boolean taken = false;
    for(int i = 0; i < lastIndex; i++) {
      if(this.jobs.get(i).artist != null && this.jobs.get(i).title != null && this.jobs.get(i).artist.equals(artist)
          && this.jobs.get(i).title.equals(title)) {
        taken = true;
        break;
      }
    }
    return taken;
  }

  // Search for something
  public final void search(String query) {
    (new SearchTask(this)).execute(new String[]{query});
  }

  public final void startDownload(String streamUrl, String artist, String title) {
    // lastIndex starts at -1, so the first job gets 0. Each call adds exactly one job, so curId
    // equals jobs.size() and add(curId, ...) appends.
    int curId = ++lastIndex;
    // For automatic naming on duplicates; appends a number to the name as long
    // as name is taken
    int suffix = 0;
    String newName = title;
    // If the title is taken, suffix 1 is tried, then 2, and so on until the name is free.
    while(isNameTaken(artist, newName)) {
      newName = title + StringDecoder.decode("") + (++suffix) + StringDecoder.decode("");
    }
    // Use external_storage as directory
    service.scanPath = Environment.getExternalStorageDirectory() + "";
    // This must be set before execute, because DownloadTask.onPreExecute reads it during execute
    // on the calling thread; a later startDownload may then overwrite it.
    this.streamUrl = streamUrl;
    jobs.add(curId, new DownloadTask(this));
    jobs.get(curId).execute(new String[]{artist, newName, Integer.toString(curId)});
    notifier.notifyDownload(curId, artist + StringDecoder.decode("") + newName, jobs.get(curId).downloader.getTotalSize());
  }


  public NotificationHelper notifier;
  public Vector<DownloadTask> jobs;


  final DownloadService service;
  String streamUrl;
  // Index for tasks
  private int lastIndex;
}
