package com.vellaria.simplekeyboard.adapter;

import android.support.annotation.Nullable;
import android.support.annotation.IntRange;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter that groups its items into sections, each section
 * preceded by a header row.
 *
 * @see #setShowEmptySections(boolean)
 * @see #attachGridLayoutManager(GridLayoutManager)
 * @see #getSectionCount()
 * @see #getItemCountForSection(int)
 * @see #getItemViewTypeForItem(int, int, int)
 * @see #onBindHeader(RecyclerView.ViewHolder, int)
 * @see #onBindItem(RecyclerView.ViewHolder, int, int, int)
 */
public abstract class SectionedRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * The default types are negative, so they cannot clash with the non-negative types that
     * overrides return.
     */
    protected static final int TYPE_HEADER = -2;
    protected static final int TYPE_ITEM = -1;
    /**
     * Header adapter position mapped to section index; only headers are keys. findSection relies
     * on keySet iterating in ascending position order.
     */
    private final ArrayMap<Integer, Integer> positionToSection = new ArrayMap<>();
    private boolean showEmptySections;
    private GridLayoutManager gridLayoutManager;
    private ArrayMap<Integer, Integer> headerSpanLookup;

    /**
     * This is valid only after getItemCount has rebuilt the map for the current data.
     */
    public final boolean isHeader(int position) {
        return positionToSection.get(position) != null;
    }

    public final void setShowEmptySections(boolean showEmptySections) {
        this.showEmptySections = showEmptySections;
    }

    public final void attachGridLayoutManager(@Nullable GridLayoutManager layoutManager) {
        gridLayoutManager = layoutManager;
        if (layoutManager == null) return;
        // Headers span the full row, and so do items of sections 1, 2 and 7. Other items ask
        // getItemSpanSize.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (isHeader(position)) {
                    return gridLayoutManager.getSpanCount();
                } else {
                    int[] section = findSection(position);
                    // Sections of 3 and 2 items put headers at 0 and 4. Position 5 is then section
                    // 1, relative 0, absolute 5 - 2 = 3.
                    position = position - (section[0] + 1);
                    if (section[0] == 1 || section[0] == 7 || section[0] == 2) return gridLayoutManager.getSpanCount();

                    return getItemSpanSize(gridLayoutManager.getSpanCount(), section[0], section[1], position);
                }
            }
        });
    }

    /**
     * Returns {section, relativePosition} from the last header before the position. With headers
     * {0:0, 4:1}, position 6 gives {1, 1}. Call it only for non-header positions after the first
     * header; otherwise get(-1) is null and unboxing throws.
     */
    private int[] findSection(int sectionedPosition) {
        synchronized (positionToSection) {
            Integer sectionedPositionFound = -1;
            for (Integer itemPosition : positionToSection.keySet()) {
                if (sectionedPosition <= itemPosition) break;
                sectionedPositionFound = itemPosition;
            }

            return new int[] {
                    positionToSection.get(sectionedPositionFound),
                    sectionedPosition - sectionedPositionFound - 1
            };
        }
    }

    /**
     * Binds the header or item at the given position and keeps grid items
     * laid out as single-span and headers as full-span.
     *
     * <p>Override {@link #onBindHeader(RecyclerView.ViewHolder, int)} and
     * {@link #onBindItem(RecyclerView.ViewHolder, int, int, int)} to update the
     * contents of the item at the given position.</p>
     * @param viewHolder The {@link RecyclerView.ViewHolder} which should be updated to represent the
     *                   contents of the item at the given position in the data set.
     * @param sectionedPosition The position of the item within the adapter's data set.
     */
    @Override
    @Deprecated
    public final void onBindViewHolder(VH viewHolder, int sectionedPosition) {
        // Grid params are replaced by StaggeredGridLayoutManager params of MATCH_PARENT by
        // WRAP_CONTENT, and staggered params are reused. Any other params leave lp null, so the
        // span settings are skipped.
        StaggeredGridLayoutManager.LayoutParams lp = null;
        if (viewHolder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (viewHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            lp = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        }

        if (isHeader(sectionedPosition)) {
            if (lp != null) {
                lp.setFullSpan(true);
            }

            onBindHeader(viewHolder, positionToSection.get(sectionedPosition));
        } else {
            if (lp != null) {
                lp.setFullSpan(false);
            }

            int[] sectionInfo = findSection(sectionedPosition);
            int itemPosition = sectionedPosition - (sectionInfo[0] + 1);
            onBindItem(viewHolder, sectionInfo[0], sectionInfo[1], itemPosition);
            // important, otherwise "WRAP_CONTENT" may be lost
            if (lp != null) {
                viewHolder.itemView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Delegates to the default implementation.
     * @param holder The view holder
     * @param sectionedPosition The position
     * @param payloads The payloads
     */
    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int sectionedPosition, List<Object> payloads) {
        // RecyclerView's default payload bind calls the two-argument bind, so every partial update
        // is a full rebind.
        super.onBindViewHolder(holder, sectionedPosition, payloads);
    }

    public abstract int getSectionCount();

    public abstract int getItemCountForSection(int section);

    /**
     * Called from {@link #onBindViewHolder(RecyclerView.ViewHolder, int)} to bind an item
     * that is not a header.
     *
     * @param viewHolder The {@link RecyclerView.ViewHolder} which should be updated to represent the
     *                   contents of the item at the given {@code section} and {@code relativePosition}.
     * @param section The section index.
     * @param relativePosition The relative position inside the {@code section}.
     * @param absolutePosition The adapter position minus the section index and one.
     */
    public abstract void onBindItem(VH viewHolder, int section, int relativePosition, int absolutePosition);

    /**
     * Called from {@link #onBindViewHolder(RecyclerView.ViewHolder, int)} to bind a header.
     *
     * @param viewHolder The {@link RecyclerView.ViewHolder} which should be updated to represent the
     *                   header of the given {@code section}.
     * @param section The section index.
     */
    public abstract void onBindHeader(VH viewHolder, int section);

    /**
     * Get the view type for the item at a given relative position
     * inside a particular section.
     *
     * @param section The section index.
     * @param relativePosition The item relative position inside the targeted section.
     * @param absolutePosition The adapter position minus the section index and one.
     * @return The view type for the item.
     *
     */
    @IntRange(from = 0, to = Integer.MAX_VALUE)
    public int getItemViewTypeForItem(int section, int relativePosition, int absolutePosition) {
        return TYPE_ITEM;
    }

    /**
     * Get the span size for the item at a given relative position
     * inside a particular section.  The span size will only be considered
     * if this adapter is attached to a {@link GridLayoutManager}.
     *
     * Returns 1 for items of section 0 and 2 for all other sections.
     *
     * @param totalSpanSize The span size for this {@link GridLayoutManager}.
     * @param section The section index.
     * @param relativePosition The item relative position inside the targeted section.
     * @param absolutePosition The adapter position minus the section index and one.
     * @return The span size for the item.
     */
    protected int getItemSpanSize(int totalSpanSize, int section, int relativePosition, int absolutePosition) {
        if (section == 0) {
            return 1;
        }
        return 2;
    }

    /**
     * Get the view type for the header of a section.
     *
     * @param section The section index.
     * @return The view type for the header.
     */
    @IntRange(from = 0, to = Integer.MAX_VALUE)
    public int getHeaderViewType(int section)
    {
        return TYPE_HEADER;
    }

    /**
     * This method should not be overridden, since the header count completely
     * depends on the amount of sections.
     *
     * @return Number of elements + number of headers.
     */
    @Override
    public final int getItemCount() {
        // Rebuilds the header map on every call. Counts {3, 0, 2} give headers at 0 and 4 for a
        // total of 7. With showEmptySections they give headers at 0, 4 and 5 for a total of 8.
        positionToSection.clear();
        int totalCount = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int itemCount = getItemCountForSection(i);
            if (showEmptySections || itemCount > 0) {
                positionToSection.put(totalCount, i);

                // Add the number of items for this section + 1 for the header
                totalCount += itemCount + 1;
            }
        }

        return totalCount;
    }

    /**
     * This method should not be overridden, as it provides similar functionality through
     * {@link #getHeaderViewType(int)} and {@link #getItemViewTypeForItem(int, int, int)}.
     */
    @Override
    @Deprecated
    public final int getItemViewType(int sectionedPosition) {
        if (isHeader(sectionedPosition)) {
            // The lookup cannot be null here, because isHeader just found this key.
            return getHeaderViewType(positionToSection.get(sectionedPosition));
        } else {
            int[] sectionInfo = findSection(sectionedPosition);

            return getItemViewTypeForItem(
                    sectionInfo[0], // section
                    sectionInfo[1], // relativePosition
                    sectionedPosition - (sectionInfo[0] + 1) // absolutePosition
            );
        }
    }
}
