/*
 * Opens the download connection for a Downloader on a worker thread, recording the URL and total
 * size. If the size is unknown and the download still runs, it waits 2 seconds and starts a fresh
 * ProbeTask with the same URL. Otherwise it connects and hands the input stream to the read loop
 * by setting connected.
 */
package com.talbetix.music;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;

public final class ProbeTask extends AsyncTask {

  public ProbeTask(Downloader owner) {
    super();
    this.owner = owner;
  }

  private Integer probeLength(String... server) {
    try {
      this.owner.url = new URL(server[0]);
      this.owner.connection = this.owner.url.openConnection();
      this.owner.totalSize = this.owner.connection.getContentLength();
      if(this.owner.totalSize == -1 && this.owner.running) {
        try {
          // The sleep blocks this task's worker thread; a new task is started because an AsyncTask
          // can execute only once.
          Thread.sleep(2000L);
        } catch(final InterruptedException exception) {
          exception.printStackTrace();
        }
        // Retry with the same server
        (new ProbeTask(this.owner)).execute(new String[]{server[0]});
        return null;
      } else {
        if(this.owner.totalSize != -1) {
          this.owner.connection.connect();
          this.owner.input = this.owner.connection.getInputStream();
          this.owner.connected = true;
        }
      }
    } catch(final IOException exception) {
    } catch(final ArrayIndexOutOfBoundsException exception) {
    }
    return 0;
  }

  @Override
  protected final void onPreExecute() {

  }

  @Override
  protected final void onPostExecute(Object result) {

  }

  @Override
  protected final Object doInBackground(Object... server) {
    return this.probeLength((String[]) server);
  }

  final Downloader owner;
}
