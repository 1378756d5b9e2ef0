/*
 * Shows a two-column grid of keyboard themes: a fixed entry that opens the theme customizer,
 * followed by the user-made themes from ThemeDataManager. The list is rebuilt, and the selected
 * theme id is re-read from preferences, in onResume and whenever the page becomes visible; the
 * inner adapter then redraws from the shared themeItems field. Tapping a user-made theme stores
 * its id as the keyboard theme, records its background path, refreshes the keyboard and opens a
 * preview; tapping the theme already in use only opens the preview. currentThemeId is shared by
 * the fragment and the adapter and decides which tile shows the in-use icon.
 */
package com.vellaria.simplekeyboard.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardHelper;
import com.android.inputmethod.keyboard.BuiltinTheme;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vellaria.simplekeyboard.CustomThemeActivity;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.theme.ThemeDataManager;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;
import com.vellaria.simplekeyboard.utils.DisplayUtils;
import com.vellaria.simplekeyboard.utils.KeyboardThemeHelper;
import com.vellaria.simplekeyboard.utils.KeyboardViewUtils;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 */
public class ThemeCustomizeFragment extends Fragment {

    private static final String TAG = "ThemeCustomizeFragment";
    private Context context;

    private GridLayoutManager layoutManager;
    private SharedPreferences preferences;
    private View rootView;
    /**
     * Backing list of the adapter. Each reload replaces it with a new list, and the adapter reads
     * it through this outer field, so the new list is used on the next notify.
     */
    private ArrayList<CustomThemeItem> themeItems;
    /**
     * Theme id read from preferences, or 0 when unset or unparsable; each item's id is compared
     * with it to mark the tile in use.
     */
    private int currentThemeId = 0;
    private ThemeAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        themeItems = new ArrayList<>();

        // The first tile is always the customizer entry, type 4 with id 20000; bindTheme and the
        // click handler recognise it by these two values.
        CustomThemeItem customThemeItem = new CustomThemeItem();
        customThemeItem.setType(4);
        customThemeItem.setPreviewPhotoPath("foto_theme_custom_pic");

        customThemeItem.setThemeName(getString(R.string.foto_theme_customize_skin));
        customThemeItem.setThemeId(20000);
        themeItems.add(customThemeItem);

