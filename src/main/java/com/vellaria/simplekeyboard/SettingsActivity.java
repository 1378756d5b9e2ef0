/*
 * Shows a settings screen of five check boxes (key sound, vibration, next-word prediction, gesture
 * input, lock screen), each with a label that tracks its state. The boxes are filled from
 * preferences in onCreate and again in every onResume, and written back in onPause and onStop.
 * Four values go to the default shared preferences and the lock-screen flag goes to a separate
 * named file. One shared listener relabels whichever box changed, and for the lock box it also
 * stores the flag at once. Tapping the root layout closes the screen, and the rate row opens a
 * store link.
 */
package com.vellaria.simplekeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.settings.AdditionalSubtypeSettings;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

public class SettingsActivity extends Activity
{
    /**
     * A market: URI is resolved only by an app that handles that scheme. Otherwise openUrl catches
     * the failure and returns false.
     */
    public static final String PLAY_STORE_URL = "market://details?id=com.vellaria.simplekeyboard";

    private static final String TAG = "SettingsActivity";
    private SharedPreferences defaultPrefs;
    private CheckBox soundCheckBox;
    private CheckBox vibrateCheckBox;
    private CheckBox predictionCheckBox;

    private TextView soundText;
    private TextView vibrateText;
    private TextView predictionText;

    private CheckBox gestureCheckBox;
    private TextView gestureText;

    private CheckBox lockCheckBox;
    private TextView lockText;

    private RelativeLayout gestureContainer;
    private TextView gestureLineText;

    /**
     * Named preferences file that holds only the lock-screen flag. The other four settings live in
     * defaultPrefs.
     */
    private SharedPreferences fotoPrefs;

    private RelativeLayout settingRoot;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Window features must be requested before any content is set. setFeatureInt after
        // setContentView then installs the custom title layout.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);

