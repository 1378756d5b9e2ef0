/*
 * Shows the about screen and fills its version text with the package's versionName.
 */
package com.vellaria.simplekeyboard;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The drawer's "About us" screen: the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foto_activity_about);
        // Stays empty if the package lookup fails, so the text is still formatted, just with an
        // empty version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView versionView = findViewById(R.id.foto_about_version);
        versionView.setText(getString(R.string.foto_about_version, version));
    }
}
