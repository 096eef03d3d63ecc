package com.talbetix.music;

import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

/**
 * Keeps the views of one result row, a table with title, subtitle, icon and duration, together
 * with the SongListAdapter it belongs to, so the row's views need not be looked up again.
 */
public final class ResultRowHolder
{
    final SongListAdapter adapter;
    TableLayout table;
    TextView titleView;
    TextView subtitleView;
    ImageView icon;
    TextView durationView;
    
    public ResultRowHolder(SongListAdapter adapter)
    {
        this.adapter = adapter;
    }
}
