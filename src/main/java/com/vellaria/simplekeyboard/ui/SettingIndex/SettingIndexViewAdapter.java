/*
 * Adapts a list of theme items, plus an optional header view, to a RecyclerView of preview cells.
 * When a header is set it takes position 0, and getItemCount, getItemViewType and getDataPosition
 * all shift the data by one to match. Cell widths come from SettingIndexView's recycler height and
 * image rate, with a 1.5x width for the wider cell. bindViewHolder decides whether a cell shows
 * the chosen-theme overlay and loads its preview according to the item's type. Tapping a preview
 * hands the item back to SettingIndexView to select it and report the switch.
 */
package com.vellaria.simplekeyboard.ui.SettingIndex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.inputmethod.keyboard.BuiltinTheme;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.theme.apk.APKRescourceUtil;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;
import com.vellaria.simplekeyboard.utils.DebugLog;

import java.util.LinkedList;
import java.util.List;

/**
 * The header view is stored once and reused as the whole row, so setHeaderView must be called
 * before the list is laid out for the header to appear.
 */
class SettingIndexViewAdapter extends RecyclerView.Adapter {
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    private String logTag = SettingIndexViewAdapter.class.getSimpleName();
    private SettingIndexView settingIndexView;
    private Context context;
    private List<CustomThemeItem> themeItems;
    private LayoutInflater inflater;
    private View headerView;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ThemeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThemeViewHolder(parent, viewType);
    }

    public void setHeaderView(View headerView){
        this.headerView=headerView;
    }

    public SettingIndexViewAdapter(SettingIndexView settingIndexView, LinkedList<CustomThemeItem> themeItems) {
        this.settingIndexView = settingIndexView;
        this.context = settingIndexView.getContext();
        this.themeItems = themeItems;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        // With a header, the count is the data size plus one, e.g. 5 themes give 6 rows.
        if(themeItems==null&&headerView==null){
            return 0;
        }
        return headerView==null?themeItems.size():themeItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Only position 0 can be the header, and only while a header view is set; every other row
        // is an item.
        if (position == 0 && headerView != null) {
            type = VIEW_TYPE_HEADER;
        } else {
            type = VIEW_TYPE_ITEM;
        }
        DebugLog.log(logTag, "getItemViewType---position:" + position + "type" + type);
        return type;
    }


    public ThemeViewHolder createThemeViewHolder(ViewGroup parent, int viewType) {
        Log.i(logTag, "onCreateViewHolder--viewType-------------------------- " + viewType);
        // Header rows wrap the same header instance instead of inflating a layout.
        if (viewType == VIEW_TYPE_HEADER) {
            return new ThemeViewHolder(headerView);
        } else {
            View view = inflater.inflate(R.layout.setting_index_theme_view_item, parent, false);
            return new ThemeViewHolder(view);
        }
    }


    public void bindViewHolder(final ThemeViewHolder holder, int position) {
        DebugLog.log(logTag, "onBindViewHolder--position: " + position);
        // Header holders have no image views, so binding must stop here before touching them.
        if(getItemViewType(position)==VIEW_TYPE_HEADER){
            return;
        }
        // The index comes from the holder's layout position, minus one when a header occupies row
        // 0.
        int dataPosition = getDataPosition(holder);
        final CustomThemeItem item = themeItems.get(dataPosition);
        int selectedTheme = BuiltinTheme.getCurrentThemeId(context);

        // Both images start at the wider width; the branches below narrow them for some cases, and
        // types 3 and 6 keep the wider size.
        int imageWidth = getImageWidth(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        holder.imageView.setLayoutParams(params);
        holder.selectedImageView.setLayoutParams(params);

        // When the current theme id is -1, the overlay is shown only on the item with theme id 16,
        // and that cell is narrowed to the normal width.
        if (selectedTheme == -1) {
            //找到是哪个background的position
            if (16 == item.getThemeId()) {
                //设置此图片的宽度
                int width = getImageWidth(false);
                RelativeLayout.LayoutParams normalParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
                holder.imageView.setLayoutParams(normalParams);
                holder.selectedImageView.setLayoutParams(normalParams);
                holder.selectedImageView.setVisibility(View.VISIBLE);
                holder.selectedImageView.setImageURI(Uri.parse("res:///" + R.drawable.setting_index_theme_choosed));
            } else {
                holder.selectedImageView.setVisibility(View.GONE);
            }
        } else {
            // Otherwise the overlay follows SettingIndexView's checked theme, normalized before
            // comparing it with the item's id.
            if (ApkResourceManager.normalizeThemeId(settingIndexView.getCurrentCheckedTheme()) == item.getThemeId()) {
                holder.selectedImageView.setVisibility(View.VISIBLE);
                holder.selectedImageView.setImageURI(Uri.parse("res:///" + R.drawable.setting_index_theme_choosed));
            } else {
                holder.selectedImageView.setVisibility(View.GONE);
            }
        }

        // Type 0 resolves its menu preview path to a drawable resource id; type 2 decodes a bitmap
        // file from the preview path; both use the normal width.
        if (item.getType() == 0) {
            int width = getImageWidth(false);
            RelativeLayout.LayoutParams normalParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
            holder.imageView.setLayoutParams(normalParams);
            holder.selectedImageView.setLayoutParams(normalParams);
            int resId = ThemeFileHelper.getDrawableResId(context, item.getMenuPreviewPotoPath());
            holder.imageView.setImageResource(resId);
        } else if (item.getType() == 2) {
            int width = getImageWidth(false);
            RelativeLayout.LayoutParams normalParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
            holder.imageView.setLayoutParams(normalParams);
            holder.selectedImageView.setLayoutParams(normalParams);
            String previewPhotoPath = item.getPreviewPhotoPath();
            Bitmap bitmap = ThemeFileHelper.decodeBitmapFile(previewPhotoPath);
            holder.imageView.setImageBitmap(bitmap);
        } else if (item.getType() == 3) {
            ApkResourceManager apkResourceManager = ApkResourceManager.getInstance();
            APKRescourceUtil util = apkResourceManager.getResourceUtil();
            // The image is cleared for type 3 when no APK resource util is loaded.
            if (util != null) {
                Drawable drawable = util.getPlaceholderDrawable();
                holder.imageView.setImageDrawable(drawable);
            } else {
                holder.imageView.setImageDrawable(null);
            }
        }else if(item.getType()==6){
            // Type 6 loads the preview path as a URI through the drawee view.
            holder.imageView.setImageURI(Uri.parse(item.getPreviewPhotoPath()));
        }

        // A new listener is set on every bind, so a recycled holder always acts on the item it
        // currently shows.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingIndexView.selectTheme(item);
                settingIndexView.reportThemeSwitch();
            }
        });
    }

    /**
     * Width is the recycler height scaled by the rate as a percentage, e.g. height 200 and rate 40
     * give 200*40/100 = 80, or (int)(80*1.5) = 120 when isSelected is true.
     */
    private int getImageWidth(boolean isSelected) {
        double imageRate = settingIndexView.getImageRate();
        int recyclerViewHeight = settingIndexView.getRecyclerViewHeight();
        int width = (int) (recyclerViewHeight * imageRate / 100);

        DebugLog.log(logTag, "img---height: " + recyclerViewHeight);
        DebugLog.log(logTag, "img---width: " + width);
        if (isSelected) {
            return (int) (width * 1.5);
        } else {
            return width;
        }
    }


    /**
     * Example: with a header, layout position 3 maps to data index 2; without one it stays 3.
     */
    public int getDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return headerView == null ? position : position - 1;
    }

    class ThemeViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;
        SimpleDraweeView selectedImageView;
        public ThemeViewHolder(View itemView) {
            super(itemView);
            // The header has none of the item child views, so lookup and sizing are skipped and
            // both image fields stay null.
            if (itemView == headerView)
                return;

            imageView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_theme_item);
            selectedImageView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_theme_item_choosed);
            int width = getImageWidth(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            selectedImageView.setLayoutParams(params);
        }
    }


}
