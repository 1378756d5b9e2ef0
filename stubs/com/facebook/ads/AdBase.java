// Part of the Facebook Audience Network stand-in (com.facebook.ads): what its interstitial and
// native ads share. A load is ready on the main looper's next turn; a destroyed ad is invalid and
// loads no more.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class AdBase<L extends AdListener> implements Ad {

    L listener;
    boolean loaded;
    private boolean destroyed;

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
