/*
 * Shows a list of fonts in a one-section grid with an optional title header, and applies the font
 * a user taps. Each item row is filled from a FontItem: its name, three preview texts drawn in its
 * typeface, and a check icon when it is selected. A tap clears every item's selection and marks
 * the tapped one. It then saves that font's path, broadcasts a theme update and refreshes the
 * keyboard, and opens a keyboard preview in the hosting MainActivity.
 */
package com.vellaria.simplekeyboard.font;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardHelper;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.ui.ContentViewManager;
import com.vellaria.simplekeyboard.ui.MainActivity;
import com.vellaria.simplekeyboard.utils.AppPreferences;
import com.vellaria.simplekeyboard.utils.KeyboardThemeHelper;

import java.util.ArrayList;

public class FontAdapter extends SectionedGridAdapter<FontAdapter.FontViewHolder> {

    private Context context;
    private SharedPreferences preferences;
    private ArrayList<FontItem> fonts = new ArrayList<FontItem>();

    /**
     * These are the item and header view types of the base adapter. Each holder records one of
     * them, and view lookup and binding branch on it.
     */
    private final int fontViewType = TYPE_ITEM;
    private final int titleViewType = TYPE_HEADER;

    /**
     * The list is kept by reference, not copied, so the selection flags set by taps change the
     * caller's FontItem objects.
     */
    public FontAdapter(Context context, ArrayList<FontItem> fonts) {
        this.context = context;
        this.fonts = fonts;
        this.preferences = context.getSharedPreferences("com.fotoable.fotoime.pref", Context.MODE_PRIVATE);
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFontViewHolder(parent, viewType);
    }

    @Override
    public int getSectionCount() {
        // A null list gives no sections at all. Otherwise all fonts sit in one section, so
        // relativePosition in bindItemViewHolder indexes fonts directly.
        return fonts != null ? 1 : 0;
    }

    @Override
    public int getItemCountInSection(int section) {
        return fonts != null ? fonts.size() : 0;
    }

    @Override
    public int getSectionItemViewType(int section, int position, int itemCount) {
        return super.getSectionItemViewType(section, position, itemCount);
    }

    @Override
    public void bindHeaderViewHolder(FontViewHolder holder, int position) {
        String titleName = context.getResources().getString(R.string.font_title_name);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty title string collapses the header: GONE hides it, and the zero width and height
        // leave no gap in the grid.
        if (titleName.length() > 0) {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.nameView.setText(titleName);
        } else {
            holder.itemView.setVisibility(View.GONE);
            params.height = 0;
            params.width = 0;
        }
        // The params are applied on every bind, so a recycled header goes back to full size
        // whenever a title exists.
        holder.itemView.setLayoutParams(params);
    }

    @Override
    public void bindFooterViewHolder(FontViewHolder holder, int position) {

    }

    @Override
    public void bindItemViewHolder(final FontViewHolder holder, final int section, final int relativePosition,
                                   final int absolutePosition) {
        // Only item-type holders have the preview and icon views looked up, so header-type holders
        // must not reach bindFontView.
        if (holder.viewType == fontViewType) {
            bindFontView(holder, relativePosition, fonts);
        }
    }

    private void bindFontView(final FontViewHolder holder, final int relativePosition,
                              final ArrayList<FontItem> fontList) {
        final FontItem font = fontList.get(relativePosition);
        bindFont(holder, font);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored unless this check passes; in that case nothing is deselected
                // or saved.
                if(!KeyboardThemeHelper.ensurePipEnabled(context)){
                    return;
                }
                // Every item is cleared first, so at most one stays selected. This also means the
                // toggle in applyFontSelection always ends on true: tapping the already chosen
                // font keeps it chosen.
                for (FontItem fontItem: fontList) {
                    fontItem.setSelected(false);
                }
                applyFontSelection(font);
            }
        });

    }

    private void bindFont(FontViewHolder holder, FontItem font) {
        holder.nameView.setText(font.getName());
        Typeface typeface = font.getTypeface();
        holder.firstPreviewView.setTypeface(typeface);
        holder.secondPreviewView.setTypeface(typeface);
        holder.thirdPreviewView.setTypeface(typeface);
        // The icon is set both ways because holders are recycled, and a row that last showed a
        // selected font would otherwise keep its check icon.
        if (font.isSelected()) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
    }

    private void applyFontSelection(FontItem font) {
        font.setSelected(!font.isSelected());
        // Rebinds all rows so the cleared icons and the new check icon both show.
        notifyDataSetChanged();
        // The path is stored before the broadcast and the keyboard refresh below, so those steps
        // run after the new path is in place.
        AppPreferences.setFontStylePath(font.getPath());
        if (context != null) {
            context.sendBroadcast(new Intent("com.vellaria.simplekeyboard.update.theme.action"));
        }
        ContentViewManager.getInstance().clear();
        KeyboardHelper.refreshKeyboard();
        // The context must be a MainActivity; any other Context makes this cast throw
        // ClassCastException.
        MainActivity activity = (MainActivity) context;
        if(activity != null){
            activity.openPreviewKeyboard(0,0);
        }
    }

    public FontViewHolder createFontViewHolder(ViewGroup parent, int viewType) {
        View item = null;
        switch (viewType) {
            case fontViewType:
                // The layout is inflated with a null parent, so the root view's layout params from
                // XML are dropped.
                item = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_select_item, null, false);
                break;
            case titleViewType:
                item = LayoutInflater.from(parent.getContext()).inflate(R.layout.foto_theme_selection_title, null, false);
                break;
            default:
                break;
        }
        return new FontViewHolder(item, viewType);
    }

    @Override
    public boolean hasFooter(int section) {
        return false;
    }

    /**
     * Holds the views for either kind of row. Which fields are set depends on viewType, and the
     * others stay null.
     */
    public class FontViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView firstPreviewView;
        public TextView secondPreviewView;
        public TextView thirdPreviewView;
        public ImageView selectedIcon;

        public int viewType;

        public FontViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            if (this.viewType == fontViewType) {
                nameView = itemView.findViewById(R.id.font_name);
                firstPreviewView = itemView.findViewById(R.id.font_show_font_first);
                secondPreviewView = itemView.findViewById(R.id.font_show_font_second);
                thirdPreviewView = itemView.findViewById(R.id.font_show_font_third);
                selectedIcon = itemView.findViewById(R.id.font_selected);
            } else if (this.viewType == titleViewType) {
                // A header holder gets only nameView, which points at the title text.
                nameView = itemView.findViewById(R.id.foto_theme_selection_title);

            }
        }
    }
}
