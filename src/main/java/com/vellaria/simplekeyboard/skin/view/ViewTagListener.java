/*
 * Fresco controller listener that puts a string tag on a view once the final image is set, so the
 * tag shows that image has arrived.
 */
package com.vellaria.simplekeyboard.skin.view;

import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.drawee.controller.BaseControllerListener;

public class ViewTagListener extends BaseControllerListener {

    private View view;
    private String tag;

    /**
     * Must be called before the listener fires; otherwise view is null when onFinalImageSet runs.
     */
    public void bind(View view, String tag){
        this.view = view;
        this.tag = tag;
    }

    @Override
    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
        super.onFinalImageSet(id, imageInfo, anim);
        view.setTag(tag);

    }
}
