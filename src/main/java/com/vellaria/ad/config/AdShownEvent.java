package com.vellaria.ad.config;

/**
 * Posted on the EventBus each time a NativeView shows an ad.
 */
public class AdShownEvent {
    public final String slotId;
    public final String platformId;
    public final boolean firstShow;

    private AdShownEvent(String slotId, String platformId, boolean firstShow) {
        this.slotId = slotId;
        this.platformId = platformId;
        this.firstShow = firstShow;
    }

    public static AdShownEvent of(String slotId, String platformId, boolean firstShow) {
        return new AdShownEvent(slotId, platformId, firstShow);
    }
}
