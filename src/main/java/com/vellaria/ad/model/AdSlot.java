/*
 * Describes one ad placement by its key, a set of click flags and the id pair that NativeAdManager
 * prefers over the ids its callers pass. Equality and hashing work by value across all three
 * fields, using ObjectsCompat so null fields compare without throwing. Two slots parsed separately
 * from the same content therefore compare equal and can serve as map or set keys.
 */
package com.vellaria.ad.model;

import android.support.v4.util.ObjectsCompat;

public class AdSlot {
    public final String key;

    public  final ClickViews clickViews;

    public final AdIds config;

    public AdSlot(String key, ClickViews clickViews, AdIds config) {
        this.key = key;
        this.clickViews = clickViews;
        this.config = config;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (!(obj instanceof AdSlot)) return false;

        AdSlot other = (AdSlot) obj;

        // Both nested types override equals, so the comparison goes field by field down to strings
        // and booleans.
        return  ObjectsCompat.equals(this.key, other.key) && ObjectsCompat.equals(this.clickViews, other.clickViews) && ObjectsCompat.equals(this.config, other.config);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal slots always have equal hash
        // codes.
        return ObjectsCompat.hash(this.key, this.clickViews, this.config);
    }

    /**
     * NativeAdManager copies these ids when the slot is present; a null id there means no request
     * is ever made to that network.
     */
    public static class AdIds {
        public final String fbId;
        public final String admobId;

        public AdIds(String fbId, String admobId) {
            this.fbId = fbId;
            this.admobId = admobId;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;

            if (!(obj instanceof AdIds)) return false;

            AdIds other = (AdIds) obj;

            return ObjectsCompat.equals(this.fbId, other.fbId) && ObjectsCompat.equals(this.admobId, other.admobId);
        }

        @Override
        public int hashCode() {
            return ObjectsCompat.hash(this.fbId, this.admobId);
        }

        @Override
        public String toString() {
            return "AdIds{" +
                "fbId='" + fbId + '\'' +
                ", admobId='" + admobId + '\'' +
                '}';
        }
    }


    /**
     * Value holder of five flags, equal only when every flag matches, with hashCode built from the
     * same five boxed values.
     */
    public static class ClickViews {
        public final boolean icon;
        public final boolean title;
        public final boolean desc;
        public final boolean media;
        public final boolean cta;

        public ClickViews(boolean icon, boolean title, boolean desc, boolean media, boolean cta) {
            this.icon = icon;
            this.title = title;
            this.desc = desc;
            this.media = media;
            this.cta = cta;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;

            if (!(obj instanceof ClickViews)) return false;

            ClickViews other = (ClickViews) obj;
            return  this.icon == other.icon && this.title == other.title &&
                this.desc == other.desc && this.media == other.media && this.cta == other.cta;
        }

        @Override
        public int hashCode() {
            return ObjectsCompat.hash(this.icon, this.title, this.desc, this.media, this.cta);
        }

        @Override
        public String toString() {
            return "ClickViews{" +
                "icon=" + icon +
                ", title=" + title +
                ", desc=" + desc +
                ", media=" + media +
                ", cta=" + cta +
                '}';
        }
    }


}
