/*
 * Downloads a stream to a file on external storage, resumes after lost connections, then tags the
 * file. download checks storage, creates the file and checks free space, then reads from input
 * while running. ProbeTask and ConnectRunnable open connections on other threads and signal
 * through connected, and ProgressRunnable reports progress every 2 seconds through onProgress.
 * After the loop it closes the streams, looks up album data and writes tags and cover art with
 * jaudiotagger. It returns a status code that DownloadTask turns into a message.
 */
package com.talbetix.music;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.datatype.Artwork;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.NoSuchElementException;

public abstract class Downloader {

  /**
   * 20 MB is the least free space download accepts. The Handler binds to the constructing thread's
   * Looper, so connectRetry and progressTick run on that thread.
   */
  public Downloader() {
    minFreeMegabytes = 20;

    probeTask = new ProbeTask(this);
    handler = new Handler();
    connectRetry = new ConnectRunnable(this);
    progressTick = new ProgressRunnable(this);
  }

  public final int download(String artist, String name) throws IOException {
    String filename = artist + StringDecoder.decode("") + name;
    filename = filename.replaceAll(StringDecoder.decode(""), StringDecoder.decode(""));

    // Directory for download, notifies if wrong, else triggers download
    storageDir = Environment.getExternalStorageDirectory() + "";
    // Returns 1 when external storage is not in the required state.
    if(!Environment.getExternalStorageState().equals(StringDecoder.decode("")))
      return 1;
    else {
      // Create directory if not exist
      if(!(new File(storageDir)).exists()) {
        (new File(storageDir)).mkdir();
      }
      this.file = new File(storageDir, filename + StringDecoder.decode(""));
      // createNewFile may throw IOException, which leaves this method; DownloadTask maps that to
      // code 2 as well.
      this.file.createNewFile();
      if(file.exists())
        this.output = new FileOutputStream(this.file);
      // output stays null only if the file does not exist after creation; abort deletes it and 2
      // is returned.
      if(output == null) {
        this.abort();
        return 2;
      } else { // File created, start connect-download loop
        // Before the actual download, check the size of the sd card
        StatFs stats = new StatFs(storageDir);
        // The cast to long before multiplying keeps large cards from overflowing int. For example,
        // 4096-byte blocks times 10240 free blocks give 41943040 bytes, which is 40 MB and passes
        // the 20 MB minimum.
        long megs = (long) stats.getBlockSize() * stats.getAvailableBlocks() / (1024 * 1024);
        if(megs > minFreeMegabytes) {
          // Start regular progress feedback
          byte[] buffer = new byte[256];
          handler.postDelayed(progressTick, 2000L);
          // While connected is false, the loop spins without reading until ProbeTask or
          // ConnectRunnable provides a stream or running is cleared.
          do {
            if(this.connected) {
              try {
                this.bytesRead = input.read(buffer);
              } catch(final IOException e) {
                // Connection lost, reconnect later
                this.connected = false;
                handler.postDelayed(connectRetry, 2000L);
                // continue in a do-while jumps to the running check, so an abort during
                // reconnection still ends the loop.
                continue;
              }
              if(this.bytesRead < 0) // End of stream: the server has sent all it has
                break;
              if(this.bytesRead > 0) {
                // downloaded is also the offset ConnectRunnable sends when it reconnects.
                this.downloaded += bytesRead;
                try {
                  this.output.write(buffer, 0, bytesRead);
                } catch(IndexOutOfBoundsException e) {
                  // Ignored, the download goes on
                }
              }
              // This ends the loop only when the probed size is known; with totalSize at -1, the
              // loop ends on end of stream or abort.
              if(this.downloaded == this.totalSize) {
                break;
              }
            }
          } while(this.running);
          try { // Clean up connection and streams
            // Clearing running also stops pending ProbeTask and ConnectRunnable retries, and
            // removing the callbacks stops the periodic progress reports.
            this.running = false;
            handler.removeCallbacks(progressTick);
            handler.removeCallbacks(connectRetry);
            if(output != null)
              output.close();
            if(input != null)
              input.close();
            // It has the same name as this.file, so the tagger reads the file just written.
            File audio = new File(storageDir, filename + StringDecoder.decode(""));
            // Now fetch tag information for the saved song, and write it
            // into the file
            final AlbumInfo info = com.tagging.info.AlbumInfoLookup.lookup(artist, name);
            TagOptionSingleton.getInstance().setAndroid(true);
            final AudioFile mp3 = AudioFileIO.read(audio);
            final Tag tag = mp3.getTagOrCreateAndSetDefault();

            // Without complete information only artist and title are set
            if(info.artist.length() == 0 || info.album.length() == 0 || info.title.length() == 0) {
              tag.setField(FieldKey.ARTIST, artist);
              tag.setField(FieldKey.TITLE, name);
            } else {
              tag.setField(FieldKey.ALBUM, info.album);
              tag.setField(FieldKey.ARTIST, info.artist);
              tag.setField(FieldKey.TITLE, info.title);
            }
            // The cover is fetched, decoded to a Bitmap and re-encoded as PNG before it is
            // embedded as artwork.
            if(info.coverUrl.length() != 0) {
              final URL imageUrl = new URL(info.coverUrl);
              final HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
              conn.setRequestMethod(StringDecoder.decode(""));
              final Bitmap bmp = BitmapFactory.decodeStream(conn.getInputStream());
              final ByteArrayOutputStream baos = new ByteArrayOutputStream();
              bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
              final byte[] data = baos.toByteArray();
              final Artwork artwork = new Artwork();
              artwork.setBinaryData(data);
              tag.setField(artwork);
            }
            mp3.commit();
            AudioFileIO.write(mp3);
          } catch(final IOException exception) {
            Log.e(StringDecoder.decode(""), StringDecoder.decode("") + exception.getMessage(), exception);
          } catch(final NoSuchElementException exception) {
            exception.printStackTrace();
          } catch(final CannotReadException exception) {
            exception.printStackTrace();
            // Unreadable audio returns 4, which is shown as a cancelled download. Every other
            // tagging failure is only logged and still returns 0, because the audio is already
            // saved.
            return 4;
          } catch(final TagException exception) {
            exception.printStackTrace();
          } catch(final ReadOnlyFileException exception) {
            exception.printStackTrace();
          } catch(final InvalidAudioFrameException exception) {
            exception.printStackTrace();
          } catch(final CannotWriteException exception) {
            exception.printStackTrace();
          } catch(final NullPointerException exception) {
            exception.printStackTrace();
          } catch(final UnsupportedOperationException exception) {
            exception.printStackTrace();
          } catch(final RuntimeException exception) {
            exception.printStackTrace();
          }
          return 0;
        } else {
          // With too little free space, the empty file is deleted and 3 is returned.
          this.abort();
          output.close();
          return 3;
        }
      }
    }
  }

