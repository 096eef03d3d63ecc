package com.talbetix.music;

import android.view.View;
import android.widget.AdapterView;

final class TrackItemClickListener implements AdapterView.OnItemClickListener {
	
	final TuneeMusic activity;
	private final com.a.b.j actionCallback;
	
	TrackItemClickListener(TuneeMusic tuneeMusic, com.a.b.j actionCB) {
		activity = tuneeMusic;
		actionCallback = actionCB;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view,
			int positionIndex, long id) {
		activity.defaultMode = positionIndex;
		activity.actionMenu = new com.a.b.g(TuneeMusic.appContext);
		if (TuneeMusic.items.get(activity.defaultMode).playing) {
			activity.playItem.a(activity.getString(R.string.stop));
			activity.playItem.a(activity.getResources().getDrawable(R.drawable.ic_stop));
			activity.actionMenu.a(activity.playItem);
		} else {
			activity.playItem.a(activity.getString(R.string.play));
			activity.playItem.a(activity.getResources().getDrawable(R.drawable.ic_play));
			activity.actionMenu.a(activity.playItem);
		}
		activity.actionMenu.a(activity.downloadItem);
		activity.actionMenu.a(activity.shareItem);
		activity.actionMenu.a(actionCallback);
		activity.actionMenu.b(view);
	}
}
