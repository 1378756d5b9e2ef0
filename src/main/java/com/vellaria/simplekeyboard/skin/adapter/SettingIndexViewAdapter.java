/*
 * Feeds a RecyclerView with theme preview rows built from a list of theme id strings, with an
 * optional header view at position 0. When a header is set, counts and positions shift by one:
 * getItemCount adds it, getItemViewType reports it at 0, and getAdjustedPosition subtracts it
 * before the list is indexed. bindTheme picks each row's images from the id's length. A tap on a
 * row's image hands its id to the owning SettingIndexView and then asks that view to report the
 * switch.
 */
package com.vellaria.simplekeyboard.skin.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;
import com.vellaria.simplekeyboard.theme.ThemeDataManager;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.ui.SettingIndex.SettingIndexView;
import com.vellaria.simplekeyboard.utils.DebugLog;

import java.util.LinkedList;
import java.util.List;

public class SettingIndexViewAdapter extends RecyclerView.Adapter<SettingIndexViewAdapter.ThemeViewHolder> {

    private String tag = "SettingIndexViewAdapter";

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    private SettingIndexView settingIndexView;
    private Context context;
    private LayoutInflater inflater;
    private List<String> themeList;

    /**
     * Null means there is no header row. The same instance is reused for every header holder and
     * is recognised by identity in ThemeViewHolder.
     */
    private View headerView;

    public SettingIndexViewAdapter(SettingIndexView settingIndexView, LinkedList<String> list) {
        this.settingIndexView = settingIndexView;
        this.context = settingIndexView.getContext();
        this.themeList = list;
        this.inflater = LayoutInflater.from(context);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public int getItemCount() {
        // With 4 theme ids and a header this gives 5 rows; without a header it gives 4.
        if(themeList == null && headerView == null) {
            return 0;
        } else if(headerView == null) {
            return themeList.size();
        } else {
            return themeList.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = (position == 0 && headerView != null)
                ? VIEW_TYPE_HEADER
                : VIEW_TYPE_ITEM;

        DebugLog.log(tag,"getItemViewType---position:" + position + "type" + type);
        return type;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i(tag, "onCreateViewHolder--viewType-------------------------- " + viewType);
        if (viewType == VIEW_TYPE_HEADER)
            return new ThemeViewHolder(headerView);
        View view = inflater.inflate(R.layout.setting_index_theme_view_item, parent, false);
        ThemeViewHolder holder = new ThemeViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ThemeViewHolder holder, int position) {
        DebugLog.log(tag, "onBindViewHolder--position: " + position);
        // Header holders have null image fields, so returning here keeps them from being touched.
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            return;
        }

        // With a header, layout position 1 maps to list index 0; without one, positions map
        // directly.
        int realPosition = getAdjustedPosition(holder);
        final String themeId = themeList.get(realPosition);
        // Only the first theme in the list shows the chosen marker. Other rows hide it, which also
        // clears a marker left on a recycled holder.
        if (realPosition == 0) {
            holder.themeImageChosen.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse("res:///" + R.drawable.setting_index_theme_choosed);
            holder.themeImageChosen.setImageURI(uri);
            bindTheme(holder,themeId);
        } else {
            holder.themeImageChosen.setVisibility(View.GONE);
            bindTheme(holder,themeId);
        }

        // A new listener is attached on every bind, replacing the one from the holder's earlier
        // position.
        holder.themeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingIndexView.setCurrentThemeId(themeId);
                settingIndexView.reportThemeSwitch();
            }
        });
    }

    private void bindTheme(ThemeViewHolder holder, String themeId) {
        Uri uri;
        int resId;
        // Five-character ids take the custom-theme branch and six-character ids take the template
        // branch. Any other length binds no images, so the holder keeps what it showed before.
        if (themeId.length() == 5) {
            //自定义主题
            CustomThemeItem inputSingle = ThemeDataManager.getInstance().getSingleDiyTheme();
            if (inputSingle != null) {
                uri = Uri.parse(inputSingle.getMenuPreviewPotoPath());
                holder.themeImage.setImageURI(uri);
            }
            holder.themeImageOne.setVisibility(View.GONE);
        } else if (themeId.length() == 6) {
            //模板主题
            holder.themeImageOne.setVisibility(View.VISIBLE);
            // The third character must be a digit: for an id whose third character is 3, the
            // drawable name becomes custom_theme_src_3. A non-digit makes parseInt throw
            // NumberFormatException.
            char nameChar = themeId.charAt(2);
            int num = Integer.parseInt(String.valueOf(nameChar));
            resId = ThemeFileHelper.getDrawableResId(context, "custom_theme_src_" + num);
            holder.themeImageOne.setImageResource(resId);

            Drawable drawable = ThemeFileHelper.loadSkinDrawable();
            // Falls back to default_background when no skin drawable can be loaded.
            if (drawable == null) {
                holder.themeImage.setImageResource(R.drawable.default_background);
            } else {
                holder.themeImage.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Non-static inner class, so it can read headerView and settingIndexView from the adapter.
     */
    class ThemeViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView themeImage;
        SimpleDraweeView themeImageOne;
        SimpleDraweeView themeImageChosen;

        public ThemeViewHolder(View itemView) {
            super(itemView);

            // The header is used as given; only inflated item views are looked up and sized.
            if(itemView == headerView)
                return;

            themeImage = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_theme_item);
            themeImageOne = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_theme_item_one);
            themeImageChosen = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_theme_item_choosed);

            double rate = settingIndexView.getImageRate();
            int height = settingIndexView.getRecyclerViewHeight();
            // rate acts as a percentage of the list height: a height of 300 px and a rate of 75
            // give a width of 225 px.
            int width = (int) (height * rate / 100);
            DebugLog.log(tag, "img---height: " + height);
            DebugLog.log(tag, "img---width: " + width);
            // One params object serves all three images, so they share that width and fill the
            // parent's height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            themeImage.setLayoutParams(params);
            themeImageOne.setLayoutParams(params);
            themeImageChosen.setLayoutParams(params);
        }
    }

    // Index into the theme list, skipping the header row if there is one.
    public int getAdjustedPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();

        if(headerView != null)
            position--;

        return position;
    }
}
