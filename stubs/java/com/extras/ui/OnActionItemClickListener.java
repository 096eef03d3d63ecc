// Stand-in (with QuickActionMenu): told the index of the quick-action entry that was tapped.
package com.extras.ui;

public interface OnActionItemClickListener {

  void onItemClick(int index);
}
