/*
 * Shows one panel view at a time inside a RelativeLayout container, building each panel class
 * through its Context constructor and reusing built views from a static soft-value cache keyed by
 * the class's simple name. setContainer must run before showView, which reads the context from the
 * container and swaps its children. The cache is static, so it outlives container changes, and a
 * cached view may still be attached elsewhere when it is shown.
 */
package com.vellaria.simplekeyboard.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.crashlytics.android.core.CrashlyticsCore;
import com.vellaria.simplekeyboard.ui.SettingIndex.SettingIndexView;

import io.fabric.sdk.android.Fabric;

public class ContentViewManager {
    private View currentView;
    private RelativeLayout container;

    private static SoftValueMap<String, View> viewCache = new SoftValueMap<>();

    private ContentViewManager() {
    }
    private static class InstanceHolder {
        public static final ContentViewManager INSTANCE = new ContentViewManager();
    }

    public static ContentViewManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public View getCurrentView() {
        return currentView;
    }

    public void setContainer(RelativeLayout container) {
        // A new container (the input view was built again) holds no panel yet.
        if (this.container != container) currentView = null;
        this.container = container;
    }

    public Context getContext() {
        return container.getContext();
    }

    public void showView(Class<? extends View> viewClass) {
        // Showing the class already on screen does nothing, except for SettingIndexView, which is
        // fetched or built and added again each time.
        if (currentView != null && currentView.getClass() == viewClass) {
            if (!(currentView instanceof SettingIndexView)) {
                return;
            }
        }

        View view = null;
        String key = viewClass.getSimpleName();
        if (viewCache.containsKey(key)) {
            view = viewCache.get(key);
        } else {
            try {
                if (getContext()==null){
                    if (Fabric.isInitialized()) CrashlyticsCore.getInstance().log("current Context is null");
                }
                // Needs a public constructor that takes a single Context; any failure is logged
                // and leaves view null.
                view = viewClass.getConstructor(Context.class).newInstance(getContext());
                viewCache.put(key, view);
            } catch (Exception e) {
                e.printStackTrace();
                if(Fabric.isInitialized()){
                    CrashlyticsCore.getInstance().log("newInstance view is null "+e.toString());
                }
            }
        }
        // On failure no panel counts as current, but the container keeps its old children because
        // the method returns before removeAllViews.
        if (view == null) {
            currentView = null;
            return;
        }

        container.removeAllViews();

        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // addView throws if the child already has a parent, which happens when a cached view is
        // still in an earlier container.
        if (view.getParent()!=null){
            ((ViewGroup)view.getParent()).removeView(view);
        }
        container.addView(view);
        currentView = view;
    }

    /**
     * The container is left alone, so the panel on screen stays until the next showView; because
     * currentView is null, that call rebuilds even the same class.
     */
    public void clear() {
        viewCache.clearAll();
        currentView = null;
    }

}
