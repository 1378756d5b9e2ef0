/*
 * Finds the row's text view once at construction; bind then only sets the text, so a recycled row
 * shows new content without another lookup.
 */
package com.vellaria.simplekeyboard.ui.emoji.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vellaria.simplekeyboard.R;

/**
 * An entry of the editor's copy history.
 */
public class ItemHolder extends RecyclerView.ViewHolder {
    private final TextView textView;

    public ItemHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.copy_cache_text);
    }

    public void bind(CharSequence text) {
        textView.setText(text);
    }
}
