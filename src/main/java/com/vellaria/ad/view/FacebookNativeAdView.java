/*
 * Shows an Audience Network native ad inside an inflated layout. Construction inflates the layout
 * and installs a one-shot listener that sizes the media view from its width. bindNativeAd fills
 * the text views, picks clickable views from the slot's click settings, registers them with the ad
 * and tags each component. The bound ad is stored, so attaching to a window binds it again and
 * detaching unregisters it. Child views are looked up lazily by id and cached, and binding skips
 * any view the layout lacks.
 */
package com.vellaria.ad.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.vellaria.ad.model.AdSlot;
import com.vellaria.simplekeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAdView extends BaseAdView {


    public FacebookNativeAdView(Context context, int layoutId, AdSlot slotModel) {
        super(context, layoutId, slotModel);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates into this view, so the id lookups search the new children; it must run before
        // adjustMediaAspectRatio, which needs the media view to exist.
        inflate(context, layoutId, this);
        adjustMediaAspectRatio();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            // Only an ad already passed to bindNativeAd is rebound, so before the first bind this
            // does nothing; binding again restores the registration that onDetachedFromWindow
            // cleared.
            if (nativeAd != null) {
                bindNativeAd(nativeAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Drops the ad's view registration while off screen; the ad stays stored for the next
            // attach.
            if (nativeAd != null) {
                nativeAd.unregisterView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no media view in the layout nothing is installed. The listener waits for a layout pass
     * that gives the media view a nonzero width and skips passes with width 0. It then sets height
     * = width / 1.91, truncated; for example, 400 px wide gives 209 px high. Finally it removes
     * itself, so the height is set once and not recomputed on later layouts.
     */
    protected void adjustMediaAspectRatio() {
        if (getMediaView() != null) {
            getMediaView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    View view = getMediaView();
                    if (view != null && view.getWidth() > 0) {
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.height = (int) (view.getWidth() / GOOGLE_NATIVE_ASPECT_RATIO);
                        view.setLayoutParams(layoutParams);
                        getMediaView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }

    private AdChoicesView choicesView;
    private NativeAd nativeAd;


    /**
     * Populates this view with the assets of the given {@link NativeAd}.
     */
    public void bindNativeAd(final NativeAd nativeAd) {
        try {
            // Clears any earlier registration of the incoming ad before it is registered again
            // below, so the same ad can be bound again on each attach.
            nativeAd.unregisterView();
            this.nativeAd = nativeAd;
            // Add the Ad choices icon
            if (choicesView == null && getChoicesContainer() != null) {
                choicesView = new AdChoicesView(getContext(), nativeAd, true);
                getChoicesContainer().addView(choicesView, 0);
            }

            // Set the Text.
            if (getSocialContextView() != null) {
                getSocialContextView().setText(nativeAd.getAdSocialContext());
            }
            if (getCallActionView() != null) {
                getCallActionView().setText(nativeAd.getAdCallToAction());
                // The call-to-action text is set even when the view is hidden; visibility follows
                // hasCallToAction, not whether the text is null.
                if (nativeAd.hasCallToAction()) {
                    getCallActionView().setVisibility(View.VISIBLE);
                } else {
                    getCallActionView().setVisibility(View.GONE);
                }
            }

            if (getTitleView() != null) {
                getTitleView().setText(nativeAd.getAdvertiserName());
                // Title, body and sponsored label are shown only when the ad's value is non-null,
                // so an empty string still leaves the view visible.
                if (nativeAd.getAdvertiserName() != null) {
                    getTitleView().setVisibility(View.VISIBLE);
                } else {
                    getTitleView().setVisibility(View.GONE);
                }
            }

            if (getBodyView() != null) {
                getBodyView().setText(nativeAd.getAdBodyText());
                if (nativeAd.getAdBodyText() != null) {
                    getBodyView().setVisibility(View.VISIBLE);
                } else {
                    getBodyView().setVisibility(View.GONE);
                }
            }

            if (getSponsoredView() != null) {
                getSponsoredView().setText(nativeAd.getSponsoredTranslation());
                if (nativeAd.getSponsoredTranslation() != null) {
                    getSponsoredView().setVisibility(View.VISIBLE);
                } else {
                    getSponsoredView().setVisibility(View.GONE);
                }
            }

            // Create a list of clickable views
            List<View> clickableViews = new ArrayList<>();
            // Each present view is clickable unless the slot says otherwise. A null slot or null
            // clickViews makes every present view clickable; otherwise each flag decides its own
            // view. For example, clickViews with only cta set leaves just the call-to-action view
            // in the list. The sponsored and social views are never added.
            if (getIconView() != null && (slotModel == null || slotModel.clickViews == null || slotModel.clickViews.icon)) {
                clickableViews.add(getIconView());
            }

            if (getMediaView() != null && (slotModel == null || slotModel.clickViews == null || slotModel.clickViews.media)) {
                clickableViews.add(getMediaView());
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
            nativeAd.registerViewForInteraction(
                    this,
                    getMediaView(),
                    getIconView(),
                    clickableViews);


            // Tagging runs after registration and covers every present component, whether or not
            // it was made clickable.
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
            // Any exception is only printed, so a failure part way leaves earlier views filled and
            // later ones untouched.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError is swallowed after asking for a garbage collection; the method
            // returns normally with the view partly bound.
            System.gc();
        }
    }

    private AdIconView iconView;

    /**
     * Caches the lookup once it is found; while the layout has no such id the result stays null
     * and each call searches again. The other getters below work the same way.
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

    private MediaView mediaView;

    private MediaView getMediaView() {
        if (mediaView == null) {
            mediaView = findViewById(R.id.native_ad_media);
        }
        return mediaView;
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

    private ViewGroup choicesContainer;

    private ViewGroup getChoicesContainer() {
        if (choicesContainer == null) {
            choicesContainer = findViewById(R.id.native_ad_choices_container);
        }
        return choicesContainer;
    }


}
