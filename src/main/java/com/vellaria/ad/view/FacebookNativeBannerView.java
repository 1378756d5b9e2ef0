/*
 * Shows an Audience Network native banner ad, which has an icon but no media view, inside an
 * inflated layout. Construction inflates the layout and then calls the onViewInflated hook.
 * bindBannerAd stores the ad, fills the text views, picks clickable views from the slot's click
 * settings, registers them and tags each component. Attaching to a window binds the stored ad
 * again and detaching unregisters it. Child views are found lazily by id and cached, and binding
 * skips any view the layout lacks.
 */
package com.vellaria.ad.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeBannerAd;
import com.vellaria.ad.model.AdSlot;
import com.vellaria.simplekeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeBannerView extends BaseAdView {


    public FacebookNativeBannerView(Context context, int layoutId, AdSlot slotModel) {
        super(context, layoutId, slotModel);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates into this view so the id lookups search the new children, then lets a subclass
        // adjust them.
        inflate(context, layoutId, this);
        onViewInflated();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Rebinds only an ad already stored by bindBannerAd; before the first bind this does
            // nothing.
            if (bannerAd != null) {
                bindBannerAd(bannerAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook for subclasses. It runs from the constructor, so an override runs before the
     * subclass's own field initializers and must not rely on them.
     */
    protected void onViewInflated() {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (bannerAd != null) {
                // Clears the ad's view registration while off screen; the ad stays stored for the
                // next attach.
                bannerAd.unregisterView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private AdChoicesView choicesView;
    private NativeBannerAd bannerAd;

    /**
     * Populates this view with the assets of the given {@link NativeBannerAd}.
     */
    public void bindBannerAd(final NativeBannerAd bannerAd) {
        try {
            // The ad is stored before anything else, so even if a later step throws, the next
            // attach tries binding it again.
            this.bannerAd = bannerAd;
            // Clears any earlier registration of this ad so it can be registered again below, as
            // happens on every attach.
            bannerAd.unregisterView();

            // Add the Ad choices icon
            if (choicesView == null && getChoicesContainer() != null) {
                choicesView = new AdChoicesView(getContext(), bannerAd, true);
                getChoicesContainer().addView(choicesView, 0);
            }

            // Set the Text.
            if (getSocialContextView() != null) {
                getSocialContextView().setText(bannerAd.getAdSocialContext());
            }
            if (getCallActionView() != null) {
                getCallActionView().setText(bannerAd.getAdCallToAction());
                // Call-to-action visibility follows hasCallToAction; the text is set either way.
                if (bannerAd.hasCallToAction()) {
                    getCallActionView().setVisibility(View.VISIBLE);
                } else {
                    getCallActionView().setVisibility(View.GONE);
                }
            }

            if (getTitleView() != null) {
                getTitleView().setText(bannerAd.getAdvertiserName());
                // Title, body and sponsored label show only for a non-null value, so an empty
                // string still leaves the view visible.
                if (bannerAd.getAdvertiserName() != null) {
                    getTitleView().setVisibility(View.VISIBLE);
                } else {
                    getTitleView().setVisibility(View.GONE);
                }
            }

            if (getBodyView() != null) {
                getBodyView().setText(bannerAd.getAdBodyText());
                if (bannerAd.getAdBodyText() != null) {
                    getBodyView().setVisibility(View.VISIBLE);
                } else {
                    getBodyView().setVisibility(View.GONE);
                }
            }

            if (getSponsoredView() != null) {
                getSponsoredView().setText(bannerAd.getSponsoredTranslation());
                if (bannerAd.getSponsoredTranslation() != null) {
                    getSponsoredView().setVisibility(View.VISIBLE);
                } else {
                    getSponsoredView().setVisibility(View.GONE);
                }
            }

            // Create a list of clickable views
            List<View> clickableViews = new ArrayList<>();
            // A null slot or null clickViews makes every present view clickable; otherwise the
            // icon, cta, title and desc flags each decide one view. The sponsored and social views
            // are never clickable here, and there is no media view to add.
            if (getIconView() != null && (slotModel == null || slotModel.clickViews == null || slotModel.clickViews.icon)) {
                clickableViews.add(getIconView());
            }
            if (getCallActionView() != null && (slotModel == null || slotModel.clickViews == null || slotModel.clickViews.cta)) {
                clickableViews.add(getCallActionView());
            }
            if (getTitleView() != null && (slotModel == null || slotModel.clickViews == null || slotModel.clickViews.title)) {
                clickableViews.add(getTitleView());
            }
            if (getBodyView() != null && (slotModel == null || slotModel.clickViews == null || slotModel.clickViews.desc)) {
                clickableViews.add(getBodyView());
            }

            // Register the clickable views for interaction.
            bannerAd.registerViewForInteraction(
                    this,
                    getIconView(),
                    clickableViews);


            // Tagging follows registration and covers every present component, clickable or not.
            if (getIconView() != null) {
                NativeAdBase.NativeComponentTag.tagView(getIconView(), NativeAdBase.NativeComponentTag.AD_ICON);
            }

            if (getTitleView() != null) {
                NativeAdBase.NativeComponentTag.tagView(getTitleView(), NativeAdBase.NativeComponentTag.AD_TITLE);
            }

            if (getBodyView() != null) {
                NativeAdBase.NativeComponentTag.tagView(getBodyView(), NativeAdBase.NativeComponentTag.AD_BODY);
            }

            if (getSocialContextView() != null) {
                NativeAdBase.NativeComponentTag.tagView(getSocialContextView(), NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
            }

            if (getCallActionView() != null) {
                NativeAdBase.NativeComponentTag.tagView(getCallActionView(), NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
            }
        } catch (Exception e) {
            // Exceptions are only printed, leaving the views as far as binding got.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // The error is swallowed after requesting a garbage collection, so the method returns
            // normally with the view partly bound.
            System.gc();
        }
    }

    private AdIconView iconView;

    /**
     * Caches the view once found; if the id is absent the result stays null and each call searches
     * again, as with every getter below.
     */
    private AdIconView getIconView() {
        if (iconView == null) {
            iconView = findViewById(R.id.native_ad_icon);
        }
        return iconView;
    }

    private TextView titleView;

    private TextView getTitleView() {
        if (titleView == null) {
            titleView = findViewById(R.id.native_ad_title);
        }
        return titleView;
    }

    private TextView bodyView;

    private TextView getBodyView() {
        if (bodyView == null) {
            bodyView = findViewById(R.id.native_ad_body);
        }
        return bodyView;
    }

    private TextView sponsoredView;

    private TextView getSponsoredView() {
        if (sponsoredView == null) {
            sponsoredView = findViewById(R.id.native_ad_sponsored_label);
        }
        return sponsoredView;
    }

    private TextView socialContextView;

    private TextView getSocialContextView() {
        if (socialContextView == null) {
            socialContextView = findViewById(R.id.native_ad_social_context);
        }
        return socialContextView;
    }

    private TextView callActionView;

    private TextView getCallActionView() {
        if (callActionView == null) {
            callActionView = findViewById(R.id.native_ad_call_to_action);
        }
        return callActionView;
    }

    private FrameLayout choicesContainer;

    /**
     * Declared as FrameLayout, so the view with this id must be one for the assignment's cast to
     * hold.
     */
    private FrameLayout getChoicesContainer() {
        if (choicesContainer == null) {
            choicesContainer = findViewById(R.id.native_ad_choices_container);
        }
        return choicesContainer;
    }

}
