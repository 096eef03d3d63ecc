/*
 * Dialog click handler whose onClick ignores the press; it keeps the TuneeMusic reference but
 * never reads it.
 */
package com.talbetix.music;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
  final TuneeMusic music;

  NoOpClickListener(TuneeMusic music) {
    this.music = music;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
