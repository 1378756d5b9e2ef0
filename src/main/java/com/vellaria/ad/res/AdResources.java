package com.vellaria.ad.res;

import com.vellaria.simplekeyboard.R;

/**
 * The ad views' resources, taken from the app's R.
 */
public final class AdResources {

    private AdResources() {
    }

    public static final class Id {
        public static final int ad_advertiser = R.id.ad_advertiser;
        public static final int ad_app_icon = R.id.ad_app_icon;
        public static final int ad_body = R.id.ad_body;
        public static final int ad_call_to_action = R.id.ad_call_to_action;
        public static final int ad_headline = R.id.ad_headline;
        public static final int ad_image = R.id.ad_image;
        public static final int ad_media = R.id.ad_media;
        public static final int ad_price = R.id.ad_price;
        public static final int ad_store = R.id.ad_store;
        public static final int native_ad_body = R.id.native_ad_body;
        public static final int native_ad_call_to_action = R.id.native_ad_call_to_action;
        public static final int native_ad_choices_container = R.id.native_ad_choices_container;
        public static final int native_ad_icon = R.id.native_ad_icon;
        public static final int native_ad_media = R.id.native_ad_media;
        public static final int native_ad_social_context = R.id.native_ad_social_context;
        public static final int native_ad_sponsored_label = R.id.native_ad_sponsored_label;
        public static final int native_ad_title = R.id.native_ad_title;
    }

    public static final class Styleable {
        public static final int[] NativeView = R.styleable.NativeView;
        public static final int NativeView_admob_id = R.styleable.NativeView_admob_id;
        public static final int NativeView_admob_layout = R.styleable.NativeView_admob_layout;
        public static final int NativeView_auto_refresh = R.styleable.NativeView_auto_refresh;
        public static final int NativeView_auto_request = R.styleable.NativeView_auto_request;
        public static final int NativeView_cache_time = R.styleable.NativeView_cache_time;
        public static final int NativeView_circle_icon = R.styleable.NativeView_circle_icon;
        public static final int NativeView_facebook_id = R.styleable.NativeView_facebook_id;
        public static final int NativeView_facebook_layout = R.styleable.NativeView_facebook_layout;
        public static final int NativeView_full_layout = R.styleable.NativeView_full_layout;
        public static final int NativeView_holder_id = R.styleable.NativeView_holder_id;
        public static final int NativeView_is_banner = R.styleable.NativeView_is_banner;
        public static final int NativeView_one_show = R.styleable.NativeView_one_show;
        public static final int NativeView_priority_fb = R.styleable.NativeView_priority_fb;
        public static final int NativeView_slot_id = R.styleable.NativeView_slot_id;
        public static final int[] RatioAdImageView = R.styleable.RatioAdImageView;
        public static final int RatioAdImageView_viewRadio = R.styleable.RatioAdImageView_viewRadio;
    }
}
