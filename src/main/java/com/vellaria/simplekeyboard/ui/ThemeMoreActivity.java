/*
 * Screen that lists the themes of one group, passed in the Intent as a parcelable list, in a
 * two-column grid with an ad slot at position 4. onCreate reads currentThemeId from default
 * preferences; the adapter uses it to mark the theme in use, and taps on items change it. A tap
 * applies a local theme, opens the Play Store for an other-app item, and for a package theme
 * either loads its resources from the installed package or opens a detail page. On each window
 * focus change, AppConstants.IS_KEYBOARD_ACTIVE records whether InputMethodChecker reports the
 * input method as both enabled and current.
 */
package com.vellaria.simplekeyboard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardHelper;
import com.android.inputmethod.keyboard.BuiltinTheme;
import com.android.inputmethod.latin.utils.InputMethodChecker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.theme.apk.APKRescourceUtil;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;
import com.vellaria.simplekeyboard.utils.AppConstants;
import com.vellaria.simplekeyboard.utils.DisplayUtils;
import com.vellaria.simplekeyboard.utils.KeyboardSetupGuide;
import com.vellaria.simplekeyboard.utils.KeyboardThemeHelper;
import com.vellaria.simplekeyboard.utils.KeyboardViewUtils;
import com.vellaria.simplekeyboard.utils.ThemeDetailLauncher;

import java.util.ArrayList;
import java.util.List;

public class ThemeMoreActivity extends Activity {

    /**
     * Intent extra keys: EXTRA_THEMES carries an ArrayList of CustomThemeItem, and
     * EXTRA_GROUP_NAME carries the title.
     */
    public static final String EXTRA_THEMES = "themes";
    public static final String EXTRA_GROUP_NAME = "groupName";

    private ArrayList<CustomThemeItem> themeItems;
    private String groupName;

    private LinearLayout rootView;
    private ImageView backButton;
    private TextView titleView;
    private RecyclerView recyclerView;

    private InputMethodManager inputMethodManager;
    private ThemeListAdapter adapter;

    private SharedPreferences prefs;
    /**
     * defaultPrefs holds the theme id and diy_background_path; prefs, the named file, holds the
     * first_setup_is_over flag.
     */
    private SharedPreferences defaultPrefs;

    private int currentThemeId;
    /**
     * When set, the next tap on the theme already in use skips the preview keyboard once and
     * clears the flag.
     */
    private boolean ignoreNextSelect = false;
    /**
     * Created on the main thread, so the runnables posted to it run there.
     */
    private Handler handler = new Handler();

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or the platform throws; the custom
        // title layout is set only after the content view.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foto_theme_more);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.foto_theme_more_title);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.bkcolor));
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        context = this;
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        prefs = getSharedPreferences("com.fotoable.fotoime.pref", Context.MODE_PRIVATE);
        currentThemeId = KeyboardThemeHelper.readLayoutVersion(defaultPrefs);

