/*
 * Prompt screen that asks the user to finish turning on this keyboard. Tapping the background
 * closes it. Tapping the action button records whether the IME is enabled and currently selected;
 * completeSetup then opens the keyboard chooser or the setup flow and closes the screen.
 */
package com.vellaria.simplekeyboard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.utils.InputMethodChecker;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.utils.KeyboardSetupGuide;

public class KeyboardPipInfoWindowActivity extends Activity implements View.OnClickListener{
    private static final String LOG_TAG = "KeyboardPipInfoWindowActivity";
    /**
     * Private preferences passed to KeyboardSetupGuide for its setup steps.
     */
    private SharedPreferences prefs;
    private InputMethodManager inputMethodManager;
    private Button getItNowButton;
    private RelativeLayout contentLayout;
    /**
     * Set only to true in onClick and never reset, so once a state has been observed it stays true
     * for the life of the activity.
     */
    private boolean keyboardEnabled = false;
    private boolean keyboardSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("com.fotoable.fotoime.pref",
                MODE_PRIVATE);
        inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.foto_prompt_active_layout);
        getItNowButton = findViewById(R.id.foto_keyboard_pip_get_it_now);
        contentLayout = findViewById(R.id.content);
        getItNowButton.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the background content closes the prompt; the button checks the IME state before
        // calling completeSetup.
        switch (id) {
            case R.id.content:
                finish();
                break;
            case R.id.foto_keyboard_pip_get_it_now:
                if (InputMethodChecker.isImeEnabled(this, inputMethodManager)){
                    keyboardEnabled = true;
                }

                if (InputMethodChecker.isImeCurrent(this, inputMethodManager)) {
                    keyboardSelected = true;
                }
                completeSetup();
                break ;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * Three cases: not enabled opens setup and closes; enabled but not current opens the keyboard
     * chooser and closes; enabled and current does nothing, and the prompt stays open.
     */
    private void completeSetup() {
        if (keyboardEnabled) {
            if (!keyboardSelected) {
                KeyboardSetupGuide.openChooseKeyboard(this, prefs, inputMethodManager);
                finish();
            }
        }else {
            KeyboardSetupGuide.startKeyboardSetup(this, prefs);
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
