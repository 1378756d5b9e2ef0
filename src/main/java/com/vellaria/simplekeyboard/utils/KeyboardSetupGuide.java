/*
 * Drives the two steps of turning this keyboard on. startKeyboardSetup opens the system
 * input-method settings, starts SetupStep1Activity 300 ms later and marks first setup as done.
 * openChooseKeyboard opens ChooseKeyboardActivity and shows a long toast built from two string
 * resources. Each method logs its step event only on its first run, tracked by a preference flag.
 */
package com.vellaria.simplekeyboard.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.vellaria.simplekeyboard.ChooseKeyboardActivity;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.SetupStep1Activity;

public class KeyboardSetupGuide {


    /**
     * 开启键盘设置引导
     * @param context
     * @param pref
     */
    public static void startKeyboardSetup(final Context context, SharedPreferences pref) {

        if (!pref.getBoolean(AppConstants.HAS_SET_KEYBOARD_STEP_01, false)) {
            DisplayUtils.logEvent(AnalyticsEvents.SET_KEYBOARD_STEP_ONE_CLICK);
            pref.edit().putBoolean(AppConstants.HAS_SET_KEYBOARD_STEP_01, true).apply();
        }

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Crashlytics.getInstance();
            Crashlytics.logException(e);
        }
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, normally the main thread; the delay makes SetupStep1Activity start after
        // the settings screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(context, SetupStep1Activity.class);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
        // Set even when the settings screen failed to open.
        pref.edit().putBoolean(AppConstants.FIRST_SETUP_IS_OVER, true).apply();
    }


    public static void openChooseKeyboard(final Context context, SharedPreferences pref, InputMethodManager imm) {
        if (!pref.getBoolean(AppConstants.HAS_SET_KEYBOARD_STEP_02, false)) {
            DisplayUtils.logEvent(AnalyticsEvents.SET_KEYBOARD_STEP_TWO_CLICK);
            pref.edit().putBoolean(AppConstants.HAS_SET_KEYBOARD_STEP_02, true).apply();
        }
        // Unlike in startKeyboardSetup, a failing startActivity here is not caught, so the
        // exception reaches the caller and the toast is not shown.
        context.startActivity(new Intent(context, ChooseKeyboardActivity.class));
        Toast.makeText(context, String.format(context.getResources().getString(R.string.switch_to_Keyboard), context.getResources().getString(R.string.english_ime_name)), Toast.LENGTH_LONG).show();
    }
}
