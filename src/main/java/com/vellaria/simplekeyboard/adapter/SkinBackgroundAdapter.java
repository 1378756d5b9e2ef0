/*
 * Supplies the cells of a list of background choices for one template skin, each shown as a
 * circular preview. getView reuses a cached ViewHolder and treats position 0 as always available;
 * other positions are available when ThemeFileHelper finds a stored file for the theme id, the
 * position and the file-name stem. The download icon and dimming overlay follow that result, and a
 * selection frame follows the item's selected flag. The preview gets a circular Fresco hierarchy
 * whose background is a drawable resource, named from the theme id at position 0 and from the
 * item's name elsewhere. The skin and its theme id are fixed at construction, while downloaded and
 * background are rewritten on each call.
 */
package com.vellaria.simplekeyboard.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.model.ThemeItem;
import com.vellaria.simplekeyboard.skin.entity.TemplateSkinEntity;
import com.vellaria.simplekeyboard.skin.view.RingView;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.utils.KeyboardThemeHelper;

import java.util.ArrayList;
import java.util.List;

public class SkinBackgroundAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this with the caller's list itself, not a copy, so selection flags
     * changed later on those items are read on the next getView.
     */
    private List<ThemeItem> items = new ArrayList<>();
    /**
     * Scratch values rewritten in every getView before they are read; nothing in them carries over
     * from one cell to the next.
     */
    private Drawable background = null;
    private TemplateSkinEntity skin;
    private String themeId;
    private boolean downloaded = false;


    public SkinBackgroundAdapter(Context context, TemplateSkinEntity skin, List<ThemeItem> items) {
        this.context = context;
        this.items = items;
        // The theme id keys the download check and names the position-0 preview resource.
        themeId = skin.getThemeId();
        this.skin = skin;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        SkinBackgroundAdapter.ViewHolder holder = null;

        // The item name is handled as a path; only its last segment, cut at the first dot, is used
        // below.
        String path = items.get(position).getName();

        // A fresh cell is inflated and its child views cached in a holder kept as the tag; a
        // recycled cell returns that holder, so findViewById runs once per inflated view.
        if (view == null) {
            holder = new SkinBackgroundAdapter.ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.template_skin_background_item, null);
            holder.previewView = view.findViewById(R.id.skin_background);
            holder.selectedView = view.findViewById(R.id.skin_background_selected);
            holder.ringView = view.findViewById(R.id.skin_background_ring_view);
            holder.downloadIcon = view.findViewById(R.id.skin_background_download);
            holder.halfTransparentView = view.findViewById(R.id.skin_background_half_transparent_bg);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

        }

        // The first item is the theme's own background and is always available
        if (position == 0) {
            downloaded = true;
        } else {
            String fullPath = KeyboardThemeHelper.resolveSkinPath(skin.getThemeBackgroundType(), path);
            // Takes the text after the last slash and cuts it at the first dot, so
            // "skins/sky.blue.png" gives "sky"; with no slash, lastIndexOf returns -1 and the name
            // is used from its start.
            String fileName = fullPath.substring(fullPath.lastIndexOf("/") + 1, fullPath.length()).split("\\.")[0];
            downloaded = ThemeFileHelper.hasTemplateBackground(themeId, position, fileName);
        }

        // Both branches set the icon and overlay, so a recycled cell that showed them for an
        // unavailable background loses them when reused for an available one.
        if (!downloaded) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.halfTransparentView.setImageResource(R.drawable.foto_skin_half_transparent_bg);
            holder.halfTransparentView.setVisibility(View.VISIBLE);

        } else {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.halfTransparentView.setVisibility(View.GONE);
        }


        // The frame is hidden again for unselected items because a recycled cell may still show
        // it.
        if (items.get(position).isSelected()) {
            holder.selectedView.setImageResource(R.drawable.template_skin_item_bg);
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }
        background = null;
        if (position != 0) {
            // The old controller is passed in so Fresco can reuse it, and no image URI is set, so
            // the preview shows only the hierarchy's background drawable.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.previewView.getController())
                    .build();
            holder.previewView.setController(controller);
            String name = path.substring(path.lastIndexOf("/") + 1, path.length()).split("\\.")[0];
            // Background type "0" picks the pure prefix and any other value the nomal prefix, so
            // item "sky" becomes "theme_preview_bg_pure_sky" or "theme_preview_bg_nomal_sky".
            if ("0".equals(skin.getThemeBackgroundType())) {
                String bgName = "theme_preview_bg_pure_" + name;
                int id = ThemeFileHelper.getDrawableResId(context, bgName);
                background = context.getResources().getDrawable(id);
            } else {
                String bgName = "theme_preview_bg_nomal_" + name;
                int id = ThemeFileHelper.getDrawableResId(context, bgName);
                background = context.getResources().getDrawable(id);
            }
            // Round-as-circle clips the preview to a circle; a new hierarchy is built on each call
            // because the background drawable differs per position.
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(context.getResources())
                    .setRoundingParams(roundingParams)
                    .setBackground(background)
                    .build();
            holder.previewView.setHierarchy(hierarchy);

        } else {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.previewView.getController())
                    .build();
            holder.previewView.setController(controller);
            // Position 0 looks up its preview by theme id instead of by file name.
            String bgName = "theme_preview_bg_" + themeId;
            int id = ThemeFileHelper.getDrawableResId(context, bgName);
            background = context.getResources().getDrawable(id);
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(context.getResources())
                    .setRoundingParams(roundingParams)
                    .setBackground(background)
                    .build();
            holder.previewView.setHierarchy(hierarchy);

        }


        return view;
    }


    /**
     * Child views found once per inflated cell and kept as that cell's tag.
     */
    class ViewHolder {
        public SimpleDraweeView previewView;
        public SimpleDraweeView selectedView;
        public RingView ringView;
        public ImageView downloadIcon;
        public SimpleDraweeView halfTransparentView;

    }
}
