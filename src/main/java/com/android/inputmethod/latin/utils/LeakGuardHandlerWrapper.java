package com.android.inputmethod.latin.utils;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * A Handler on the current thread's looper that holds its owner only weakly, so a pending message
 * does not keep a finished owner alive. Subclasses read the owner with getOwnerInstance(), which
 * is null once the owner has been collected.
 */
public class LeakGuardHandlerWrapper<T> extends Handler {
    private final WeakReference<T> ownerInstanceRef;

    public LeakGuardHandlerWrapper(T ownerInstance) {
        ownerInstanceRef = new WeakReference<>(ownerInstance);
    }

    public T getOwnerInstance() {
        return ownerInstanceRef.get();
    }
}
