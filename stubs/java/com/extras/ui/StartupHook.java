// Stand-in for an outside start-up hook whose work no caller shows: it does nothing.
package com.extras.ui;

import android.app.Activity;

public final class StartupHook {

  public static void run(Activity activity) {
  }
}
