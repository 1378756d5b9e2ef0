package com.vellaria.simplekeyboard.ui.emoji.recycler;

import android.support.v7.widget.GridLayoutManager;

import com.vellaria.simplekeyboard.ui.emoji.adapter.GroupedAdapter;

/**
 * Spans of a GroupedAdapter's rows in its grid: the header takes the whole row.
 */
public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final GroupedAdapter adapter;
    private final GridLayoutManager layoutManager;

    public GridSpanSizeLookup(GroupedAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.getSpanSize(position, layoutManager.getSpanCount());
    }
}
