/*
 * Carries out the choice picked in a track's quick-action menu, on the row stored in
 * activity.menuPosition. Index 0 toggles playback, 1 starts a download and 2 opens a share
 * chooser; any other index does nothing. It works on the list, adapter, list view and player held
 * statically by TuneeMusic, so menuPosition must be set before the menu is shown.
 */
package com.talbetix.music;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.extras.ui.OnActionItemClickListener;

final class TrackActionListener implements OnActionItemClickListener {

	final TuneeMusic activity;
	
	TrackActionListener(TuneeMusic tuneeMusic) {
		activity = tuneeMusic;
	}

	@Override
	public final void onItemClick(int index) {
		if (index == 0) {
			// If the tapped row is already playing, the player stops and only that row's flag is
			// cleared.
			if (TuneeMusic.items.get(activity.menuPosition).playing) {
				TuneeMusic.player.stop();
				TuneeMusic.items.get(activity.menuPosition).playing = false;
				TuneeMusic.resultAdapter.notifyDataSetChanged();
			} else {
				// Before a new track starts, the row last started is stopped and cleared. The
				// bounds check skips this when nothing has started yet (-1) or when that index no
				// longer lies inside the list.
				if (TuneeMusic.selectedPosition != -1
						&& TuneeMusic.selectedPosition < TuneeMusic.items.size()) {
					TuneeMusic.player.stop();
					TuneeMusic.items.get(TuneeMusic.selectedPosition).playing = false;
					TuneeMusic.listView.invalidateViews();
				}
				Toast.makeText(TuneeMusic.appContext,
						activity.getString(R.string.buffering), Toast.LENGTH_LONG).show();
				TuneeMusic.items.get(activity.menuPosition).playing = true;
				// Remembering this row lets the next Play on any row stop it first.
				TuneeMusic.selectedPosition = activity.menuPosition;
				TuneeMusic.resultAdapter.notifyDataSetChanged();
				// The row is marked and the list refreshed before play is called on the track's
				// stream URL, parsed as a Uri.
				TuneeMusic.player.play(TuneeMusic.appContext, Uri.parse(TuneeMusic.items.get(
								activity.menuPosition).getStreamUrl()));
			}
		}
		if (index == 1) {
			// The toast names the track's artist and title and the target path under external
			// storage. The download itself goes to DownloadService's manager with the URL, artist
			// and title.
			String downloadPath = Environment.getExternalStorageDirectory() + StringDecoder.decode("");
			Toast.makeText(TuneeMusic.appContext, new StringBuilder(
							activity.getString(R.string.downloading)).append(StringDecoder.decode(""))
							.append(TuneeMusic.items.get(activity.menuPosition).getArtist())
							.append(StringDecoder.decode(""))
							.append(TuneeMusic.items.get(activity.menuPosition).getTitle())
							.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(activity.getString(R.string.to))
							.append(StringDecoder.decode("")).append(downloadPath).toString(), Toast.LENGTH_LONG).show();
			
			DownloadService.downloadManager.startDownload(
					TuneeMusic.items.get(activity.menuPosition).getStreamUrl(),
					TuneeMusic.items.get(activity.menuPosition).getArtist(),
					TuneeMusic.items.get(activity.menuPosition).getTitle());
		}
		if (index == 2) {
			// The intent's extra holds a message built from the track's artist and title, and
			// wrapping it in a chooser lets the user pick the app.
			Intent shareIntent = new Intent(StringDecoder.decode(""));
			shareIntent.putExtra(StringDecoder.decode(""), new StringBuilder(
							activity.getString(R.string.download))
							.append(StringDecoder.decode(""))
							.append(TuneeMusic.items.get(activity.menuPosition).getArtist())
							.append(StringDecoder.decode(""))
							.append(TuneeMusic.items.get(activity.menuPosition).getTitle())
							.append(StringDecoder.decode("")).append(activity.getString(R.string.with_tunee_for_android))
							.toString());
			shareIntent.setType(StringDecoder.decode(""));
			activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_via)));
		}
	}
	
}
