package com.vellaria.simplekeyboard.ui.emoji.recycler;

/**
 * A tap on an item of a GroupedAdapter.
 */
public interface ItemClickListener {
    void onItemClick(int group, int index);
}
