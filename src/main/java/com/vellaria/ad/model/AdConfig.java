/*
 * Holds the interstitial id pair, read from the "interstitial" JSON key, and the list of ad slots.
 */
package com.vellaria.ad.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdConfig {
    @SerializedName("interstitial")
    public final AdIdPair interstitial;

    public final List<AdSlot> slots;
    public AdConfig(AdIdPair interstitial, List<AdSlot> slots) {
        this.interstitial = interstitial;
        this.slots = slots;
    }
}