        // Logs a custom event named after this activity, but only when Fabric is already
        // initialized.
        if (Fabric.isInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent(TAG));
        }

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.foto_setting_activity);

        fotoPrefs = this.getSharedPreferences("com.fotoable.fotoime.pref", Context.MODE_PRIVATE);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.foto_setting_titlebar);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.bkcolor));
        // initViews must run first, because loadPreferences writes to the boxes and labels that
        // initViews looks up.
        initViews();
        loadPreferences();
    }

    private void initViews() {

        soundCheckBox = findViewById(R.id.keysound_cb);
        vibrateCheckBox = findViewById(R.id.keyvibrate_cb);
        predictionCheckBox = findViewById(R.id.keyprediction_cb);

        soundText = findViewById(R.id.keysound_tv);
        vibrateText = findViewById(R.id.keyvibrate_tv);
        predictionText = findViewById(R.id.keyprediction_tv);
        lockCheckBox = findViewById(R.id.set_screen_lock_checkbox);
        lockText = findViewById(R.id.set_screen_lock);

        settingRoot = findViewById(R.id.setting_rl);
        settingRoot.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        gestureText = findViewById(R.id.gesture_tv);
        gestureCheckBox = findViewById(R.id.gesture_fs);
        gestureContainer = findViewById(R.id.gesture_container_rl);
        gestureLineText = findViewById(R.id.gesture_line_tv);

        // One listener serves all five boxes and branches on the view id. setChecked in
        // loadPreferences fires it too, but only when the checked state actually changes.
        checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                switch (compoundButton.getId()){
                    case R.id.keysound_cb:
                        if (soundCheckBox.isChecked()){
                            soundText.setText(R.string.setting_activity_sst_open_text);
                        }else{
                            soundText.setText(R.string.setting_activity_sst_close_text);
                        }
                        break;
                    case R.id.keyvibrate_cb:
                        if (vibrateCheckBox.isChecked()){
                            vibrateText.setText(R.string.setting_activity_vst_open_text);
                        }else{
                            vibrateText.setText(R.string.setting_activity_vst_close_text);
                        }
                        break;
                    case R.id.keyprediction_cb:
                        if (predictionCheckBox.isChecked()){
                            predictionText.setText(R.string.setting_activity_pst_open_text);
                        }else{
                            predictionText.setText(R.string.setting_activity_pst_close_text);
                        }
                        break;
                    case R.id.gesture_fs:
                        if (gestureCheckBox.isChecked()){
                            gestureText.setText(R.string.setting_activity_sst_open_text);
                        }else{
                            gestureText.setText(R.string.setting_activity_sst_close_text);
                        }
                        break;
                    case R.id.set_screen_lock_checkbox:
                        String status;
                        if (lockCheckBox.isChecked()) {
                            // The lock label is the state text followed by the ads note in
                            // parentheses, as "<state text> (<ads note>)".
                            status = getString(R.string.setting_activity_pst_open_text) + " (" + getString(R.string.foto_contains_ads) + ")";
                            lockText.setText(status);
                        } else {
                            status = getString(R.string.setting_activity_pst_close_text) + " (" + getString(R.string.foto_contains_ads) + ")";
                            lockText.setText(status);
                        }
                        // The lock flag is stored immediately on each change, besides being stored
                        // again in savePreferences.
                        fotoPrefs.edit().putBoolean("is_show_locksceen", lockCheckBox.isChecked()).apply();
                        break;
                }
            }
        };

        soundCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        vibrateCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        predictionCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        gestureCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        lockCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        findViewById(R.id.rl_rate).setOnClickListener(v -> onRateClicked(v));
    }

    private void onRateClicked(View v) {
        openUrl(this,PLAY_STORE_URL);
    }

    /**
     * Returns true once startActivity returns normally. Returns false if parsing or starting
     * throws, for example ActivityNotFoundException when nothing handles the URI.
     */
    public boolean openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, so older releases get NO_HISTORY
            // and MULTIPLE_TASK alone. NO_HISTORY keeps the opened screen out of the back stack
            // once it is left.
            intent.addFlags(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    : Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onPause has already saved by this point. Saving again writes the same values, which is
        // harmless because the boxes are unchanged in between.
        savePreferences();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so values changed while away appear. On first start this repeats
        // the load done in onCreate.
        loadPreferences();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        savePreferences();
    }

    /**
     * Save the checkbox states to the preferences.
     */
    private void savePreferences() {
        // Boxes are read at save time. apply commits in the background without blocking this
        // callback.
        final SharedPreferences.Editor editor = defaultPrefs.edit();

        editor.putBoolean("sound_on", soundCheckBox.isChecked());
        editor.putBoolean("vibrate_on", vibrateCheckBox.isChecked());
        editor.putBoolean("next_word_prediction", predictionCheckBox.isChecked());

        // The gesture state is saved even when the row is hidden. loadPreferences forces it
        // unchecked in that case, so false gets stored.
        editor.putBoolean("gesture_input", gestureCheckBox.isChecked());

        editor.apply();

        fotoPrefs.edit().putBoolean("is_show_locksceen", lockCheckBox.isChecked()).apply();

    }

    /**
     * Restore the checkbox states and their labels from the preferences.
     */
    private void loadPreferences() {
        final Resources res = getResources();

        soundCheckBox.setChecked(
                AdditionalSubtypeSettings.readKeySoundEnabled(defaultPrefs, res));

        vibrateCheckBox.setChecked(
                AdditionalSubtypeSettings.readVibrationEnabled(defaultPrefs, res));

        // When the key is absent, the default comes from the config_default_next_word_prediction
        // resource.
        predictionCheckBox.setChecked(defaultPrefs.getBoolean(
                "next_word_prediction",
                res.getBoolean(R.bool.config_default_next_word_prediction)));

        // When the key is absent, the flag reads as false and the box starts unchecked.
        lockCheckBox.setChecked(fotoPrefs.getBoolean("is_show_locksceen",false));
        String status;
        if (lockCheckBox.isChecked()) {
            status = getString(R.string.setting_activity_pst_open_text) + " (" + getString(R.string.foto_contains_ads) + ")";
            lockText.setText(status);
        } else {
            status = getString(R.string.setting_activity_pst_close_text) + " (" + getString(R.string.foto_contains_ads) + ")";
            lockText.setText(status);
        }
        // When the build config disables gestures, both the gesture container and gestureLineText
        // are removed from the layout.
        if (!res.getBoolean(R.bool.config_gesture_input_enabled_by_build_config)) {
            gestureContainer.setVisibility(View.GONE);
            gestureLineText.setVisibility(View.GONE);
        }else{
            gestureContainer.setVisibility(View.VISIBLE);
            gestureLineText.setVisibility(View.VISIBLE);
        }
        // Gestures are on only when both the stored value and the build flag are true. With the
        // build flag false, a stored true still yields false. With no stored value, the build flag
        // alone decides.
        boolean gestureOn = defaultPrefs.getBoolean(
                "gesture_input",
                res.getBoolean(R.bool.config_gesture_input_enabled_by_build_config))
                && res.getBoolean(R.bool.config_gesture_input_enabled_by_build_config);

        // setChecked below re-runs the shared listener only if the state differs, and the listener
        // then sets this label again.
        gestureText.setText(gestureOn?R.string.setting_activity_pst_open_text:R.string.setting_activity_pst_close_text);

        gestureCheckBox.setChecked(gestureOn);
    }

}
