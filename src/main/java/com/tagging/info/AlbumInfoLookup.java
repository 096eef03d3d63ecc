/*
 * Asks the album-information service over HTTP for one track, passing the URL-encoded artist and
 * title, and reads its reply, a java.util.Properties body, into an AlbumInfo. Any failure leaves
 * that AlbumInfo with its empty strings.
 */
package com.tagging.info;

import com.talbetix.music.AlbumInfo;
import com.talbetix.music.R;
import com.talbetix.music.TuneeMusic;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Properties;

// Asks the album-information service (string resource album_info_url) for a track's album
public final class AlbumInfoLookup {

  public static AlbumInfo lookup(String artist, String title) {
    final AlbumInfo info = new AlbumInfo();
    try {
      // Both values are encoded as UTF-8 form data, so spaces and ampersands can't split the
      // query: "Blue Harbour" goes out as Blue+Harbour.
      final URLConnection connection = new URL(TuneeMusic.appContext.getString(R.string.album_info_url) + "?artist="
          + URLEncoder.encode(artist, "UTF-8") + "&title=" + URLEncoder.encode(title, "UTF-8")).openConnection();
      connection.setConnectTimeout(7000);
      connection.setReadTimeout(7000);
      final Properties answer = new Properties();
      final InputStream input = connection.getInputStream();
      try {
        answer.load(input);
      } finally {
        input.close();
      }
      // These run only after load has read the whole reply. A failure anywhere above leaves all
      // four fields empty, never half filled, and a key the reply lacks becomes "".
      info.artist = answer.getProperty("artist", "");
      info.album = answer.getProperty("album", "");
      info.title = answer.getProperty("title", "");
      info.coverUrl = answer.getProperty("cover", "");
    } catch (Exception e) {
      // Unknown track or service unreachable: the strings stay empty
    }
    return info;
  }
}
