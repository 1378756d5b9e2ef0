package com.vellaria.simplekeyboard.ui.emoji.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter over a group: a header row followed by the group's items. Subclasses
 * create and bind each kind of row. No footer row is laid out, so the footer hooks are not called.
 */
public abstract class GroupedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_ITEM = 2;

    private static final int GROUP = 0;

    protected abstract RecyclerView.ViewHolder createHeader(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder createFooter(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder createItem(ViewGroup parent, int viewType);

    protected abstract void bindHeaderHolder(RecyclerView.ViewHolder holder, int group);

    protected abstract void bindFooterHolder(RecyclerView.ViewHolder holder, int group);

    protected abstract void bindItemHolder(RecyclerView.ViewHolder holder, int group, int index);

    /** The number of grid spans one item takes. */
    protected abstract int getSpanCount();

    /** Whether rows of this view type take the whole width of the grid. */
    protected abstract boolean isFullSpan(int viewType);

    /** The number of items in the group. */
    protected abstract int getItemCount(int group);

    @Override
    public int getItemCount() {
        return 1 + getItemCount(GROUP);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * The spans the row at this position takes in a grid of gridSpanCount spans: all of them for
     * the header and for full-span types, else getSpanCount().
     */
    public int getSpanSize(int position, int gridSpanCount) {
        int viewType = getItemViewType(position);
        return viewType != TYPE_ITEM || isFullSpan(viewType) ? gridSpanCount : getSpanCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? createHeader(parent, viewType) : createItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            bindHeaderHolder(holder, GROUP);
        } else {
            bindItemHolder(holder, GROUP, position - 1);
        }
    }
}
