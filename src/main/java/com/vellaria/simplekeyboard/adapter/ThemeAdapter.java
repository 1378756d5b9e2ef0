/*
 * Feeds an expandable list of theme groups: each parent row is a group header, and each child row
 * is a theme entry whose holder binds it and handles its clicks. The adapter only inflates layouts
 * and casts items before handing them to the holders. It passes itself and the owning fragment to
 * each child holder, so a click there can refresh the whole list.
 */
package com.vellaria.simplekeyboard.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.theme.GroupThemeItem;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;
import com.vellaria.simplekeyboard.ui.ThemeLocalFragment;

import java.util.List;

/**
 * Expandable list adapter. Parents are GroupThemeItem headers bound to RecipeViewHolder, and
 * children are CustomThemeItem rows bound to ThemeViewHolder. The onCreate*ViewHolder overrides
 * create those holders.
 */
public class ThemeAdapter extends ExpandableRecyclerAdapter {
    private ThemeLocalFragment fragment;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Public constructor.
     *
     * @param parentList         the parent items (theme groups) to show
     */
    public ThemeAdapter(ThemeLocalFragment fragment, @NonNull List<? extends ParentListItem> parentList) {
        super(parentList);
        this.fragment = fragment;
        // The context and inflater come from the fragment's activity at construction time, so the
        // fragment should already be attached when the adapter is built.
        this.context = this.fragment.getActivity();
        inflater = LayoutInflater.from(context);
    }

    public RecipeViewHolder createRecipeViewHolder(ViewGroup parentViewGroup) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only for its layout params.
        View recipeView = inflater.inflate(R.layout.foto_theme_local_recipe_view, parentViewGroup, false);
        return new RecipeViewHolder(recipeView);
    }

    @Override
    public ParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        return createRecipeViewHolder(parentViewGroup);
    }

    public ThemeViewHolder createThemeViewHolder(ViewGroup parentViewGroup) {
        View view = inflater.inflate(R.layout.foto_resource_list_item, parentViewGroup, false);
        SimpleDraweeView item = view.findViewById(R.id.res_theme_center_ic);
        // If the loading placeholder resource cannot be set, including on OutOfMemoryError, a
        // plain ColorDrawable is used instead.
        try {
            item.getHierarchy().setPlaceholderImage(R.drawable.foto_image_loading);
        } catch (Exception|OutOfMemoryError e) {
            item.getHierarchy().setPlaceholderImage(new ColorDrawable(Color.parseColor("#b3767676")));
        }
        return new ThemeViewHolder(this, fragment, view);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parentViewGroup) {
        return createThemeViewHolder(parentViewGroup);
    }

    @Override
    public void onBindParentViewHolder(ParentViewHolder recipeHolder, int position, ParentListItem parent) {
        // The holder cast holds because onCreateParentViewHolder only returns RecipeViewHolder;
        // the parent item must be a GroupThemeItem, or bindRecipeHolder throws ClassCastException.
        bindRecipeHolder((RecipeViewHolder) recipeHolder, position, parent);
    }

    public void bindRecipeHolder(RecipeViewHolder holder, int position, ParentListItem parent) {
        holder.bindRecipe((GroupThemeItem) parent);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder themeHolder, int position, Object child) {
        bindThemeHolder((ThemeViewHolder) themeHolder, position, child);
    }

    public void bindThemeHolder(ThemeViewHolder holder, int position, Object child) {
        // Children must be CustomThemeItem; any other child type throws ClassCastException here.
        holder.bind((CustomThemeItem) child);
    }
}
