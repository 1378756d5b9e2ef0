package com.vellaria.ad.config;

/**
 * Posted on the EventBus when an ad for unitId is ready for the slot with this key. type 1 means a
 * held ad is reused, 2 a freshly loaded one.
 */
public class AdReadyEvent {
    public final String key;
    public final String unitId;
    public final int type;

    public AdReadyEvent(String key, String unitId, int type) {
        this.key = key;
        this.unitId = unitId;
        this.type = type;
    }

    public static AdReadyEvent create(String key, String unitId, int type) {
        return new AdReadyEvent(key, unitId, type);
    }
}
