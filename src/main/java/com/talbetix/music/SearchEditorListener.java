/*
 * Submits the search on any editor action, whatever the action id or key event, and returns true
 * so the action counts as consumed.
 */
package com.talbetix.music;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchEditorListener implements TextView.OnEditorActionListener {

	final TuneeMusic activity;
	
	SearchEditorListener(TuneeMusic tuneeMusic) {
		activity = tuneeMusic;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		activity.submitSearch();
		return true;
	}

}
