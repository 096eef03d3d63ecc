/*
 * Fetches more search results for the current query on a worker thread and appends them to the
 * list already shown. onPreExecute raises DownloadService.loadingMore and disables the search
 * button. doInBackground stores the results in the shared static DownloadService.pendingItems.
 * onPostExecute appends those items and then clears the flag.
 */
package com.talbetix.music;

import android.os.AsyncTask;

final class AppendSearchTask extends AsyncTask {

  AppendSearchTask(DownloadManager manager) {
    super();
    this.manager = manager;
  }

  @Override
  protected final void onPreExecute() {
    DownloadService.loadingMore = true;
    TuneeMusic.searchButton.setEnabled(false);
  }

  @Override
  protected final void onPostExecute(Object result) {
    // A null pendingItems means the search failed: nothing is appended, but the flag and the
    // button are still restored.
    if(DownloadService.pendingItems != null) {
      TuneeMusic.items.addAll(DownloadService.pendingItems);
      // One blank AlbumInfo is added per new item, so results keeps the same length as items.
      for(int i = 0; i < DownloadService.pendingItems.size(); i++) {
        TuneeMusic.results.add(new AlbumInfo());
      }
      TuneeMusic.resultAdapter.notifyDataSetChanged();
    }
    DownloadService.loadingMore = false;
    TuneeMusic.searchButton.setEnabled(true);
  }

  @Override
  protected final Object doInBackground(Object... query) {
    DownloadService.pendingItems = TrackSearch.searchTracks(((String[]) query)[0], false);
    return 0;
  }

  final DownloadManager manager;
}
