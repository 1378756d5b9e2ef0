/*
 * Parent-row holder for the expandable theme list: it shows a group's name and keeps an arrow
 * image in step with the row's expansion. setExpanded sets the arrow's resting angle directly,
 * while onExpansionToggled plays a short rotation animation on top of it.
 */
package com.vellaria.simplekeyboard.adapter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.theme.GroupThemeItem;

public class RecipeViewHolder extends ParentViewHolder {

    private TextView recipeText;
    private final ImageView arrowImage;

    /**
     * Angles in degrees for the arrow's rotation; 180 turns it to point the other way.
     */
    private static final float ROTATION_COLLAPSED = 0;
    private static final float ROTATION_EXPANDED = 180;

    public RecipeViewHolder(View itemView) {
        super(itemView);
        recipeText = itemView.findViewById(R.id.recipe_textview);
        arrowImage = itemView.findViewById(R.id.arrow_expand_imageview);
    }

    public void bindRecipe(GroupThemeItem recipe) {
        recipeText.setText(recipe.getGroupName());
    }


    @Override
    @SuppressLint("NewApi")
    public void setExpanded(boolean animated) {
        super.setExpanded(animated);
        // View.setRotation exists only from HONEYCOMB on, so older devices keep the arrow
        // unrotated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (animated) {
                arrowImage.setRotation(ROTATION_EXPANDED);
            } else {
                arrowImage.setRotation(ROTATION_COLLAPSED);
            }
        }
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        super.onExpansionToggled(expanded);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            RotateAnimation rotateAnimation;
            // Both branches end at 0 degrees and pivot on the image center; for example, expanded
            // runs from 180 to 0 and collapsed runs from -180 to 0.
            if (expanded) { // rotating up
                rotateAnimation = new RotateAnimation(ROTATION_EXPANDED,
                        ROTATION_COLLAPSED,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            } else { // rotating down
                rotateAnimation = new RotateAnimation(ROTATION_COLLAPSED - ROTATION_EXPANDED,
                        ROTATION_COLLAPSED,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            }
            rotateAnimation.setDuration(200);
            // setFillAfter keeps the final frame after the 200 ms run instead of snapping back.
            rotateAnimation.setFillAfter(true);
            arrowImage.startAnimation(rotateAnimation);
        }
    }
}
