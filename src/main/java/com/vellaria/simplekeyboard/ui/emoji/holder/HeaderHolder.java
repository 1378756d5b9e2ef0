package com.vellaria.simplekeyboard.ui.emoji.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The header row of a group in a GroupedAdapter.
 */
public class HeaderHolder extends RecyclerView.ViewHolder {
    public HeaderHolder(View itemView) {
        super(itemView);
    }
}
