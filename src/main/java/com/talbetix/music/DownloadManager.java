package com.talbetix.music;

import android.os.Environment;

import java.util.Vector;

// Manages possibly multiple downloads
public final class DownloadManager {

  public DownloadManager(DownloadService service) {
    this.service = service;
    this.activeCount = -1;
    this.notifier = new NotificationHelper(this);
    this.jobs = new Vector<DownloadTask>();
  }

  private boolean isNameTaken(String finalName, String albumName) {
    boolean taken = false;
    for(int i = 0; i < activeCount; i++) {
      if(this.jobs.get(i).baseName != null && this.jobs.get(i).fileName != null && this.jobs.get(i).baseName.equals(finalName)
          && this.jobs.get(i).fileName.equals(albumName)) {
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

  public final void startDownload(String albumInfo, String finalName, String albumName) {
    int curId = ++activeCount;
    // For automatic naming on duplicates; appends a number to the name as long
    // as name is taken
    int suffix = 0;
    String newName = albumName;
    while(isNameTaken(finalName, newName)) {
      newName = albumName + StringDecoder.decode("") + (++suffix) + StringDecoder.decode("");
    }
    // Use external_storage as directory
    service.scanPath = Environment.getExternalStorageDirectory() + "";
    lastName = albumInfo;
    jobs.add(curId, new DownloadTask(this));
    jobs.get(curId).execute(new String[]{finalName, newName, new Integer(curId).toString()});
    notifier.notifyDownload(curId, finalName + StringDecoder.decode("") + newName, jobs.get(curId).downloader.getTotalSize());
  }


  public NotificationHelper notifier;
  public Vector<DownloadTask> jobs;


  final DownloadService service;
  String lastName;
  // Index for tasks
  private int activeCount;
}
