/*
 * Binds one theme entry of the expandable list and applies it when tapped. bind sets the badges,
 * preview image and name, and installs a click listener. The click path switches on the item's
 * type to apply a built-in theme, load a theme from an installed package, or open a store page.
 * The current selection lives in ThemeLocalFragment's static currentThemeId and themeChanged,
 * which updateBadges reads and onItemClick writes. notifyAdapter then redraws the list so the
 * in-use badge moves.
 */
package com.vellaria.simplekeyboard.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardHelper;
import com.android.inputmethod.keyboard.BuiltinTheme;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.theme.apk.APKRescourceUtil;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;
import com.vellaria.simplekeyboard.ui.ContentViewManager;
import com.vellaria.simplekeyboard.ui.ThemeLocalFragment;
import com.vellaria.simplekeyboard.utils.DisplayUtils;
import com.vellaria.simplekeyboard.utils.KeyboardThemeHelper;
import com.vellaria.simplekeyboard.utils.KeyboardViewUtils;

public final class ThemeViewHolder extends ChildViewHolder {

    ThemeAdapter adapter;
    ThemeLocalFragment fragment;
    Context context;
    SharedPreferences prefs;

    SimpleDraweeView thumbnail;
    ImageView adIcon;
    ImageView typeIcon;
    TextView nameText;


    public ThemeViewHolder(ThemeAdapter adapter, ThemeLocalFragment fragment, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.fragment = fragment;
        prefs = this.fragment.getPrefs();
        context = this.fragment.getActivity();

        thumbnail = itemView.findViewById(R.id.res_theme_center_ic);

        // The height comes from KeyboardThemeHelper.calcKeyboardHeight for the fragment's
        // activity, and the width fills the row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                ( LinearLayout.LayoutParams.MATCH_PARENT,
                        KeyboardThemeHelper.calcKeyboardHeight(context));
        thumbnail.setLayoutParams(layoutParams);

