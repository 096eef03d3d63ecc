// Stand-in for the outside quick-action menu: a popup under a view, one entry per ActionItem
// (icon and title); a tap closes it and tells the listener that entry's index.
package com.extras.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public final class QuickActionMenu {

  private final Context context;
  private final ArrayList<ActionItem> items = new ArrayList<ActionItem>();
  private OnActionItemClickListener listener;

  public QuickActionMenu(Context context) {
    this.context = context;
  }

  public void addActionItem(ActionItem item) {
    items.add(item);
  }

  public void setOnActionItemClickListener(OnActionItemClickListener listener) {
    this.listener = listener;
  }

  // Shows the menu under the anchor
  public void show(View anchor) {
    final LinearLayout content = new LinearLayout(context);
    content.setBackgroundColor(0xFF303030);
    final PopupWindow popup = new PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT, true);
    for (int i = 0; i < items.size(); i++) {
      final int index = i;
      final TextView entry = new TextView(context);
      entry.setText(items.get(i).title);
      entry.setTextColor(0xFFFFFFFF);
      entry.setCompoundDrawablesWithIntrinsicBounds(null, items.get(i).icon, null, null);
      entry.setPadding(16, 8, 16, 8);
      entry.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          popup.dismiss();
          listener.onItemClick(index);
        }
      });
      content.addView(entry);
    }
    popup.showAsDropDown(anchor);
  }
}
