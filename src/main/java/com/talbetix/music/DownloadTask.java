/*
 * Runs one download as an AsyncTask and reports back to the user. onPreExecute starts the
 * downloader's ProbeTask, which opens the stream. doInBackground runs Downloader.download with
 * artist, title and notification id and keeps its result code. Progress flows from the downloader
 * through postProgress into notifications. onPostExecute either starts a media scan via
 * MediaScanListener or shows an error toast and removes the notification.
 */
package com.talbetix.music;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

// Download task itself
public final class DownloadTask extends AsyncTask {

  public DownloadTask(DownloadManager manager) {
    super();
    this.downloader = new TaskDownloader(this);
    this.manager = manager;
  }

  @Override
  protected final void onPreExecute() {
    // The probe runs alongside doInBackground, whose read loop waits until the probe sets
    // connected.
    downloader.probeTask.execute(new String[]{this.manager.streamUrl});
  }

  @Override
  protected final void onPostExecute(Object result) {
    // Notify media scanner for new file and give feedback on error
    if(downloader.getDownloaded() == downloader.getTotalSize()) {
      this.manager.service.scanner =
          new MediaScannerConnection(DownloadService.context, new MediaScanListener(this));
      this.manager.service.scanner.connect();
    } else {
      // There must have happened a download error, print corresponding msg
      switch(this.result) {
        case 1: // No sdcard
          Toast.makeText(DownloadService.context, this.manager.service.getString(R.string.no_sdcard), Toast.LENGTH_LONG)
              .show();
          break;
        case 2: // Can't create file
          Toast.makeText(DownloadService.context, this.manager.service.getString(R.string.cant_create_file),
              Toast.LENGTH_LONG).show();
          break;
        case 3: // Not enough space
          Toast.makeText(DownloadService.context, this.manager.service.getString(R.string.not_enought_space),
              Toast.LENGTH_LONG).show();
          break;
        case 4:
          Toast.makeText(DownloadService.context, this.manager.service.getString(R.string.download_cancelled),
              Toast.LENGTH_LONG).show();
          break;
      }

      // Remove progress indicator
      this.manager.notifier.notificationManager.cancel(this.notificationId);
    }
  }

  /**
   * The IOException comes from file creation inside Downloader.download and is mapped to code 2,
   * the same code as a failed stream open.
   */
  private Void download(String... filename) {
    try {
      this.artist = filename[0];
      this.title = filename[1];
      this.notificationId = Integer.parseInt(filename[2]);
      this.result = this.downloader.download(artist, title);
    } catch(IOException x) {
      x.printStackTrace();
      this.result = 2; // Can't create file
    }
    return null;
  }

  // Lets the downloader publish its progress
  final void postProgress(Integer[] values) {
    // publishProgress is protected in AsyncTask, so the downloader reaches it through this method;
    // onProgressUpdate then runs on the UI thread.
    publishProgress(values);
  }

  @Override
  protected final void onProgressUpdate(Object... filesizeAndProgress) {
    // The values are total size, bytes downloaded and running as 1 or 0, in the order
    // TaskDownloader packs them.
    this.manager.notifier.notifyDownload(this.notificationId, this.artist + StringDecoder.decode("") + this.title,
        ((Integer[]) filesizeAndProgress)[0], ((Integer[]) filesizeAndProgress)[1], ((Integer[]) filesizeAndProgress)[2] == 1);
  }

  @Override
  protected final Object doInBackground(Object... download) {
    return this.download((String[]) download);
  }

  // File access
  public Downloader downloader;
  public int result = 0;
  public int notificationId;
  public String artist;
  public String title;


  final DownloadManager manager;

}