        typeIcon = itemView.findViewById(R.id.iv_foto_theme_type);
        adIcon = itemView.findViewById(R.id.iv_foto_resource_item_type_ad);
        nameText = itemView.findViewById(R.id.res_theme_name);



    }

    public void bind(final CustomThemeItem item){
        updateBadges(item);
        String previewPath = item.getPreviewPhotoPath();
        if (previewPath.startsWith("http://")){
            Uri uri = Uri.parse(item.getPreviewPhotoPath());
            thumbnail.setImageURI(uri);
        } else {
            int resId = ThemeFileHelper.getDrawableResId(context, item.getPreviewPhotoPath());
            Uri uri = Uri.parse("res:///"+resId);
            thumbnail.setImageURI(uri);
        }

        nameText.setText(item.getThemeName());

        // A new listener is set on every bind, so a recycled row always acts on the item it
        // currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(item);
            }
        });
    }

    /***
     * 根据item类型 更新badge
     * @param item
     */
    private void updateBadges(CustomThemeItem item) {
        int type = item.getType();

        // Every branch sets visibility explicitly, because recycled holders would otherwise keep
        // the previous item's badges. Type 4 rows show only the ad badge and skip the in-use
        // check.
        if (type == 4) {
            adIcon.setVisibility(View.VISIBLE);
            adIcon.setImageResource(R.drawable.foto_ad_choice);
            typeIcon.setVisibility(View.GONE);
            return;
        }
        adIcon.setVisibility(View.GONE);
        // Order of checks: the in-use badge wins; then type 0 items and installed packages show no
        // badge; anything left gets the download badge.
        if ( item.getThemeId() == ThemeLocalFragment.currentThemeId){
            typeIcon.setVisibility(View.GONE);
            adIcon.setVisibility(View.VISIBLE);
            adIcon.setImageResource(R.drawable.res_theme_using);
        } else if (type == 0) {
            typeIcon.setVisibility(View.GONE);
        } else if (ThemeFileHelper.isPackageInstalled(context, item.getThemePackageName())) {
            typeIcon.setVisibility(View.GONE);
        } else {
            typeIcon.setImageResource(R.drawable.foto_theme_item_download);
            typeIcon.setVisibility(View.VISIBLE);
        }
    }

    private void onItemClick(CustomThemeItem item){
        if ( item == null) {
            return;
        }
        if ( item.getType() == 0){
            // A false result from KeyboardThemeHelper.ensurePipEnabled ends the click with no
            // state changed.
            if ( !KeyboardThemeHelper.ensurePipEnabled(context)) {
                return;
            }
            int currentThemeId = ThemeLocalFragment.currentThemeId;
            // The new id is stored before notifyAdapter so that updateBadges moves the in-use
            // badge to this row.
            ThemeLocalFragment.currentThemeId = item.getThemeId();

            // Tapping the theme already in use applies nothing: the first such tap after
            // themeChanged was set only clears that flag, and later taps open the preview.
            if ( currentThemeId == ThemeLocalFragment.currentThemeId ) {
                if ( ThemeLocalFragment.themeChanged){
                    ThemeLocalFragment.themeChanged = false;
                }else {
                    KeyboardViewUtils.openPreviewKeyboard(context);
                }
                return;
            }
            // The id is stored as a string, and ContentViewManager is cleared before the list and
            // the keyboard refresh.
            BuiltinTheme.setTheme(""+ThemeLocalFragment.currentThemeId,prefs);
            ContentViewManager.getInstance().clear();
            this.notifyAdapter();

            KeyboardHelper.refreshKeyboard();

            prefs.edit().putString("diy_background_path", "").apply();

            ApkResourceManager.getInstance().releaseResourceUtil();


            KeyboardViewUtils.openPreviewKeyboard(context);

        } else if (item.getType() == 4) {
            DisplayUtils.logEvent("FEATURE_OTHER_APP");
            ThemeFileHelper.openPlayStore(context, item.getDownloadUrl());
        } else if (item.getType() == 1) {
            // 无操作
        } else if (item.getType() == 2) {
            // 无操作
        } else if (item.getType() == 3) {
            if ( !KeyboardThemeHelper.ensurePipEnabled(context)) {
                return;
            }
            // 检查是否已安装
            if ( ThemeFileHelper.isPackageInstalled(context, item.getThemePackageName())) {

                // Same swap as the built-in branch, but re-tapping the current theme returns early
                // only while a resource util is loaded; otherwise the package context is rebuilt
                // below.
                int currentThemeId = ThemeLocalFragment.currentThemeId;
                ThemeLocalFragment.currentThemeId = item.getThemeId();

                if ( currentThemeId == ThemeLocalFragment.currentThemeId ) {
                    if ( ThemeLocalFragment.themeChanged){
                        ThemeLocalFragment.themeChanged = false;
                    }else {
                        KeyboardViewUtils.openPreviewKeyboard(context);
                    }
                    if (ApkResourceManager.getInstance().getResourceUtil() != null) {
                        return;
                    }
                }

                Context remoteContext = ThemeFileHelper.createPackageContext(item.getThemePackageName());
                // If no context can be created for the package, the previous id is restored, so
                // currentThemeId still names the theme in use.
                if (remoteContext == null) {
                    ThemeLocalFragment.currentThemeId = currentThemeId;
                    return;
                }

                // The old util is released before the new one replaces it. After loading, the list
                // and keyboard are refreshed and a theme-update broadcast is sent, then the
                // preview opens.
                if (ApkResourceManager.getInstance().getResourceUtil() != null){
                    ApkResourceManager.getInstance().getResourceUtil().release();
                }

                prefs.edit().putString("diy_background_path", "").apply();

                ApkResourceManager.getInstance().setResourceUtil(new APKRescourceUtil(remoteContext));
                ContentViewManager.getInstance().clear();
                this.notifyAdapter();

                KeyboardHelper.refreshKeyboard();
                context.sendBroadcast(new Intent("com.vellaria.simplekeyboard.update.theme.action"));

                KeyboardViewUtils.openPreviewKeyboard(context);

            } else {
                // Not installed: the download URL is handed to the store.
                ThemeFileHelper.openPlayStore(context, item.getDownloadUrl());
            }
        }

    }

    public void notifyAdapter(){
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
