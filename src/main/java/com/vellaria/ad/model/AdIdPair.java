/*
 * Immutable pair of com.facebook.ads and AdMob ids.
 */
package com.vellaria.ad.model;

public final class AdIdPair {

    public final String fbId;
    public final String admobId;

    public AdIdPair(String fbId, String admobId) {
        this.fbId = fbId;
        this.admobId = admobId;
    }
}
