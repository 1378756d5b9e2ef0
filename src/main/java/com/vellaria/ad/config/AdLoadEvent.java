package com.vellaria.ad.config;

/**
 * Posted on the EventBus when the ad for this unit id was opened, so that the slot showing it is
 * freed and a new ad is loaded.
 */
public class AdLoadEvent {
    public final String unitId;

    private AdLoadEvent(String unitId) {
        this.unitId = unitId;
    }

    public static AdLoadEvent create(String unitId) {
        return new AdLoadEvent(unitId);
    }
}
