// Stand-in for Facebook Audience Network's NativeAdBase (com.facebook.ads): the ad service is not
// rebuilt, so a load completes on the main looper's next turn (see AdBase) with a plain ad (a
// title, body, call to action, sponsored label, and a one-colour icon and media) that the
// registered views show. A click on a registered view tells the listener.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdBase extends AdBase<NativeAdListener> {

    public enum MediaCacheFlag {
        ALL
    }

    public enum NativeComponentTag {
        AD_ICON, AD_TITLE, AD_BODY, AD_SOCIAL_CONTEXT, AD_CALL_TO_ACTION;

        public static void tagView(View view, NativeComponentTag tag) {
            view.setTag(tag);
        }
    }

    private final String placementId;
    private final List<View> registeredViews = new ArrayList<>();

    public NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd(MediaCacheFlag flag) {
        load();
    }

    public String getAdvertiserName() {
        return "Test ad";
    }

    public String getAdBodyText() {
        return "A plain ad for placement " + placementId;
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public boolean hasCallToAction() {
        return getAdCallToAction() != null;
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public String getAdSocialContext() {
        return null;
    }

    /** Shows the icon and media in their views and makes the clickable views report clicks. */
    void register(MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
        if (mediaView != null) {
            mediaView.setBackground(new ColorDrawable(Color.rgb(0x8B, 0xC3, 0x4A)));
        }
        if (iconView != null) {
            iconView.setBackground(new ColorDrawable(Color.rgb(0x3B, 0x59, 0x98)));
        }
        for (View view : clickableViews) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
            registeredViews.add(view);
        }
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    @Override
    public void destroy() {
        super.destroy();
        unregisterView();
    }
}
