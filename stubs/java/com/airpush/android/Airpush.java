// Stand-in for the Airpush ad SDK, which can't be had here: it takes the app's ids and shows no ads.
package com.airpush.android;

import android.content.Context;

public class Airpush {

  public Airpush(Context context, String appId, String apiKey) {
  }
}
