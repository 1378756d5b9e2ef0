package com.android.inputmethod.latin.settings;

import android.app.Activity;
import android.os.Bundle;

/**
 * The keyboard's own settings, which the system opens from its list of keyboards (method.xml):
 * its languages.
 */
public final class SettingsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MultiLingualSettingsFragment()).commit();
    }
}