  // Called periodically to report progress
  public abstract void onProgress(int filesize, int downloaded, boolean running);

  // Stops the download and deletes the incomplete file
  public final void abort() {
    // Clearing running ends the read loop and makes ProbeTask and ConnectRunnable stop retrying.
    this.running = false;

    // Clean up incomplete file, if exists
    if(this.file != null)
      this.file.delete();
  }

  // Service methods
  public final String getFilePath() {
    return this.file != null ? this.file.getAbsolutePath() : null;
  }

  public final int getDownloaded() {
    return this.downloaded;
  }

  public final int getTotalSize() {
    return this.totalSize;
  }

  public final boolean isRunning() {
    return this.running;
  }



  // Connection attributes
  URL url;
  ProbeTask probeTask;
  URLConnection connection;
  // Attributes governing download
  volatile boolean running = true;
  volatile boolean connected = false;
  int downloaded = 0;
  /**
   * Stays -1 until ProbeTask reads a content length.
   */
  int totalSize = -1;
  private int bytesRead = 0;
  InputStream input = null;
  Handler handler;
  private Runnable connectRetry;
  private Runnable progressTick;
  private final long minFreeMegabytes;
  // For file access
  private FileOutputStream output = null;
  /**
   * It is static, so all downloaders share the directory last set.
   */
  static String storageDir;
  private File file = null;
  public static final String EMPTY = "";
}
