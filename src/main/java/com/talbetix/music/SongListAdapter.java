/*
 * Adapter behind the song result list. The row count comes from TuneeMusic.items, and each row
 * shows that entry's title, artist and duration, highlighted when its playing flag is set. Album
 * art comes from TuneeMusic.results at the same position. Rows are recycled through a
 * ResultRowHolder stored as the view tag. Reaching a row near the end starts an AppendSearchTask
 * with the current search text, unless DownloadService.loadingMore is set.
 */
package com.talbetix.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

public final class SongListAdapter extends BaseAdapter {
  final TuneeMusic music;
  private LayoutInflater inflater;

  public SongListAdapter(TuneeMusic music, Context context) {
    this.music = music;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public final int getCount() {
    return TuneeMusic.items.size();
  }

  @Override
  public final Object getItem(int i) {
    // Returns the position itself, not the list entry, so callers must look up TuneeMusic.items
    // themselves.
    return i;
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View view, ViewGroup viewgroup) {
    // Load more results when the list nears its end
    if (position == getCount() - 25 && !DownloadService.loadingMore) {
      // Fires only when position equals count minus 25, e.g. row 75 of 100. With fewer than 25
      // items that target is negative, so no append starts.
      new AppendSearchTask(DownloadService.downloadManager).execute(new String[]{TuneeMusic.searchField.getText().toString()});
    }
    ResultRowHolder holder;

    // A null view means there is no recycled row, so one is inflated and its child lookups are
    // cached in the holder tag; otherwise the tag is reused.
    if (view == null) {
      view = inflater.inflate(R.layout.list_item, null);

      holder = new ResultRowHolder(this);
      holder.table = ((TableLayout) view.findViewById(R.id.song_view));
      holder.icon = ((ImageView) view.findViewById(R.id.album_art));
      holder.titleView = ((TextView) view.findViewById(R.id.song_name));
      holder.subtitleView = ((TextView) view.findViewById(R.id.song_artist));
      holder.durationView = ((TextView) view.findViewById(R.id.play_time));
      view.setTag(holder);
    } else {
      holder = (ResultRowHolder) view.getTag();
    }

    if (!TuneeMusic.items.get(position).playing) {
      holder.table.setBackgroundResource(R.drawable.list_item_rest_fullwidth);
    } else {
      holder.table.setBackgroundResource(R.drawable.list_item_focus_fullwidth);
    }

    // An empty results list falls back to default art; otherwise results is read at the same
    // position as items.
    if (TuneeMusic.results.size() == 0 || TuneeMusic.results.get(position).albumArt == null) {
      holder.icon.setImageResource(R.drawable.default_album_art);
    } else {
      holder.icon.setImageBitmap(TuneeMusic.results.get(position).albumArt);
    }

    holder.subtitleView.setText(TuneeMusic.items.get(position).getArtist());
    holder.titleView.setText(TuneeMusic.items.get(position).getTitle());
    holder.durationView.setText(TuneeMusic.items.get(position).getDuration());
    return view;
  }

}