        Intent intent = getIntent();
        groupName = intent.getStringExtra(EXTRA_GROUP_NAME);
        // themeItems is empty when the extra is absent.
        themeItems = intent.getParcelableArrayListExtra(EXTRA_THEMES);
        if (themeItems == null) {
            themeItems = new ArrayList<>();
        }
        initViews();
        setupListeners();
    }
    private void initViews() {
        rootView = findViewById(R.id.ll_foto_theme_more_root_view);
        backButton = findViewById(R.id.iv_foto_theme_more_back);
        titleView = findViewById(R.id.tv_foto_theme_more_title);
        // A missing group name falls back to the fixed title.
        titleView.setText(groupName == null ? "Theme More" : groupName);
        recyclerView = findViewById(R.id.recyclerview_foto_theme_more);
        GridLayoutManager localLayoutManager = new GridLayoutManager(this, 2);
        localLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 4 holds the ad placeholder, so it spans both columns.
                if ((position) ==4) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(localLayoutManager);
        // ad slot at position 4
        if (themeItems!=null && themeItems.size() >= 4){
            themeItems.add(4,new CustomThemeItem("","","",5,0,0));
        }

        updateAdapter();
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void setupListeners() {
        backButton.setOnClickListener((View v) -> onBackClicked(v));
    }

    private void updateAdapter() {
        if (adapter == null) {
            // The adapter keeps themeItems itself rather than a copy, so later changes to that
            // list appear after notifyDataSetChanged.
            adapter = new ThemeListAdapter(themeItems);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }
    public void refreshList(){
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    /////////////////////// Theme List Adapter ///////////////////

    class ThemeListAdapter extends RecyclerView.Adapter{
        /**
         * getItemViewType returns only these two types, so createHolder always inflates one of its
         * two layouts.
         */
        private final int VIEW_TYPE_THEME = -1;
        private final int VIEW_TYPE_AD = 0;

        private List<CustomThemeItem> items;
        private LayoutInflater inflater;


        public ThemeListAdapter(List<CustomThemeItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            // Must agree with the span lookup in initViews, which also treats position 4 as the ad
            // slot.
            if ((position) == 4) {
                return VIEW_TYPE_AD;
            } else {
                return VIEW_TYPE_THEME;
            }

        }
        /**
         * Gives the preview image height: half of the screen width less 44 dp, times
         * 71.02803738317758 / 100. Example: on a 1080 px screen where dpToPx(44) is 132, (1080 -
         * 132) / 2 = 474, and 474 × 71.028… / 100 ≈ 336.67, which is cast down to 336.
         */
        private int getAdHeight(){
            return (int) (71.02803738317758 * ((DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 44.0F)) / 2) / 100);
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from createHolder, so this cast always holds.
            ThemeMoreActivity.ThemeListAdapter.ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
            bindItem(themeViewHolder, position);
        }



        public ThemeViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case VIEW_TYPE_AD: {
                    view = inflater.inflate(R.layout.foto_theme_ad_container, parent, false);
                    break;
                }
                case VIEW_TYPE_THEME: {
                    view = inflater.inflate(R.layout.foto_resource_list_item, parent, false);
                    break;
                }
            }
            return new ThemeViewHolder(view, viewType);
        }

        public void bindItem(ThemeViewHolder holder, int position) {
            // The ad holder gets no data; only theme rows get bound and given a click listener.
            if (holder.viewType == VIEW_TYPE_THEME) {
                CustomThemeItem item = items.get(position);
                bindState(holder, item);
                String photoPath = item.getPreviewPhotoPath();
                if (photoPath.startsWith("http://") || photoPath.startsWith("https://")) {
                    holder.previewImage.setImageURI(Uri.parse(item.getPreviewPhotoPath()));
                } else {
                    int resId = ThemeFileHelper.getDrawableResId(context, photoPath);
                    holder.previewImage.setImageURI(Uri.parse("res:///" + resId));
                }
                holder.nameText.setText(item.getThemeName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClicked(item);
                    }
                });
            }
        }

        public class ThemeViewHolder extends RecyclerView.ViewHolder{
            int viewType;
            SimpleDraweeView previewImage;
            TextView nameText;
            ImageView typeIcon;
            ImageView adIcon;
            ViewGroup adContainer;

            public ThemeViewHolder(View itemView, int viewType) {
                super(itemView);
                this.viewType = viewType;
                if(this.viewType == VIEW_TYPE_AD){
                    adContainer = itemView.findViewById(R.id.foto_bottom_adview);
                }else if(this.viewType == VIEW_TYPE_THEME){
                    previewImage = itemView.findViewById(R.id.res_theme_center_ic);
                    // If setting the loading drawable fails, even with OutOfMemoryError, a plain
                    // ColorDrawable placeholder is used instead.
                    try{
                        previewImage.getHierarchy().setPlaceholderImage( R.drawable.foto_image_loading);
                    }catch (Exception | java.lang.OutOfMemoryError e){
                        previewImage.getHierarchy().setPlaceholderImage(new ColorDrawable(Color.parseColor("#b3767676")));
                    }
                    // Full width, with the height from getAdHeight, so every preview has the same
                    // size.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getAdHeight());
                    previewImage.setLayoutParams(layoutParams);

                    typeIcon = itemView.findViewById(R.id.iv_foto_theme_type);
                    adIcon = itemView.findViewById(R.id.iv_foto_resource_item_type_ad);
                    nameText = itemView.findViewById(R.id.res_theme_name);
                }
            }
        }



        @Override
        public int getItemCount() {
            // The count includes the ad placeholder, since it sits in the same list.
            return items.size();
        }

        /**
         * Every branch sets the visibility of both adIcon and typeIcon, because holders are
         * recycled and would otherwise keep the badges of an earlier item. The in-use check runs
         * before the local and package checks, so the in-use theme shows the using badge whatever
         * its type, unless it is an other-app item.
         */
        private void bindState(ThemeViewHolder holder, CustomThemeItem item) {
            int type = item.getType();
            if (type == 4) { // other app
                holder.adIcon.setVisibility(View.VISIBLE);
                holder.adIcon.setImageResource(R.drawable.foto_ad_choice);
                holder.typeIcon.setVisibility(View.GONE);
            }else{
                holder.adIcon.setVisibility(View.GONE);
                int id = item.getThemeId();
                if (id == currentThemeId) {
                    holder.typeIcon.setVisibility(View.GONE);
                    holder.adIcon.setVisibility(View.VISIBLE);
                    holder.adIcon.setImageResource(R.drawable.res_theme_using);
                } else {
                    if (type == 0) { // local
                        holder.typeIcon.setVisibility(View.GONE);
                    } else {
                        String packageName = item.getThemePackageName();
                        // Installation is checked again on each bind, so a package installed in
                        // the meantime loses its download badge at the next redraw.
                        boolean isInstalled = ThemeFileHelper.isPackageInstalled(context, packageName);
                        if (isInstalled) {
                            holder.typeIcon.setVisibility(View.GONE);
                        } else {
                            holder.typeIcon.setImageResource(R.drawable.foto_theme_item_download);// show download
                            holder.typeIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        }

        /**
         * Acts on type 0 (local), 4 (other app) and 3 (package theme); a tap on an item of any
         * other type does nothing.
         */
        private void onItemClicked(CustomThemeItem item){
            if (item.getType() == 0){ // local
                // If ensurePipEnabled returns false, the tap stops before currentThemeId changes.
                if (!KeyboardThemeHelper.ensurePipEnabled(context)) {
                    return;
                }
                int prevThemeId = currentThemeId;
                currentThemeId = item.getThemeId();
                // Tapping the theme already in use changes nothing and only opens the preview
                // keyboard.
                if (prevThemeId == currentThemeId) {
                    if (ignoreNextSelect) {
                        ignoreNextSelect = false;
                    } else {
                        KeyboardViewUtils.openPreviewKeyboard(context);
                    }
                    return;
                }
                String currentThemeIdStr = currentThemeId + "";
                // The order counts here. The new id is stored first. Cached content views are
                // dropped so they are rebuilt, the grid is redrawn so the badges move, and then
                // the keyboard is refreshed.
                BuiltinTheme.setTheme(currentThemeIdStr, defaultPrefs);

                ContentViewManager.getInstance().clear();
                refreshList();
                KeyboardHelper.refreshKeyboard();
                // After the refresh, diy_background_path is cleared and the loaded package
                // resources are released before the preview opens.
                defaultPrefs.edit().putString("diy_background_path","").apply();
                ApkResourceManager.getInstance().releaseResourceUtil();
                KeyboardViewUtils.openPreviewKeyboard(context);
            }else if (item.getType() == 4) { //other app
                DisplayUtils.logEvent("FEATURE_OTHER_APP");
                String adUrl = item.getDownloadUrl();
                ThemeFileHelper.openPlayStore(context, adUrl);

            }else if (item.getType() == 3){
                String packageName = item.getThemePackageName();
                boolean isInstalled = ThemeFileHelper.isPackageInstalled(context, packageName);
                if (isInstalled){ // find in apk
                    if (!KeyboardThemeHelper.ensurePipEnabled(context)) {
                        return;
                    }

                    int prevThemeId = currentThemeId;
                    currentThemeId = item.getThemeId();
                    // For a package theme, a second tap returns only when resources are already
                    // loaded; if none are, it falls through and loads them from the package.
                    if (prevThemeId == currentThemeId) {
                        if (ignoreNextSelect) {
                            ignoreNextSelect = false;
                        } else {
                            KeyboardViewUtils.openPreviewKeyboard(context);
                        }
                        if (ApkResourceManager.getInstance().getResourceUtil() != null) {
                            return;
                        }
                    }

                    Context packageContext = ThemeFileHelper.createPackageContext(item.getThemePackageName());
                    // With no package context, no resources, preferences or views change.
                    if (packageContext == null) {
                        return;
                    }
                    // The old resource util is released before its replacement is set.
                    if (ApkResourceManager.getInstance().getResourceUtil() != null) {
                        ApkResourceManager.getInstance().getResourceUtil().release();
                    }
                    defaultPrefs.edit().putString("diy_background_path","").apply();
                    ApkResourceManager.getInstance().setResourceUtil(new APKRescourceUtil(packageContext));// for apk change
                    ContentViewManager.getInstance().clear();
                    refreshList();
                    KeyboardHelper.refreshKeyboard();
                    // Unlike the local branch, BuiltinTheme.setTheme is not called here, so the
                    // theme id stored in defaultPrefs stays as it was.
                    context.sendBroadcast(new Intent("com.vellaria.simplekeyboard.update.theme.action"));
                    KeyboardViewUtils.openPreviewKeyboard(context);
                }else{
                    // A package theme that is not installed opens its detail page instead.
                    ThemeDetailLauncher.openThemeDetail(context,item);
                }

            }
        }



    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The two results are kept as isEnabled and isDefault. IS_KEYBOARD_ACTIVE ends up true
        // only when both hold.
        boolean isEnabled = InputMethodChecker.isImeEnabled(this, inputMethodManager);
        boolean isDefault = InputMethodChecker.isImeCurrent(this, inputMethodManager);
        if (isEnabled) {
            if (isDefault) {
                AppConstants.IS_KEYBOARD_ACTIVE = true;
            } else {
                // The chooser prompt shows only when first_setup_is_over is true, and the flag is
                // reset first, so the prompt appears once until the flag is set again.
                if (this.prefs.getBoolean("first_setup_is_over", false)) {
                    this.prefs.edit().putBoolean("first_setup_is_over", false).apply();
                    // Posted to run 100 ms later on the main thread rather than inside the focus
                    // callback.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardSetupGuide.openChooseKeyboard(ThemeMoreActivity.this, ThemeMoreActivity.this.prefs, ThemeMoreActivity.this.inputMethodManager);
                        }
                    }, 100);
                }
                AppConstants.IS_KEYBOARD_ACTIVE = false;
            }
        } else {
            AppConstants.IS_KEYBOARD_ACTIVE = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
