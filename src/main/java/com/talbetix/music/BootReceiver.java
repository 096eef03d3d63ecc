package com.talbetix.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.airpush.android.Airpush;

/**
 * Creates a new Airpush object with the given context and two decoded string arguments each time
 * this receiver gets a broadcast.
 */
public class BootReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		new Airpush(context,StringDecoder.decode(""),StringDecoder.decode(""));
	}

}
