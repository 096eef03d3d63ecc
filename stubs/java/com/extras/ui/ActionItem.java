// Stand-in (with QuickActionMenu): one entry of the quick-action menu, a title and an icon.
package com.extras.ui;

import android.graphics.drawable.Drawable;

public final class ActionItem {

  String title;
  Drawable icon;

  public void setTitle(String title) {
    this.title = title;
  }

  public void setIcon(Drawable icon) {
    this.icon = icon;
  }
}
