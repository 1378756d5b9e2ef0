/*
 * Fakes what the input method system reports about this keyboard under Robolectric. keyboardInfo
 * builds an InputMethodInfo from a hand-made service entry whose metadata names the method XML.
 * set installs that single entry as the only input method the shadow InputMethodManager knows, and
 * as the only enabled one or none. It then writes the secure default input method setting as this
 * keyboard's ID or another one. Tests call set before opening screens that check whether the
 * keyboard is enabled or current.
 */
package com.vellaria.simplekeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** Makes this keyboard enabled and/or current as the system would report it. */
public class ImeTestState {
    /**
     * Package, slash and full service class name, in the form the secure default input method
     * setting holds; set writes it only when current is true.
     */
    public static final String IME_ID =
            "com.vellaria.simplekeyboard/com.android.inputmethod.latin.LatinIME";

    /** This keyboard's entry with the subtypes of res/xml/method.xml. */
    public static InputMethodInfo keyboardInfo(Context context) {
        ServiceInfo service = new ServiceInfo();
        service.packageName = context.getPackageName();
        service.name = "com.android.inputmethod.latin.LatinIME";
        service.applicationInfo = context.getApplicationInfo();
        service.metaData = new Bundle();
        // InputMethodInfo parses the subtypes from the XML resource that this metadata key names.
        service.metaData.putInt(InputMethod.SERVICE_META_DATA, R.xml.method);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = service;
        try {
            return new InputMethodInfo(context, resolveInfo);
        } catch (Exception e) {
            // The constructor's parse errors are checked exceptions; turning them into an
            // AssertionError fails the calling test at once.
            throw new AssertionError(e);
        }
    }

    public static void set(boolean enabled, boolean current) {
        Context context = RuntimeEnvironment.getApplication();
        InputMethodManager imm = context.getSystemService(InputMethodManager.class);
        InputMethodInfo info = keyboardInfo(context);
        List<InputMethodInfo> mine = Collections.singletonList(info);
        shadowOf(imm).setInputMethodInfoList(mine);
        shadowOf(imm).setEnabledInputMethodInfoList(
                enabled ? mine : Collections.<InputMethodInfo>emptyList());
        // Any ID other than IME_ID makes some other input method the current one, which is how
        // current=false is modelled.
        Settings.Secure.putString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, current ? IME_ID : "com.other/.Ime");
    }
}
