package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;
import android.support.v4.j.j;

/**
 * Cache for drawables.
 */
public final class zak extends j<Object, Drawable> {

	public zak() {
		super(10);
	}
}
