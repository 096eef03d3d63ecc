/*
 * Reconnects a Downloader after its stream fails and is posted on the owner's Handler. It reopens
 * the URL with a request property built from the bytes already downloaded. On success it hands the
 * new stream to the read loop by setting input and connected. While the length is unknown or
 * opening fails, it reposts itself every 2 seconds as long as the download is running.
 */
package com.talbetix.music;

import java.io.IOException;

final class ConnectRunnable implements Runnable {

  ConnectRunnable(Downloader owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    try {
      this.owner.connection = this.owner.url.openConnection();
      this.owner.connection.addRequestProperty(StringDecoder.decode(""), StringDecoder.decode("") + Integer.toString(this.owner.downloaded)
          + StringDecoder.decode(""));
      final int filesize = this.owner.connection.getContentLength();
      // A content length of -1 means the length is unknown, which is treated like a failed
      // attempt.
      if(filesize == -1 && this.owner.running) {
        this.owner.handler.postDelayed(this, 2000L);
      } else {
        // If running was cleared while the length was unknown, nothing is reposted and connected
        // stays false, so the retries end.
        if(filesize != -1) {
          this.owner.connection.connect();
          this.owner.input = this.owner.connection.getInputStream();
          this.owner.connected = true;
        }
      }
    } catch(final IOException exception) {
      if(this.owner.running)
        this.owner.handler.postDelayed(this, 2000L);
    }
  }

  final Downloader owner;
}
