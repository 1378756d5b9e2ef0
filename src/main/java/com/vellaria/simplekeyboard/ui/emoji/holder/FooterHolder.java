package com.vellaria.simplekeyboard.ui.emoji.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The footer row of a group in a GroupedAdapter.
 */
public class FooterHolder extends RecyclerView.ViewHolder {
    public FooterHolder(View itemView) {
        super(itemView);
    }
}
