package com.vellaria.simplekeyboard.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.vellaria.simplekeyboard.PreviewKeyboardActivity;

/**
 * keyboard helper
 */

public class KeyboardViewUtils {

    /**
     * check if the soft-keyboard (input method) is shown
     *
     * @param activityRootView
     * @return
     */
    public static boolean isSoftKeyboardShown(View activityRootView) {

        // A negative bottom is clamped to 0.
        int rootBottom = activityRootView.getBottom();
        if (rootBottom <= 0) {
            rootBottom = 0;
        }
        Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        activityRootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = activityRootView.getResources().getDisplayMetrics();
        // The keyboard counts as shown when the hidden gap exceeds 100dp. For example, at density
        // 2.75 the threshold is 275px, so bottom 2000 with a visible bottom of 1200 gives 800 and
        // returns true.
        return (rootBottom - r.bottom) > 100 * dm.density; // 100dp

    }


    public static void openPreviewKeyboard(Context context){

        Intent intent = new Intent(context, PreviewKeyboardActivity.class);

        context.startActivity(intent);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With HIDE_NOT_ALWAYS, a keyboard the user forced open with SHOW_FORCED stays visible.
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
