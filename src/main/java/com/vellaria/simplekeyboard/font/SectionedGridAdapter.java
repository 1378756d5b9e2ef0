package com.vellaria.simplekeyboard.font;

import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.List;

/**
 * Flattens sections into one adapter list, where each shown section is a header, then its items,
 * then an optional footer. Positions are recomputed by getItemCount, so the position queries hold
 * only after it has run for the current data.
 */
public abstract class SectionedGridAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {


    /**
     * View holder type
     */
    protected static final int TYPE_HEADER = -2;  //Header, should be at the start of the section
    protected static final int TYPE_ITEM = -1;
    protected static final int TYPE_FOOTER = -3; //footer, should be at the end of the section

    /**
     * Adapter positions of section headers and footers, mapped to their section index
     */
    private final ArrayMap<Integer, Integer> headerPositions = new ArrayMap<>();
    private final ArrayMap<Integer, Integer> footerPositions = new ArrayMap<>();

    /**
     * When this is false, a section with no items gets no header or footer either.
     */
    private boolean showEmptySections;
    private ArrayMap<Integer, Integer> sectionSizes;
    private GridLayoutManager layoutManager;
    private HashSet<Integer> fullSpanSections;   //full span sections

    public final boolean isHeaderPosition(int position) {
        return headerPositions.get(position) != null;
    }

    public final boolean isFooterPosition(int position) {
        return footerPositions.get(position) != null;
    }

    /**
     * set if shows empty sections or not(with 0 elements)
     */
    public final void setShowEmptySections(boolean show) {
        showEmptySections = show;
    }


    /**
     * Get the total section count, return '0' means 'no sections'
     */
    public abstract int getSectionCount();

    /**
     * Get elements count(without header and footer) in the section
     */
    public abstract int getItemCountInSection(int section);

    /**
     * get the section's item view type based on the item index in the section
     */
    @IntRange(from = 0, to = Integer.MAX_VALUE)
    public int getSectionItemViewType(int section, int itemPosition, int indexInSection) {
        return TYPE_ITEM;
    }

    /**
     * get the header's view type based on the section index
     */
    @IntRange(from = 0, to = Integer.MAX_VALUE)
    public int getHeaderViewType(int section) {
        return TYPE_HEADER;
    }

    /**
     * Get item's span size based on 1. the number of span in the grid 2. section's index 3. item's position in the section 4. item's index among the items of all sections
     */
    protected int getItemSpanSize(int spanCount, int section, int itemPosition, int indexInSection) {
        return 1;
    }

    public abstract void bindHeaderViewHolder(VH holder, int section);

    public abstract void bindItemViewHolder(VH holder, int section, int itemPosition, int indexInSection);

    public abstract void bindFooterViewHolder(VH holder, int section);

    /**
     * shows footer view for this section
     */
    public abstract boolean hasFooter(int section);


    /**
     * Attach a {@link GridLayoutManager} to this adapter. {@link GridLayoutManager} allows us to customize the number of columns for section header, footer and section items.
     */
    public final void attachLayoutManager(@Nullable GridLayoutManager manager) {
        layoutManager = manager;
        if (manager == null) {
            return;
        }
        // Headers, footers and items of full-span sections fill the row. Other items use
        // getItemSpanSize.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (isHeaderPosition(position) || isFooterPosition(position)) {
                    return layoutManager.getSpanCount();
                }
                int[] indices = locateSection(position);
                int posInSection = position - (indices[0] + 1);

                if (fullSpanSections != null && fullSpanSections.size() > 0 && fullSpanSections.contains(indices[0])) {
                    return layoutManager.getSpanCount();
                }

                return getItemSpanSize(layoutManager.getSpanCount(), indices[0], indices[1], posInSection);
            }
        });
    }


    /**
     * Set the sections whose items span the whole row
     */
    public void setFullSpanSections(HashSet<Integer> sections) {
        fullSpanSections = sections;
    }

    /**
     * Returns {section, offset after that section's header} for an item position. The loop relies
     * on header offsets being visited in ascending order. With headers at 0 and 4, position 6
     * gives {the section at 4, 1}. A position before every header looks up key -1, gets null and
     * throws on unboxing.
     */
    private int[] locateSection(int position) {
        synchronized (headerPositions) {
            Integer lastOffset = -1;
            for (Integer offset : headerPositions.keySet()) {
                if (position <= offset) {
                    break;
                }
                lastOffset = offset;
            }
            return new int[]{headerPositions.get(lastOffset), position - lastOffset - 1};
        }
    }

    @Override
    public final int getItemCount() {
        // The maps are rebuilt on every call. For example, take sizes {2, 0, 3} with a footer only
        // on section 0 and empty sections hidden. That gives a header at 0, items at 1–2, the
        // footer at 3, a header at 4 and items at 5–7, for a count of 8.
        headerPositions.clear();
        footerPositions.clear();

        int itemCount = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int sectionElements = getItemCountInSection(i);

            if (showEmptySections || sectionElements > 0) {
                headerPositions.put(itemCount, i);
                // The +1 is the header row.
                itemCount += sectionElements + 1;
                if (hasFooter(i)) {
                    footerPositions.put(itemCount, i);
                    itemCount += 1;
                }
            }
        }
        return itemCount;
    }

    /**
     * This is final, so subclasses supply types through getHeaderViewType and
     * getSectionItemViewType.
     */
    @Deprecated
    @Override
    public final int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return getHeaderViewType(headerPositions.get(position));
        }

        if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }

        int[] indices = locateSection(position);
        return getSectionItemViewType(indices[0], indices[1], position - (indices[0] + 1));
    }

    @Deprecated
    @Override
    public final void onBindViewHolder(VH holder, int position) {
        // Span changes apply only to grid or staggered layout params. With any other kind,
        // layoutParams stays null.
        StaggeredGridLayoutManager.LayoutParams layoutParams = null;
        if (holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            // Grid params are replaced by new staggered params, which are set on the view only in
            // the item branch.
            layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        }

        if (isHeaderPosition(position)) {
            if (layoutParams != null) {
                layoutParams.setFullSpan(true);
            }

            bindHeaderViewHolder(holder, headerPositions.get(position));
        } else if (isFooterPosition(position)) {
            if (layoutParams != null) {
                layoutParams.setFullSpan(true);
            }

            bindFooterViewHolder(holder, footerPositions.get(position));
        } else {
            if (layoutParams != null) {
                layoutParams.setFullSpan(false);
            }

            int[] indices = locateSection(position);
            // the item's index among all sections' items (with no footers); indices[1] is its
            // index in its section
            int posInSection = position - (indices[0] + 1);
            bindItemViewHolder(holder, indices[0], indices[1], posInSection);

            if (layoutParams != null) {
                holder.itemView.setLayoutParams(layoutParams);
            }

        }
    }

    @Deprecated
    @Override
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // Payloads are ignored, because the base call forwards to the two-argument bind.
        super.onBindViewHolder(holder, position, payloads);
    }
}
