/*
 * Forwards each click on the view it is attached to into submitSearch on the held activity.
 */
package com.talbetix.music;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {

	final TuneeMusic activity;
	
	ButtonClickListener(TuneeMusic tuneeMusic) {
		activity = tuneeMusic;
	}

	@Override
	public final void onClick(View v) {
		activity.submitSearch();
	}

}
