/*
 * Starts one AlbumArtTask for each list row now on screen, from the first to the last visible
 * position inclusive, passing the row index, artist and title. A rejected task is logged, and the
 * loop moves on to the next row.
 */
package com.talbetix.music;

import java.util.concurrent.RejectedExecutionException;

final class VisibleRangeDownloader implements Runnable {

	@Override
	public final void run() {
		for (int i = TuneeMusic.listView.getFirstVisiblePosition(), j = TuneeMusic.listView.getLastVisiblePosition(); i <= j; i++) {
			try {
				new AlbumArtTask().execute(new String[]{String.valueOf(i), TuneeMusic.items.get(i).getArtist(), TuneeMusic.items.get(i).getTitle()});
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}
		}
	}
	
}
