/*
 * On a background thread, finds one result row's cover URL through AlbumInfoLookup and decodes the
 * image. Then, on the main thread, stores the bitmap in TuneeMusic.results at that row and has the
 * list adapter redraw.
 */
package com.talbetix.music;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.tagging.info.AlbumInfoLookup;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

// Fetches the album cover of one result row (index, artist, title) and has the list redraw it
public final class AlbumArtTask extends AsyncTask<String, Void, Bitmap> {

  private int index;

  @Override
  protected final Bitmap doInBackground(String... row) {
    // row[0] must be a decimal row index; anything else throws NumberFormatException before any
    // lookup.
    index = Integer.parseInt(row[0]);
    final AlbumInfo info = AlbumInfoLookup.lookup(row[1], row[2]);
    if (info.coverUrl.length() == 0)
      return null;
    try {
      final InputStream input = new URL(info.coverUrl).openStream();
      try {
        return BitmapFactory.decodeStream(input);
      } finally {
        input.close();
      }
    } catch (IOException e) {
      return null;
    }
  }

  @Override
  protected final void onPostExecute(Bitmap cover) {
    // A null cover (no URL, an IOException, or an image BitmapFactory can't decode) leaves the row
    // unchanged and skips the redraw.
    if (cover != null) {
      TuneeMusic.results.get(index).albumArt = cover;
      TuneeMusic.resultAdapter.notifyDataSetChanged();
    }
  }
}
