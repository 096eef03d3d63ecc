/*
 * Runs a fresh track search in the background and replaces the result list with its items. The
 * search field and button are disabled meanwhile and re-enabled in every outcome. Results pass
 * through the static DownloadService.pendingItems, which AppendSearchTask also uses.
 */
package com.talbetix.music;

import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;

// Search task with UI-related cleanup
final class SearchTask extends AsyncTask {

  SearchTask(DownloadManager manager) {
    super();
    this.manager = manager;
  }

  @Override
  protected final void onPreExecute() {
    TuneeMusic.searchField.setEnabled(false);
    TuneeMusic.searchButton.setEnabled(false);
  }

  @Override
  protected final void onPostExecute(Object result) {
    // A null list means the search failed and gives a network error toast; an empty list gives a
    // no-results toast.
    if(DownloadService.pendingItems != null) {
      if(DownloadService.pendingItems.size() != 0) {
        // A clone is taken, so a later search that reassigns or changes pendingItems does not
        // alter the shown items.
        TuneeMusic.items = (ArrayList) DownloadService.pendingItems.clone();
        // results is refilled with one empty AlbumInfo per item, matching the length of items.
        TuneeMusic.results.clear();
        for(int i = 0; i < DownloadService.pendingItems.size(); i++) {
          TuneeMusic.results.add(new AlbumInfo());
        }
        TuneeMusic.listView.setAdapter(TuneeMusic.resultAdapter);
        // Posting runs albumArtLoader on the UI thread after the new adapter is in place.
        TuneeMusic.listView.post(TuneeMusic.albumArtLoader);
      } else
        Toast.makeText(DownloadService.context, this.manager.service.getString(R.string.no_results), Toast.LENGTH_LONG).show();
    } else
      Toast.makeText(DownloadService.context, this.manager.service.getString(R.string.network_error), Toast.LENGTH_LONG).show();
    TuneeMusic.searchField.setEnabled(true);
    TuneeMusic.searchButton.setEnabled(true);
  }

  @Override
  protected final Object doInBackground(Object... query) {
    DownloadService.pendingItems = TrackSearch.searchTracks(((String[]) query)[0], true);
    return 0;
  }

  final DownloadManager manager;
}
