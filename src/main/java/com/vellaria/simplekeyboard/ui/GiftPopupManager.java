/*
 * Builds the popup from a layout that holds a native ad view and a close icon, shows it over the
 * root view, and starts a one-shot Timer that clears justShown. Every dismiss() of the popup runs
 * onPopupDismissed, which resets AppConstants.isGiftPopupShowing and detaches the ad callback.
 * popup and justShown are read on the UI thread and written by the Timer thread too.
 */
package com.vellaria.simplekeyboard.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.vellaria.ad.view.NativeView;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.theme.ThemeConstants;
import com.vellaria.simplekeyboard.utils.AppConstants;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton showing one full-screen popup at a time. A tap on the popup body closes it only after
 * DISMISS_DELAY_MS has passed, while the close icon works at once.
 */
public class GiftPopupManager {

    public static final long DISMISS_DELAY_MS = 2000;
    private static final GiftPopupManager INSTANCE = new GiftPopupManager();

    PopupWindow popup = null;
    /**
     * Starts true, so dismissPopup does nothing before the first timer has fired.
     */
    private boolean justShown =true;

    public static GiftPopupManager getInstance() {
        return INSTANCE;
    }

    private GiftPopupManager() {
    }


    /**
     * Closes the popup only after the timer has cleared justShown. Errors are swallowed.
     */
    public void dismissPopup() {
        try{
            if (!justShown&&popup!=null){
                if (popup!=null&&popup.isShowing()){
                    popup.dismiss();
                }
            }
        }catch(Throwable t) {};
    }

    public void warmUp(final View rootView, final Context context) {

    }



    public void showGiftPopup(View rootView, Context context) {
        if (context == null) return;
        final Context appContext = context.getApplicationContext();

        // Dismissing the old popup first runs its dismiss listener, which sets isGiftPopupShowing
        // to false and clears its callback, before this call sets the flag true again.
        if (popup!=null && popup.isShowing()){
            popup.dismiss();
        }

        View popview = LayoutInflater.from(appContext)
                .inflate(R.layout.foto_gift_pop_view, null);

        final ImageView dismiss = (ImageView) popview.findViewById(R.id.ad_close_index);
        final NativeView nativeView = (NativeView) popview.findViewById(R.id.native_view);
        nativeView.setCallback(new NativeView.NativeViewCallback() {
            @Override
            public void onAdShown() {

            }
            @Override
            public void onAdClosed() {
                // When the ad reports that it has closed, the keyboard is asked to close through a
                // broadcast.
                appContext.sendBroadcast(new Intent(ThemeConstants.ACTION_CLOSE_KEYBOARD));
            }
        });
        dismiss.setOnClickListener(v-> hidePopup(v));

        justShown = true;
        popup = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());

        final Timer timer = new Timer();
        // Example: popup A shows at 0 ms and B replaces it at 1500 ms; A's task fires at 2000 ms,
        // finds popup is B and leaves justShown true until B's own task runs at 3500 ms.
        final PopupWindow shown = popup;
        // Runs on the Timer's own thread after 2000 ms. It only clears justShown, and only for the
        // popup that it was started for; it never dismisses.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (popup == shown){
                    justShown = false;
                }
                // Cancelling ends the Timer's background thread once its single task has run.
                timer.cancel();
            }
        },DISMISS_DELAY_MS);

        popview.setOnClickListener(v->onPopupClicked(timer,nativeView,v));

        // isGiftPopupShowing stays true while the popup shows, and the dismiss listener resets it.
        AppConstants.isGiftPopupShowing = true;
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        // The popup is placed at the root view's on-screen position, aligned to the top.
        popup.showAtLocation(rootView, Gravity.TOP, location[0], location[1]);
        popup.setOnDismissListener(()->onPopupDismissed(nativeView));
    }

    private void hidePopup(View v) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private void onPopupClicked(Timer timer, NativeView nativeView,View v) {
        // Taps that come before the delay has passed are ignored, and the popup stays up.
        if (!justShown){
            timer.cancel();
            if (popup!=null&&popup.isShowing()){
                try{
                    popup.dismiss();
                    // Clearing the callback here keeps a later onAdClosed from sending the
                    // close-keyboard broadcast.
                    nativeView.setCallback(null);
                }catch (Exception e){}
            }

        }
    }

    /**
     * Static, so it touches only the native view it is given; it runs on every dismissal, whatever
     * caused it.
     */
    private static void onPopupDismissed(NativeView nativeView) {
        AppConstants.isGiftPopupShowing = false;
        nativeView.setCallback(null);
    }
}
