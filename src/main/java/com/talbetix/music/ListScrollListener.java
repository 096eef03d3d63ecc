package com.talbetix.music;

import android.widget.AbsListView;

/**
 * Calls run() of TuneeMusic.albumArtLoader directly, on the calling thread, whenever the list
 * comes to rest in the idle scroll state; other states and scroll positions are ignored.
 */
final class ListScrollListener implements AbsListView.OnScrollListener {
		@Override
		public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
		
		@Override
		public final void onScrollStateChanged(AbsListView view, int scrollState) {
			switch(scrollState){
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				TuneeMusic.albumArtLoader.run();
				break;
			}
		}
	}
