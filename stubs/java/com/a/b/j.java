// Stand-in (with com.extras.ui.QuickActionMenu): told the index of the quick-action entry that was tapped.
package com.a.b;

public interface j {

  void a(int index);
}
