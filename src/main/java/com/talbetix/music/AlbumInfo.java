/*
 * A mutable holder filled by AlbumInfoLookup; albumArt stays null until AlbumArtTask stores a
 * decoded cover.
 */
package com.talbetix.music;

import android.graphics.Bitmap;

// Album information of a result row; the strings stay empty when nothing is known
public final class AlbumInfo {
  public String artist = "";
  public String album = "";
  public String title = "";
  public String coverUrl = "";
  public Bitmap albumArt;
}
