/*
 * Shows keyboard themes in a two-column grid of titled sections and applies the theme the user
 * taps. Groups are parsed from the keyboard_theme_config file. A custom group, built from DIY
 * entries and two built-in themes, is kept at index 0, and the adapter renders that same list with
 * one empty section inserted after it. currentThemeId is read from shared preferences when the
 * view is created and on each resume; it marks the cell in use and turns a repeat tap into a
 * preview instead of a reapply. A tap is dispatched by item type: it saves a built-in or wallpaper
 * theme, loads an installed theme package, or opens the custom editor, a skin template or a store
 * page. A theme change clears cached views, refreshes the keyboard and opens the preview in the
 * hosting MainActivity; a touch listener on the grid hides the soft keyboard first and leaves a
 * flag that the next repeat tap consumes.
 */
package com.vellaria.simplekeyboard.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardHelper;
import com.android.inputmethod.keyboard.BuiltinTheme;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vellaria.ad.view.NativeView;
import com.vellaria.simplekeyboard.CustomThemeActivity;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.adapter.SectionedRecyclerAdapter;
import com.vellaria.simplekeyboard.skin.TemplateSkinActivity;
import com.vellaria.simplekeyboard.theme.GroupThemeItem;
import com.vellaria.simplekeyboard.theme.ThemeDataManager;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.theme.apk.APKRescourceUtil;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;
import com.vellaria.simplekeyboard.utils.AppPreferences;
import com.vellaria.simplekeyboard.utils.DisplayUtils;
import com.vellaria.simplekeyboard.utils.KeyboardThemeHelper;
import com.vellaria.simplekeyboard.utils.ThemeDetailLauncher;

import java.util.ArrayList;
import java.util.List;

public class ThemeFragment extends Fragment {

    private String TAG = ThemeFragment.class.getSimpleName();


    /**
     * Percentage of one column's usable width that computeCenterHeight uses as the preview image
     * height; onCreate copies it into widthPercent.
     */
    public static final double DEFAULT_WIDTH_PERCENT = 71.02803738317758;

    private double widthPercent;

    /**
     * Percentage of the full screen width used as the skin image height; set in onCreate and read
     * only by computeSkinHeight.
     */
    private double heightPercent;

    /**
     * Theme groups in display order. onCreate, reloadThemes and refreshCustomTheme each put the
     * custom group at index 0. The adapter is built over this same list object, so edits here show
     * after notifyDataSetChanged.
     */
    private ArrayList<GroupThemeItem> themes;

    private SharedPreferences prefs;

    private Context context;

    private View rootView;

    private GridLayoutManager layoutManager;

    private ThemeAdapter adapter;

    /**
     * In-memory id of the applied theme, loaded by loadCurrentThemeId. Each item's id is compared
     * with it to show the in-use icon and to detect a repeat tap.
     */
    private int currentThemeId = 0;

    private ArrayList<CustomThemeItem> customThemes;

    /**
     * Group that onCreate and reloadThemes place at index 0; refreshCustomTheme inserts a new
     * group object instead and does not update this field.
     */
    private GroupThemeItem customCategory;

    private boolean themeChanged = false;

    /**
     * Six dp converted to pixels, used as top and bottom padding of the skin image in each theme
     * cell.
     */
    private int itemPadding;

    /**
     * Set when a touch in the grid hid the soft keyboard. The next repeat tap on the current
     * built-in or APK theme clears it instead of reopening the preview.
     */
    private boolean keyboardHidden = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        context = getContext();

        // A null parse result is replaced by an empty list below, so the custom group can still be
        // inserted at index 0.
        loadThemes();

        widthPercent = DEFAULT_WIDTH_PERCENT;
        heightPercent = 47.22222222222222;
        itemPadding = DisplayUtils.dpToPx(context, 6);

        // The custom group must exist before reloadThemes runs, because that method re-inserts it
        // at index 0 after replacing the list contents.
        customThemes = buildThemeList();
        customCategory = new GroupThemeItem();
        customCategory.setGroupName(getString(R.string.custom));
        customCategory.setCustomThemeItems(customThemes);

