/*
 * Opens a quick-action menu anchored on the tapped list row. It builds a new menu and adds the
 * shared play item, labelled Stop with a stop icon when that row is playing and Play otherwise.
 * Then it adds the download and share items, so their indices are 0, 1 and 2. Clicks go to the
 * callback given at construction.
 */
package com.talbetix.music;

import android.view.View;
import android.widget.AdapterView;

import com.extras.ui.OnActionItemClickListener;
import com.extras.ui.QuickActionMenu;

final class TrackItemClickListener implements AdapterView.OnItemClickListener {
	
	final TuneeMusic activity;
	private final OnActionItemClickListener actionCallback;
	
	TrackItemClickListener(TuneeMusic tuneeMusic, OnActionItemClickListener actionCB) {
		activity = tuneeMusic;
		actionCallback = actionCB;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view,
			int positionIndex, long id) {
		// The position is stored on the activity because the action callback reads the row from
		// there, not from this event.
		activity.menuPosition = positionIndex;
		// A new menu is built on each tap, but its three items are shared from the activity; only
		// the play item's label and icon change.
		activity.actionMenu = new QuickActionMenu(TuneeMusic.appContext);
		if (TuneeMusic.items.get(activity.menuPosition).playing) {
			activity.playItem.setTitle(activity.getString(R.string.stop));
			activity.playItem.setIcon(activity.getResources().getDrawable(R.drawable.ic_stop));
			activity.actionMenu.addActionItem(activity.playItem);
		} else {
			activity.playItem.setTitle(activity.getString(R.string.play));
			activity.playItem.setIcon(activity.getResources().getDrawable(R.drawable.ic_play));
			activity.actionMenu.addActionItem(activity.playItem);
		}
		activity.actionMenu.addActionItem(activity.downloadItem);
		activity.actionMenu.addActionItem(activity.shareItem);
		activity.actionMenu.setOnActionItemClickListener(actionCallback);
		activity.actionMenu.show(view);
	}
}
