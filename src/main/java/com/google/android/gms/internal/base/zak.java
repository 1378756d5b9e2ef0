/*
 * LRU map from any key to a Drawable; the capacity of ten counts entries, since LruCache sizes
 * each entry as one.
 */
package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

/**
 * Cache for drawables.
 */
public final class zak extends LruCache<Object, Drawable> {

	public zak() {
		super(10);
	}
}