        if (themes == null){
            themes = new ArrayList<>();
        }
        themes.add(0, customCategory);

        // The adapter is still null at this point, so this call only updates the list and skips
        // the notify.
        reloadThemes();
    }

    /**
     * Replaces the groups only when the config yields at least one group; a null or empty result
     * keeps the current list, custom group included. Clearing in place, rather than assigning a
     * new list, keeps the object the adapter already holds.
     */
    private void reloadThemes(){
        ArrayList<GroupThemeItem> items = ThemeFileHelper.parseThemeGroups(
                ThemeFileHelper.readConfig(getContext(), "keyboard_theme_config"));
        if (items != null && items.size() > 0){
            if (this.themes == null){
                themes = new ArrayList<>();
            }
            themes.clear();
            themes.addAll(items);
            themes.add(0, customCategory);
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Builds the custom group's items in a fixed order: the editor entry with id 20000, then each
     * saved DIY theme, then a second editor entry with id 20001 only while
     * AppPreferences.isCustomShow() is false, then the built-in themes at indexes 0 and 1 of
     * BuiltinTheme.THEMES. For example, with two saved DIY themes and the flag false, the list has
     * six items.
     */
    private ArrayList<CustomThemeItem> buildThemeList() {
        //自定义主题的数据项
        ArrayList<CustomThemeItem> items = new ArrayList<>();
        CustomThemeItem diyThemeItem = new CustomThemeItem();
        diyThemeItem.setType(5);
        diyThemeItem.setPreviewPhotoPath("foto_theme_custom_pic");
        diyThemeItem.setThemeName(getString(R.string.foto_theme_customize_skin));
        diyThemeItem.setThemeId(20000);
        items.add(diyThemeItem);
        ArrayList<CustomThemeItem> diyThemes= ThemeDataManager.getInstance().getDiyThemes();
        for (int i =0; i < diyThemes.size(); i++){
            items.add(diyThemes.get(i));
        }
        if (!AppPreferences.isCustomShow()) {
            CustomThemeItem diyThemeSecItem = new CustomThemeItem();
            diyThemeSecItem.setType(5);
            diyThemeSecItem.setPreviewPhotoPath("foto_theme_custom_pic_sec");
            diyThemeSecItem.setThemeName(getString(R.string.foto_theme_customize_skin));
            diyThemeSecItem.setThemeId(20001);
            items.add(diyThemeSecItem);
        }
        ///builtin theme items
        int darkThemeId = BuiltinTheme.THEMES[0].themeId;
        items.add(ThemeDataManager.getInstance().findBuiltinTheme(darkThemeId));

        int lightThemeId = BuiltinTheme.THEMES[1].themeId;
        items.add(ThemeDataManager.getInstance().findBuiltinTheme(lightThemeId));
        return items;
    }

    /**
     * Assigns the parse result, which may be null, to the field directly. A call made after the
     * adapter exists leaves the adapter on the previous list object.
     */
    public void loadThemes(){
        themes = ThemeFileHelper.parseThemeGroups(ThemeFileHelper.readConfig(getContext(), "keyboard_theme_config"));
    }

    /**
     * Rebuilds the custom group so newly saved DIY themes appear. Whatever sits at index 0 is
     * removed and the new group is inserted there, so index 0 must already hold the custom group.
     * The current id is reloaded first so the rebuilt cells match the stored theme.
     */
    public void refreshCustomTheme(){
        loadCurrentThemeId();
        ArrayList<CustomThemeItem> items = buildThemeList();
        if (themes != null && themes.size() > 0){
            themes.remove(0);
        }
        GroupThemeItem  category = new GroupThemeItem();
        category.setGroupName(getString(R.string.custom));
        category.setCustomThemeItems(items);
        themes.add(0, category);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The id is read before the grid is built, so the first bind already marks the applied
        // theme.
        loadCurrentThemeId();
        View view = inflater.inflate(R.layout.foto_fragment_list_layout, container, false);
        rootView = view;
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        setupRecyclerView(recyclerView);
        return view;
    }

    /**
     * Falls back to "0", the keyboard's theme, when the preference is unset. A non-numeric value
     * yields 16, without normalizeThemeId, which applies only to parsed ids.
     */
    public void loadCurrentThemeId(){
        String sid = prefs.getString("pref_keyboard_layout_20110916", "0");
        try{
            int id = Integer.parseInt(sid);
            currentThemeId = ApkResourceManager.normalizeThemeId(id);
        }catch (Exception e){
            currentThemeId = 16;
        }
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        // Two cells per row; the same layout manager is handed to the adapter after setAdapter.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ThemeAdapter(themes);
        // Fallback of 10 raw pixels, used when the fragment isn't attached and its resources can't
        // be read.
        int padding = 10;
        if (isAdded()) {
            padding = getResources().getDimensionPixelSize(R.dimen.font_item_margin);
        }
        recyclerView.addItemDecoration(new SpacingDecoration(padding));
        recyclerView.setAdapter(adapter);
        adapter.attachGridLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Runs on the finger-down of every touch in the grid, before item clicks fire.
                // Returning false never consumes the event, so the tapped cell still gets its
                // click. applyThemeItem then reads keyboardHidden to recognise a tap that only
                // dismissed the keyboard.
                if (e.getAction() == MotionEvent.ACTION_DOWN){
                    // The host must be MainActivity; any other host makes this cast throw
                    // ClassCastException.
                    MainActivity main = (MainActivity) getContext();
                    if (main == null){
                        return false;
                    }
                    if (main.isKeyboardVisible()){
                        // Uses the context captured in onCreate and the window token of the view
                        // created in onCreateView.
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        keyboardHidden = true;
                    }

                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //should reload the current theme id here.
        loadCurrentThemeId();
        // Refreshes the custom group first, then hands index 0 to the adapter and rebinds every
        // row, so the in-use icon follows a theme that was changed on another screen.
        refreshCustomTheme();
        if (adapter != null){
            if (themes != null && themes.size()>0){
                adapter.updateCustomCategory(themes.get(0));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Rebinds all rows, which moves the in-use icon after currentThemeId changes. It does nothing
     * before onCreateView has built the adapter.
     */
    public void refreshAdapter(){
        if (adapter!=null){

             adapter.notifyDataSetChanged();
        }
    }

    public void openCustomThemeEditor(){

        startActivity(new Intent(getActivity(), CustomThemeActivity.class));

    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Adds the same spacing on all four sides of every child except the one at adapter position 0,
     * which gets no offset.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing = 0;

        public SpacingDecoration(int spacing){
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Neighbouring cells each add spacing, so the gap between two of them is twice the
            // value, e.g. 20 px when spacing is 10.
            int pos = parent.getChildPosition(view);
            if (pos != 0) {
                    outRect.top = spacing;
                    outRect.bottom = spacing;
                    outRect.left = spacing;
                    outRect.right = spacing;

            }
        }
    }


    /**
     * Maps the group list onto sections with one extra empty section, so there is always one more
     * section than there are groups. A group with no items still reports one cell, and
     * bindThemeItems leaves that cell unbound.
     */
    public class ThemeAdapter extends SectionedRecyclerAdapter<ThemeAdapter.ThemeViewHolder> {

        private List<GroupThemeItem> themeCategories;
        /**
         * The switches below compile only because these three values are distinct constants, so
         * TYPE_ITEM and TYPE_HEADER are both non-zero.
         */
        private final int typeItem = TYPE_ITEM;
        /**
         * Every cell of section 2 uses this view type and the ad layout.
         */
        private final int typeAd = 0;
        private final int typeTitle = TYPE_HEADER;

        /**
         * Keeps the list passed in rather than a copy, so the fragment's edits to themes reach the
         * adapter.
         */
        public ThemeAdapter(List<GroupThemeItem> groupItems) {
            this.themeCategories = groupItems;
        }

        /**
         * Replaces group 0 only when the list has at least one group; a null or empty list is left
         * unchanged.
         */
        public void updateCustomCategory(GroupThemeItem category){
            if (themeCategories != null && themeCategories.size() > 0) {
                themeCategories.remove(0);
                themeCategories.add(0, category);
            }
        }

        @Override
        public int getSectionCount() {
            // With three groups this gives four sections, numbered 0 to 3.
            if (themeCategories != null) {
                return themeCategories.size()+1;//一个空白的section
            }
            return 0;

        }

        @Override
        public int getItemCountForSection(int section) {
            if (themeCategories != null) {
                if (section == 1){
                    return 0;//空的section
                }
                // All other sections report their group's item count with a minimum of one; e.g.
                // an empty group yields one cell.
                GroupThemeItem category = findSection(section);
                if (category != null) {
                    int size = category.getCustomThemeItems().size();
                    return size ==0? 1: size;
                }
            }
            return 0;
        }

        @Override
        public int getItemViewTypeForItem(int section, int position, int itemIndex) {
            // Section 2's group items are inflated with the ad layout and go to bindAdItem rather
            // than bindThemeItems.
            if (section == 2){
                return typeAd;
            }
            return super.getItemViewTypeForItem(section, position, itemIndex);
        }

        @Override
        public void onBindHeader(ThemeViewHolder holder, int position) {
            bindTitle(holder, position);
        }

        /**
         * A header is shown only for a group with a non-empty name; otherwise it is hidden and
         * sized 0 by 0 so it takes no space in the grid. The layout params are written back on
         * every bind because a holder can be recycled between named and unnamed groups.
         */
        public void bindTitle(ThemeViewHolder holder, final int position) {
            GroupThemeItem themeCategory = findSection(position);
            String name = themeCategory.getGroupName();
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (name != null && name.length() >0) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.itemView.setVisibility(View.VISIBLE);
                holder.nameText.setText(name);
            }else{
                holder.itemView.setVisibility(View.GONE);
                lp.height = 0;
                lp.width = 0;
            }
            holder.itemView.setLayoutParams(lp);
        }

        /**
         * Sections 0 and 1 map to the same index they carry, and every section above 1 is shifted
         * down by one. Traced: section 0 gives group 0, sections 1 and 2 both give group 1, and
         * section 4 gives group 3.
         */
        private GroupThemeItem findSection(int position){

            int pos = position;

            if (position > 1){ //section 1 是空的
                pos = position-1;
            }
            return themeCategories.get(pos);
        }

        @Override
        public void onBindItem(ThemeViewHolder holder, int section, int position, int itemIndex) {
            // Dispatch uses the view type stored in the holder, so a holder inflated with the ad
            // layout, which lacks the image views, never reaches bindThemeItems.
            switch (holder.viewType) {
                case typeItem:
                    bindThemeItems(holder, position, findSection(section).getCustomThemeItems());
                    break;
                case typeAd:
                    bindAdItem(holder, section);
                    break;
            }
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        /**
         * pos is the cell's index inside its group. The click listener captures the item, so each
         * rebind replaces the listener a recycled cell had before.
         */
        private void bindThemeItems(ThemeViewHolder holder, final int pos, ArrayList<CustomThemeItem> items){
            if (items == null || items.size() == 0){
                return;
            }
            final CustomThemeItem item = items.get(pos);
            bindThemeItem(holder, item);

            holder.nameText.setText(item.getThemeName());
            holder.itemView.setOnClickListener((v)->{
                onItemClick(item, v);
            });
        }

        private void onItemClick(CustomThemeItem item, View v){
            applyThemeItem(item);
        }

        /**
         * Resets the three image views to their default state first, because a recycled holder may
         * still show the skin or extra image of a previous item.
         */
        private void bindThemeItem(ThemeViewHolder holder, CustomThemeItem item){
            int type = item.getType();

            if (holder.themeImage != null){
                holder.themeImage.setVisibility(View.GONE);
            }
            if (holder.centerBackground != null) {
                holder.centerBackground.setVisibility(View.VISIBLE);
            }
            if (holder.skinImage != null){
                holder.skinImage.setVisibility(View.GONE);
            }

            // Ad-style items show the ad badge, never the in-use icon, and return before the
            // selection checks.
            if (type == 4){
                //可能显示的是广告的样式
                holder.adIcon.setVisibility(View.VISIBLE);
                holder.usingIcon.setVisibility(View.GONE);
               final String url =  item.getPreviewPhotoPath();
                if (url.startsWith("http://")){
                    holder.previewImage.setImageURI(Uri.parse(url));
                }else{
                    int id = ThemeFileHelper.getDrawableResId(getActivity(), item.getPreviewPhotoPath());
                    holder.previewImage.setImageURI(Uri.parse("res:///"+id));
                }
                return;
            }else{
                holder.adIcon.setVisibility(View.GONE);
            }

            holder.usingIcon.setVisibility(View.GONE);
            //当前主题显示选中状态
            if (item.getThemeId() == currentThemeId){
                holder.usingIcon.setVisibility(View.VISIBLE);
                if (type == 6 || type == 7){
                    //选中的是换肤主题
                    holder.centerBackground.setVisibility(View.GONE);
                    holder.skinImage.setVisibility(View.VISIBLE);
                }else{
                    holder.skinImage.setVisibility(View.GONE);
                    holder.centerBackground.setVisibility(View.VISIBLE);
                }

                // The selected item loads the same preview into both image views, so whichever of
                // them is visible is filled.
                final String previewUrl = item.getPreviewPhotoPath();
                if (previewUrl.startsWith("http://")){
                    holder.previewImage.setImageURI(Uri.parse(previewUrl));
                    holder.skinImage.setImageURI(Uri.parse(previewUrl));
                }else{
                    int resId = ThemeFileHelper.getDrawableResId(getActivity(), item.getPreviewPhotoPath());
                    holder.previewImage.setImageResource(resId);
                    holder.skinImage.setImageResource(resId);
                }
                // For a local wallpaper theme, the bitmap decoded from the file replaces the
                // preview set just above.
                if (item.getType() == 2){
                    Bitmap b =  ThemeFileHelper.decodeBitmapFile(item.getPreviewPhotoPath());
                    Log.i(TAG, "CurrentCheckedTheme: "+item.getPreviewPhotoPath());
                    holder.previewImage.setImageBitmap(b);
                }
            }else{

                // Built-in theme not in use: it loads a URL or a drawable name, and the skin view
                // stays hidden.
                if ( type == 0){
                    if (item.getPreviewPhotoPath().startsWith("http://")){
                        holder.previewImage.setImageURI(Uri.parse(item.getPreviewPhotoPath()));
                    }else {
                        int resId = ThemeFileHelper.getDrawableResId(getActivity(), item.getPreviewPhotoPath());
                        holder.previewImage.setImageResource(resId);
                    }
                }else if (type == 5){

                    // Both editor entries load a drawable by name; id 20000 also gets a background
                    // drawable, and id 20001 shows the extra theme image.
                    int diyResId = ThemeFileHelper.getDrawableResId(getActivity(), item.getPreviewPhotoPath());
                    Log.i(TAG, "DIY_WALLPAPER_ACTION:"+item.getPreviewPhotoPath());
                    holder.previewImage.setImageResource(diyResId);
                    if (item.getThemeId() == 20000){
                        holder.previewImage.setBackgroundResource(R.drawable.foto_theme_custom_pic);
                    }
                    if (item.getThemeId() == 20001){
                        holder.themeImage.setVisibility(View.VISIBLE);
                        holder.themeImage.setImageResource(R.drawable.foto_theme_custom_pic_sec);
                    }
                }else if (type == 6 || type == 7){
                    //选中的是换肤主题
                    holder.skinImage.setVisibility(View.VISIBLE);
                    holder.centerBackground.setVisibility(View.GONE);
                    // The id from getCurrentThemeId only counts when it is not -1 and is at least
                    // APK_THEME_ID_BASE. It is normalized before being compared, so a skin item can
                    // show the in-use icon without matching currentThemeId.
                    int themeId = BuiltinTheme.getCurrentThemeId(getContext());
                    if (themeId != -1 && themeId >= ApkResourceManager.APK_THEME_ID_BASE){
                        themeId = ApkResourceManager.normalizeThemeId(themeId);
                        if (themeId == item.getThemeId()){
                            holder.usingIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    if (item.getPreviewPhotoPath().startsWith("http://")){
                        holder.previewImage.setImageURI(Uri.parse(item.getPreviewPhotoPath()));
                        holder.skinImage.setImageURI(Uri.parse(item.getPreviewPhotoPath()));
                    }else {
                        int resId = ThemeFileHelper.getDrawableResId(getActivity(), item.getPreviewPhotoPath());
                        holder.previewImage.setImageURI(Uri.parse("res:///"+resId));
                        holder.skinImage.setImageURI(Uri.parse("res:///"+resId));
                    }
                }else if ( type == 2){
                    Log.i(TAG, "DIY_WALLPAPER: "+item.getPreviewPhotoPath());
                    Bitmap b =  ThemeFileHelper.decodeBitmapFile(item.getPreviewPhotoPath());
                    holder.previewImage.setImageBitmap(b);
                }else{
                    // Remaining types, such as external APK themes of type 3, load their preview
                    // in the same way as built-in ones.
                    String packageName = item.getThemePackageName();
                    ThemeFileHelper.isPackageInstalled(context, packageName);
                    if (item.getPreviewPhotoPath().startsWith("http://")){
                        holder.previewImage.setImageURI(Uri.parse(item.getPreviewPhotoPath()));
                    }else {
                        int resId = ThemeFileHelper.getDrawableResId(getActivity(), item.getPreviewPhotoPath());
                        holder.previewImage.setImageURI(Uri.parse("res:///"+resId));
                    }
                }
            }
        }

        /**
         * Dispatches a tap by item type: 0 is built-in, 4 a store link, 3 an external APK, 5 an
         * editor entry, 2 a local wallpaper, and 6 and 7 skin templates; any other type does
         * nothing. Types 0, 5, 6 and 7 stop early when ensurePipEnabled returns false.
         */
        private void applyThemeItem(CustomThemeItem item){
            if (item.getType() == 0){
                if (!KeyboardThemeHelper.ensurePipEnabled(getContext())){
                    return;
                }
                int lastId = currentThemeId;
                currentThemeId = item.getThemeId();
                // Re-selecting the current built-in theme only reopens the preview, unless the tap
                // just hid the keyboard.
                if (lastId == currentThemeId){
                    if (keyboardHidden){
                        keyboardHidden = false;
                    }else {
                        MainActivity main = (MainActivity) getContext();
                        if (main != null){
                            main.openPreviewKeyboard(0, 0);
                        }
                    }
                    return;
                }
                //theme changed.
                KeyboardThemeHelper.resetTheme();
                // The preference is saved and the view cache cleared before refreshKeyboard runs.
                // Blanking diy_background_path and releasing any APK resources drops the state
                // left by a previous wallpaper or APK theme.
                BuiltinTheme.setTheme(""+currentThemeId, prefs);
                ContentViewManager.getInstance().clear();
                refreshAdapter();
                KeyboardHelper.refreshKeyboard();
                prefs.edit().putString("diy_background_path", "").apply();
                ApkResourceManager.getInstance().releaseResourceUtil();
                // Listeners for this action are told the theme changed, and the preview then opens
                // with the new theme.
                getContext().sendBroadcast( new Intent("com.vellaria.simplekeyboard.update.theme.action"));
                MainActivity main = (MainActivity) getContext();
                if (main != null) {
                    main.openPreviewKeyboard(0, 0);
                }
            }else if (item.getType() == 4){
                DisplayUtils.logEvent("FEATURE_OTHER_APP");
                ThemeFileHelper.openPlayStore(getActivity(), item.getDownloadUrl());
            }else if (item.getType() == 3){
                //外部APK模式
                String packageName = item.getThemePackageName();
                //判断包是否已经安装
                if (ThemeFileHelper.isPackageInstalled(context, packageName)){
                    int lastId = currentThemeId;
                    currentThemeId = item.getThemeId();
                    // A repeat tap keeps the APK resources already loaded. It falls through and
                    // reloads them only when none are loaded, e.g. after another theme released
                    // them.
                    if (lastId == currentThemeId){
                        if (keyboardHidden){
                            keyboardHidden = false;
                        }else {
                            MainActivity main = (MainActivity) getContext();
                            if (main != null){
                                main.openPreviewKeyboard(0, 0);
                            }
                        }
                        if (ApkResourceManager.getInstance().getResourceUtil() !=null) {
                            return;
                        }
                    }
                    // Resources are replaced only when a package context is obtained; the old
                    // resource util is released before the new one is set.
                    Context targetContext = ThemeFileHelper.createPackageContext(packageName);
                    if (targetContext != null){
                        if (ApkResourceManager.getInstance().getResourceUtil() != null) {
                            ApkResourceManager.getInstance().getResourceUtil().release();
                        }

                        prefs.edit().putString("diy_background_path", "").apply();
                        ApkResourceManager.getInstance().setResourceUtil(new APKRescourceUtil(targetContext));
                        ContentViewManager.getInstance().clear();
                        refreshAdapter();
                        KeyboardHelper.refreshKeyboard();
                        getContext().sendBroadcast( new Intent("com.vellaria.simplekeyboard.update.theme.action"));
                        MainActivity main = (MainActivity) getContext();
                        if (main != null) {
                            main.openPreviewKeyboard(0, 0);
                        }
                    }

                }else{
                    // When the package is not installed, the detail screen opens instead of
                    // applying anything.
                    ThemeDetailLauncher.openThemeDetail(getContext(), item);
                }
            }else if (item.getType() == 5){
                //自定义壁纸
                if (!KeyboardThemeHelper.ensurePipEnabled(getContext())){
                    return;
                }

                // A non-null download URL opens the store first, and the editor still opens
                // afterwards for ids 20000 and 20001.
                if (item.getDownloadUrl() != null) {
                    ThemeFileHelper.openPlayStore(getActivity(), item.getDownloadUrl());
                }
                if (item.getThemeId() == 20000){
                    openCustomThemeEditor();
                    DisplayUtils.logEvent("CUSTOMIZE_DIY_BACKGROUND");
                }
                if (item.getThemeId() == 20001){
                    openCustomThemeEditor();
                    DisplayUtils.logEvent("CUSTOMIZE_DIY_BACKGROUND");
                }

            }else if (item.getType() == 2){
                //本地壁纸
                applyDiyTheme(item);
            }else if (item.getType() == 6
                    || item.getType() == 7){
                //打开换肤包
                if (!KeyboardThemeHelper.ensurePipEnabled(getContext())){
                    return;
                }
                openTemplateSkin(item);
            }
        }

        /**
         * Passes the item type as a string under "type", the theme id as an int under json_id, and
         * the download URL under resource_url.
         */
        private void openTemplateSkin(CustomThemeItem item){
            Intent intent = new Intent(getActivity(), TemplateSkinActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", String.valueOf(item.getType()));
            bundle.putInt("json_id", item.getThemeId());
            bundle.putString("resource_url", item.getDownloadUrl());
            intent.putExtras(bundle);
            startActivity(intent);

        }

        private void applyDiyTheme(CustomThemeItem item){
            // A repeat tap only reopens the preview; unlike the built-in and APK paths, this one
            // does not look at keyboardHidden.
            if (currentThemeId == item.getThemeId()){
                MainActivity main = (MainActivity) getContext();
                if (main != null){
                    main.openPreviewKeyboard(0, 0);
                }
                return;
            }
            KeyboardThemeHelper.resetTheme();
            int lastId = currentThemeId;
            currentThemeId = item.getThemeId();
            //need to release resource
            ApkResourceManager.getInstance().releaseResourceUtil();
            // The wallpaper theme's id is saved as the keyboard theme, and its image path is
            // stored separately in diy_background_path below.
            BuiltinTheme.setTheme(""+currentThemeId, prefs);
            ContentViewManager.getInstance().clear();
            // commit() writes the background path synchronously, so it is stored before the
            // adapter refresh and the keyboard refresh run.
            prefs.edit().putString("diy_background_path", item.getBackgroundPhotoPath()).commit();
            refreshAdapter();
            KeyboardHelper.refreshKeyboard();
            MainActivity main = (MainActivity) getContext();
            if (main != null){
                main.openPreviewKeyboard(0, 0);
            }
        }

        /**
         * Any other view type leaves itemView null, which the RecyclerView.ViewHolder constructor
         * rejects with IllegalArgumentException.
         */
        public ThemeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            switch (viewType){
                case typeTitle:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.foto_theme_selection_title, parent, false);
                    break;
                case typeItem:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_theme, parent, false);
                    break;
                case typeAd:
                    itemView =LayoutInflater.from(parent.getContext()).inflate(R.layout.foto_theme_ad_item, parent, false);
                    break;
            }

            return new ThemeViewHolder(itemView, viewType);
        }

        private void bindAdItem(final ThemeViewHolder holder, int pos){

        }

        /**
         * Looks up views according to the view type it was created for. Item holders get the image
         * views and their sizing, title holders only nameText, and ad holders only nativeAd; the
         * fields for the other types stay null.
         */
        public class ThemeViewHolder extends RecyclerView.ViewHolder {

            public int viewType;

            TextView nameText;

            SimpleDraweeView previewImage;

            ImageView adIcon;

            ImageView usingIcon;

            RelativeLayout centerBackground;

            SimpleDraweeView themeImage;

            SimpleDraweeView skinImage;

            NativeView nativeAd;

            public ThemeViewHolder(View itemView, int viewType) {
                super(itemView);
                this.viewType = viewType;
                if (this.viewType == typeItem){

                    // The preview height is fixed when the holder is created, from the screen
                    // width, so every item cell shares one height.
                    previewImage = itemView.findViewById(R.id.res_theme_center_ic);
                    LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, computeCenterHeight());
                    previewImage.setLayoutParams(centerParams);

                    adIcon = itemView.findViewById(R.id.iv_foto_resource_item_icon_ad);
                    usingIcon = itemView.findViewById(R.id.iv_foto_resource_item_icon_theme_using);

                    nameText = itemView.findViewById(R.id.res_theme_name);
                    centerBackground = itemView.findViewById(R.id.res_theme_center_bg);
                    themeImage = itemView.findViewById(R.id.res_theme_img);
                    skinImage = itemView.findViewById(R.id.res_skin_img);

                    // The skin image spans the cell's width, takes a height derived from the full
                    // screen width, and is padded by itemPadding above and below.
                    RelativeLayout.LayoutParams skinParam = new RelativeLayout.LayoutParams(
                          ViewGroup.LayoutParams.MATCH_PARENT, computeSkinHeight()  );
                    skinImage.setLayoutParams(skinParam);
                    skinImage.setPadding(0,itemPadding, 0, itemPadding);


                }else if (this.viewType == typeTitle){
                    nameText = itemView.findViewById(R.id.foto_theme_selection_title);
                }else if (this.viewType == typeAd){
                    nativeAd = itemView.findViewById(R.id.native_view);
                }

            }

            /**
             * Takes the screen width minus 44 dp, halves it for one of the two columns, then
             * applies widthPercent. Traced with a 1000 px screen and 44 dp as 132 px: (1000 - 132)
             * / 2 = 434, and 434 * 71.028... / 100 = 308.26, which the cast truncates to 308.
             */
            private int computeCenterHeight(){

                int sw = DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 44);
                sw = sw /2;
                return (int)(sw * widthPercent /100);
            }

            /**
             * Traced with a 1000 px screen: 1000 * 47.222... / 100 = 472.2, which the cast
             * truncates to 472.
             */
            private int computeSkinHeight(){
                int sw = DisplayUtils.getScreenWidth(context);
                return (int)(sw * heightPercent /100);
            }

        }

    }
}