        // User-made themes follow, in the order ThemeDataManager returns them.
        ArrayList<CustomThemeItem> diyItems = ThemeDataManager.getInstance().getDiyThemes();
        for(int i=0;i<diyItems.size();i++){
            themeItems.add(diyItems.get(i));
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before inflating so the first bind already marks the right tile.
        loadCurrentThemeId();
        View view = inflater.inflate(R.layout.foto_fragment_customize, container, false);
        this.rootView = view;

        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_customize);
        setupRecyclerView(recyclerView);
        return view;
    }

    public void loadCurrentThemeId(){
        // The theme id is stored as a string, and a missing key yields "0". A value such as "7"
        // gives 7, while a non-number like "x" makes valueOf throw and the id falls back to 0.
        String themeIdStr = preferences.getString("pref_keyboard_layout_20110916", "0");
        try {
            currentThemeId = Integer.valueOf(themeIdStr);
        } catch (Exception e){
            currentThemeId = 0;
        }
    }

    /**
     * Refreshes the list each time this page becomes visible so newly created themes and the
     * current selection are shown. Before its views exist onCreate and onCreateView build it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && adapter != null) {
            reloadThemes();
        }
    }

    /**
     * Rebuilds the list the same way onCreate does and then notifies the adapter, so it may run
     * only after setupRecyclerView has created the adapter; onResume runs after onCreateView, and
     * setUserVisibleHint checks for null first.
     */
    public void reloadThemes(){
        loadCurrentThemeId();
        // reload theme data
        themeItems = new ArrayList<>();


        CustomThemeItem customThemeItem = new CustomThemeItem();
        customThemeItem.setType(4);
        customThemeItem.setPreviewPhotoPath("foto_theme_custom_pic");

        customThemeItem.setThemeName(getString(R.string.foto_theme_customize_skin));
        customThemeItem.setThemeId(20000);
        themeItems.add(customThemeItem);

        ArrayList<CustomThemeItem> diyItems = ThemeDataManager.getInstance().getDiyThemes();
        for(int i=0;i<diyItems.size();i++){
            themeItems.add(diyItems.get(i));
        }

        adapter.notifyDataSetChanged();
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        // Two columns; computeImageHeight divides the free screen width by 2 to match.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ThemeAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadThemes();
    }

    public void openCustomThemeActivity(){
        Intent intent = new Intent(getActivity(), CustomThemeActivity.class);
        startActivity(intent);
    }

    /**
     * Any exception from the redraw is caught and only printed, so callers never see it.
     */
    public void notifyAdapterChanged(){
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {
        /**
         * There is a single view type. getItemViewType always returns 0, and onCreateViewHolder
         * and onBindViewHolder only build and fill views for type 0.
         */
        private final int viewType = 0;

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.foto_resource_list_item_local, parent, false);
            }
            return new ThemeViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(final ThemeViewHolder holder, int position) {
            if (holder.itemType == 0) {
                bindTheme(holder, position);
            }

        }

        private void bindTheme(final ThemeViewHolder holder, int position) {
            final CustomThemeItem item = themeItems.get(position);
            // Clears a background left on a recycled holder, since only the customizer tile sets
            // one below.
            holder.image.setBackgroundResource(0);
            // Type 4 previews are drawable resources looked up by name; type 2 previews are bitmap
            // files decoded from the stored path. Other types keep whatever image the recycled
            // holder had.
            if (item.getType() == 4){
                int drawableId = ThemeFileHelper.getDrawableResId(getActivity(), item.getPreviewPhotoPath());
                holder.image.setImageResource(drawableId);
                holder.nameText.setTextColor(Color.parseColor("#333333"));

                if (item.getThemeId() == 20000) {
                    holder.image.setBackgroundResource(R.drawable.foto_selector_diy);
                }
            } else if (item.getType() == 2){
                Bitmap bitmap = ThemeFileHelper.decodeBitmapFile(item.getPreviewPhotoPath());
                holder.image.setImageBitmap(bitmap);
                holder.nameText.setTextColor(Color.parseColor("#aa565656"));
            }

            holder.nameText.setText(item.getThemeName());

            // Set on every bind, both ways, because holders are reused across positions.
            if (item.getThemeId() == currentThemeId){
                holder.usingIcon.setVisibility(View.VISIBLE);
            } else {
                holder.usingIcon.setVisibility(View.GONE);
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps on type 0, type 1 or any unlisted type do nothing.
                    if (item.getType() == 0){

                    } else if (item.getType() == 4){

                        // A type 4 item with a download URL opens the store. The customizer entry
                        // then opens CustomThemeActivity, but only once ensurePipEnabled returns
                        // true.
                        if (item.getDownloadUrl() != null) {
                            ThemeFileHelper.openPlayStore(getActivity(), item.getDownloadUrl());
                        }

                        if (item.getThemeId() == 20000) {
                            // open customizer page
                            if (!KeyboardThemeHelper.ensurePipEnabled(getContext())){
                                return;
                            }
                            openCustomThemeActivity();
                            DisplayUtils.logEvent("CUSTOMIZE_DIY_BACKGROUND");
                        }

                    } else if (item.getType() == 1){

                    } else if (item.getType() == 2){
                        if (!KeyboardThemeHelper.ensurePipEnabled(getContext())){
                            return;
                        }
                        // Tapping the theme already in use skips the switch and only shows the
                        // preview.
                        if (currentThemeId == item.getThemeId()){
                            KeyboardViewUtils.openPreviewKeyboard(context);
                            return;
                        }
                       int oldThemeId =  currentThemeId;
                        currentThemeId = item.getThemeId();
                        // Shows the icon at once; the full rebind below hides it on the previously
                        // used tile.
                        holder.usingIcon.setVisibility(View.VISIBLE);

                        // The switch runs in this order: release the resource manager's resources,
                        // save the new id as text through BuiltinTheme, clear cached content
                        // views, save the item's background path, rebind the grid against the new
                        // currentThemeId, refresh the keyboard, and then open the preview.
                        ApkResourceManager.getInstance().releaseResourceUtil();

                        BuiltinTheme.setTheme(currentThemeId + "", preferences);
                        // clear theme view
                        ContentViewManager.getInstance().clear();

                        preferences.edit().putString("diy_background_path", item.getBackgroundPhotoPath()).apply();
                        notifyAdapterChanged();

                        KeyboardHelper.refreshKeyboard();

                        KeyboardViewUtils.openPreviewKeyboard(context);
                    } else {

                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return themeItems.size();
        }

        public class ThemeViewHolder extends RecyclerView.ViewHolder {

            public int itemType;
            SimpleDraweeView image;
            ImageView usingIcon;
            TextView nameText;
            public ThemeViewHolder(View view, int itemType) {
                super(view);
                this.itemType = itemType;
                if (itemType == 0) {
                    image = itemView.findViewById(R.id.res_theme_center_ic);

                    // update image height with ratio 71%
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            computeImageHeight()
                    );
                    image.setLayoutParams(lp);

                    usingIcon = itemView.findViewById(R.id.res_theme_is_using_ic);
                    nameText = itemView.findViewById(R.id.res_theme_name);

                }


            }

            @Override
            public String toString() {
                return super.toString() + " '" ;
            }

            /**
             * Each tile is half of the screen width less 44dp, and the image height is about 71%
             * of that. For example, with a screen width of 1080 and 132 for the 44dp, w is 474 and
             * the height is (int) 336.67, which is 336.
             */
            private int computeImageHeight() {
                double w = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 44.0F)) / 2;
                return (int) (w * 71.02803738317758 / 100.0);
            }

        }

    }
}
