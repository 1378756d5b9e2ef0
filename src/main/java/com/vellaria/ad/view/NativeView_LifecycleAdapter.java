/*
 * Passes lifecycle events from an owner to NativeView: ON_START calls onLifecycleStart, ON_STOP
 * calls onLifecycleStop, and other events do nothing.
 */
package com.vellaria.ad.view;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class NativeView_LifecycleAdapter implements GeneratedAdapter {
  final NativeView nativeView;

  NativeView_LifecycleAdapter(NativeView nativeView) {
    this.nativeView = nativeView;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // The catch-all pass has nothing to dispatch, since only ON_START and ON_STOP handlers exist.
    if(onAny) {
      return;
    }
    if(event == Lifecycle.Event.ON_START) {
      // With a logger present, the handler runs only if the logger approves, which keeps one
      // handler from running twice for one event.
      if (!hasLogger || logger.approveCall("onLifecycleStart", 1)) {
        nativeView.onLifecycleStart();
      }
      return;
    }
    if(event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onLifecycleStop", 1)) {
        nativeView.onLifecycleStop();
      }
      return;
    }
  }
}
