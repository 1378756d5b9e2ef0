package com.android.inputmethod.accessibility;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.accessibility.AccessibilityManager;

/**
 * Tells whether touch exploration is on, for the keyboard's hover handling. It also holds the
 * picture that the custom theme screen is working on, and the screen width it measured.
 */
public final class AccessibilityHelper {
    private static final AccessibilityHelper INSTANCE = new AccessibilityHelper();

    public static Bitmap customBitmap;
    public static boolean hasCustomBitmap;
    /** Below 0 until the custom theme screen has measured it. */
    public static int screenWidth = -1;

    private AccessibilityManager accessibilityManager;

    private AccessibilityHelper() {}

    public static AccessibilityHelper getInstance() {
        return INSTANCE;
    }

    /** Called by the keyboard service when it starts. */
    public static void init(Context context) {
        INSTANCE.accessibilityManager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public boolean isAccessibilityEnabled() {
        return accessibilityManager != null && accessibilityManager.isEnabled()
                && accessibilityManager.isTouchExplorationEnabled();
    }
}
