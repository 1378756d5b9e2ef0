/*
 * Shows a Google Mobile Ads unified native ad through a UnifiedNativeAdView inflated from the
 * layout and added as this view's child. Construction inflates it and installs a one-shot listener
 * that sizes the media view from its width. bindNativeAd hands the found child views to the
 * UnifiedNativeAdView, fills them from the ad, loads the icon with Glide and attaches the ad last;
 * destroyAd releases it. Child views are looked up lazily by id and cached.
 */
package com.vellaria.ad.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.vellaria.ad.model.AdSlot;
import com.vellaria.simplekeyboard.R;

import java.util.List;

public class GoogleNativeAdView extends BaseAdView {

    private UnifiedNativeAdView adView;

    public GoogleNativeAdView(Context context, int layoutId, AdSlot slotModel) {
        super(context, layoutId, slotModel);
        initView(context);
    }

    private void initView(Context context) {
        // The layout's root must be a UnifiedNativeAdView, or this cast throws from the
        // constructor. Inflating with attachToRoot false returns that root itself, which addView
        // then places under this view, so lookups by id search its tree.
        adView = (UnifiedNativeAdView) LayoutInflater.from(context)
                .inflate(layoutId, this, false);
        addView(adView);

        // Needs the inflated tree in place, since it looks up the media view.
        adjustMediaAspectRatio();
    }

    /**
     * With no media view nothing is installed. The listener waits for a layout pass that gives the
     * media view a nonzero width and sets height = width / 1.91, truncated; for example, 573 px
     * wide gives 300 px high. It then removes itself, so the height is set only once.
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

    /**
     * Does nothing for a null ad. With circleIcon the icon is cropped to a circle and not kept in
     * the memory cache.
     */
    public void bindNativeAd(UnifiedNativeAd nativeAd, boolean circleIcon) {
        if (nativeAd == null) {
            return;
        }
        try {
            // The media view is registered only when the layout has one; the other setters are
            // called even with null views.
            if (getMediaView() != null) {
                adView.setMediaView(getMediaView());
            }
            adView.setHeadlineView(getHeadlineView());
            adView.setBodyView(getBodyView());
            adView.setCallToActionView(getCallActionView());
            adView.setIconView(getImgIcon());
            adView.setPriceView(getPriceView());
            adView.setStoreView(getStoreView());
            adView.setAdvertiserView(getAdvertiserView());

            // Headline, body and call-to-action get their text without any change to their
            // visibility.
            if (adView.getHeadlineView() != null) {
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            }
            if (adView.getBodyView() != null) {
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
            if (adView.getCallToActionView() != null) {
                ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
            if (adView.getIconView() != null) {
                // The icon comes from the ad's icon, else from the first ad image, else the icon
                // view is hidden with GONE. Each shown case sets VISIBLE first, since an earlier
                // bind may have hidden it.
                if (nativeAd.getIcon() != null) {
                    adView.getIconView().setVisibility(VISIBLE);
                    RequestBuilder<Drawable> builder = Glide.with(this).load(nativeAd.getIcon().getDrawable());
                    // With circleIcon the drawable is circle-cropped and kept out of Glide's
                    // memory cache; otherwise it loads unchanged.
                    if (circleIcon) {
                        builder.apply(RequestOptions.circleCropTransform().skipMemoryCache(true)).into((ImageView) adView.getIconView());
                    } else {
                        builder.into((ImageView) adView.getIconView());
                    }
                } else {
                    // No icon: fall back to the first ad image
                    List<NativeAd.Image> images = nativeAd.getImages();
                    if (images != null && !images.isEmpty()) {
                        adView.getIconView().setVisibility(VISIBLE);
                        RequestBuilder<Drawable> builder = Glide.with(this).load(images.get(0).getDrawable());
                        if (circleIcon) {
                            builder.apply(RequestOptions.circleCropTransform().skipMemoryCache(true)).into((ImageView) adView.getIconView());
                        } else {
                            builder.into((ImageView) adView.getIconView());
                        }

                    } else {
                        adView.getIconView().setVisibility(GONE);
                    }
                }
            }

            if (adView.getPriceView() != null) {
                // Price, store and advertiser use INVISIBLE when missing, so they keep their space
                // in the layout, unlike the icon's GONE.
                if (nativeAd.getPrice() != null) {
                    adView.getPriceView().setVisibility(VISIBLE);
                    ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
                } else {
                    adView.getPriceView().setVisibility(INVISIBLE);
                }
            }

            if (adView.getStoreView() != null) {
                if (nativeAd.getStore() != null) {
                    adView.getStoreView().setVisibility(VISIBLE);
                    ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
                } else {
                    adView.getStoreView().setVisibility(INVISIBLE);
                }
            }

            if (adView.getAdvertiserView() != null) {
                if (nativeAd.getAdvertiser() != null) {
                    ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                    adView.getAdvertiserView().setVisibility(VISIBLE);
                } else {
                    adView.getAdvertiserView().setVisibility(INVISIBLE);
                }
            }

            // Assign native ad object to the native view.
            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            // Exceptions are only printed; setNativeAd is the last step, so a failure before it
            // leaves the ad unattached.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // The error is swallowed after requesting a garbage collection, and the method returns
            // normally.
            System.gc();
        }
    }

    private MediaView mediaView;

    /**
     * Caches the view once found; an absent id stays null and is searched again on each call, as
     * with every getter below.
     */
    private MediaView getMediaView() {
        if (mediaView == null) {
            mediaView = findViewById(R.id.ad_media);
        }
        return mediaView;
    }

    private ImageView mainImageView;

    private ImageView getMainImageView() {
        if (mainImageView == null) {
            mainImageView = findViewById(R.id.ad_image);
        }
        return mainImageView;
    }

    private TextView headlineView;

    private TextView getHeadlineView() {
        if (headlineView == null) {
            headlineView = findViewById(R.id.ad_headline);
        }
        return headlineView;
    }

    private TextView bodyView;

    private TextView getBodyView() {
        if (bodyView == null) {
            bodyView = findViewById(R.id.ad_body);
        }
        return bodyView;
    }

    private ImageView iconView;

    private ImageView getImgIcon() {
        if (iconView == null) {
            iconView = findViewById(R.id.ad_app_icon);
        }
        return iconView;
    }

    private TextView priceView;

    private TextView getPriceView() {
        if (priceView == null) {
            priceView = findViewById(R.id.ad_price);
        }
        return priceView;
    }

    private TextView storeView;

    private TextView getStoreView() {
        if (storeView == null) {
            storeView = findViewById(R.id.ad_store);
        }
        return storeView;
    }

    private TextView advertiserView;

    private TextView getAdvertiserView() {
        if (advertiserView == null) {
            advertiserView = findViewById(R.id.ad_advertiser);
        }
        return advertiserView;
    }

    private TextView callActionView;

    private TextView getCallActionView() {
        if (callActionView == null) {
            callActionView = findViewById(R.id.ad_call_to_action);
        }
        return callActionView;
    }

    /**
     * Calls destroy on the UnifiedNativeAdView; any exception is only printed, and this view stays
     * in place.
     */
    public void destroyAd() {
        try {
            if (adView != null) adView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
