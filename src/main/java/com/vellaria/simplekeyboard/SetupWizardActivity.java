/*
 * Walks the user through enabling and then selecting the keyboard, and hands off to MainActivity
 * once both are done. The progress lives in two flags, keyboardEnabled and keyboardSelected. They
 * are read from InputMethodChecker in onCreate and again when the window regains focus after a
 * step button was tapped. updateButtonStates turns those flags into button looks and does the
 * hand-off. Step one also starts a handler loop that checks every 200 ms whether the keyboard
 * became enabled, then brings this screen back to the front. A private preferences file holds an
 * open counter and one-time analytics flags, so each of those events is logged once per
 * preferences file.
 */
package com.vellaria.simplekeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.utils.InputMethodChecker;
import com.crashlytics.android.Crashlytics;
import com.vellaria.simplekeyboard.ui.MainActivity;
import com.vellaria.simplekeyboard.utils.DisplayUtils;

/**
 * Two-step keyboard setup. Step one opens the system input-method settings and step two opens
 * ChooseKeyboardActivity. Once isImeEnabled and isImeCurrent have both returned true, MainActivity
 * is started and this screen finishes.
 */
public class SetupWizardActivity extends Activity {
    public static final String TAG = "SetupWizardActivity";

    /**
     * The what value of every poll message; onDestroy removes pending messages by this value.
     */
    public static final  int MESSAGE_CHECK_STATUS=1;
    private Button firstStepButton;
    private TextView firstStepText;
    private Button secondStepButton;
    private TextView secondStepText;
    private TextView userProtocolText;

    private View.OnClickListener clickListener;
    private InputMethodManager inputMethodManager;
    /**
     * Set by either step button just before leaving this screen and cleared by
     * onWindowFocusChanged after its recheck, so focus gains that did not follow a step click skip
     * the recheck.
     */
    private boolean waitingForReturn;

    private SharedPreferences prefs;

    private String switchMessage;
    private final String privacyUrl="https://privacy-policy.example/";
    /**
     * These two flags only ever go from false to true; nothing in this class resets them, so
     * updateButtonStates never moves back to an earlier step.
     */
    private boolean keyboardEnabled=false;
    private boolean keyboardSelected=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("com.fotoable.fotoime.pref", MODE_PRIVATE);
        // Read with a default of 0 and written back plus one, so the first creation stores 1;
        // every later creation of this activity adds one, including creations that finish at once.
        int openCount = prefs.getInt("pre_open_count", 0);

        prefs.edit().putInt("pre_open_count",openCount+1).apply();

        setContentView(R.layout.foto_activity_main_3);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        initViews();

        // Checked before updateButtonStates so the buttons start in the state that matches the
        // current system settings.
        if(InputMethodChecker.isImeEnabled(this,inputMethodManager)){
            keyboardEnabled=true;
        }
        if(InputMethodChecker.isImeCurrent(this,inputMethodManager)){
            keyboardSelected=true;
        }
        // Enabled and current: MainActivity opens once and this screen finishes.
        if(keyboardEnabled && keyboardSelected){
            openMainActivity();
            // 设置完输入法 关闭此页面
            finish();
            return;
        }
        // Reached only when one of the flags is false, so this call just styles the buttons and
        // does not open MainActivity.
        updateButtonStates();


    }
    /**
     * Brings this activity back to the top of its task, clearing anything started above it here.
     * Only the poll handler calls this, once isImeEnabled returns true.
     */
    public void restartActivity(){
        Intent intent=new Intent();
        intent.setClass(this,SetupWizardActivity.class);
        // SINGLE_TOP together with CLEAR_TOP reuses an existing instance in this task instead of
        // stacking a second wizard, and delivers the intent to it as a new intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        |Intent.FLAG_ACTIVITY_CLEAR_TOP
                        |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @SuppressLint("StringFormatInvalid")
    private void initViews() {


        userProtocolText  = findViewById(R.id.userprotocol_tv);



        firstStepButton = findViewById(R.id.btn_foto_activity_main_first_setp);
        firstStepText = findViewById(R.id.first_tv);

        secondStepButton = findViewById(R.id.btn_foto_activity_main_second_setp);
        secondStepText = findViewById(R.id.second_tv);


        String appLabel = getResources().getString(R.string.english_ime_name);
        String firstStepTextStr = String.format(getResources().getString(R.string.index_firststep_text, appLabel),appLabel);
        firstStepText.setText(firstStepTextStr);
        String secondStepTextStr = String.format(getResources().getString(R.string.index_secondstep_text),appLabel);
        secondStepText.setText(secondStepTextStr);

        // One listener serves all three views; onButtonClick tells them apart by view id.
        clickListener =  (view -> onButtonClick(view));

        firstStepButton.setOnClickListener(clickListener);
        secondStepButton.setOnClickListener(clickListener);
        userProtocolText.setOnClickListener(clickListener);


    }


    private void onButtonClick(View view){
        switch (view.getId()) {
            case R.id.btn_foto_activity_main_first_setp:
                    // Set before leaving so that onWindowFocusChanged rechecks the input-method
                    // state when the user comes back.
                    waitingForReturn = true;
                    openInputMethodSettings();
                    Message message = pollHandler.obtainMessage(MESSAGE_CHECK_STATUS);
                    // The first poll fires 200 ms after leaving for settings; from then on
                    // pollHandler drives the loop on its own.
                    pollHandler.sendMessageDelayed(message, 200);
                break;
            case R.id.btn_foto_activity_main_second_setp:
                // Same return-check as step one, but with no poll loop, so only
                // onWindowFocusChanged notices the change.
                waitingForReturn = true;
                onSecondStepClick();
                break;
            case R.id.userprotocol_tv:
                openPrivacyPolicy();
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Only the first focus gain after a step click rechecks; any other focus gain does
            // nothing here.
            if (waitingForReturn) {
                if(InputMethodChecker.isImeEnabled(this,inputMethodManager)){
                    keyboardEnabled=true;
                }
                if(InputMethodChecker.isImeCurrent(this,inputMethodManager)){
                    keyboardSelected=true;
                }
                // Cleared before updateButtonStates, which may finish the activity if both flags
                // are now true.
                waitingForReturn=false;
                updateButtonStates();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Defaults to false, so the event is logged on the first resume with a fresh preferences
        // file and never again after that.
        boolean firstGuideUser = prefs.getBoolean("firstGuideUser",false);
        if (!firstGuideUser){
            DisplayUtils.logEvent("FIRST_IN_KEYBOARD");
            prefs.edit().putBoolean("firstGuideUser",true).apply();
        }

    }

    private void updateButtonStates() {

        // Three states: step one still open; step one done with step two open; or both done, which
        // hands off to MainActivity.
        if (keyboardEnabled) {
            firstStepButton.setEnabled(false);
            firstStepButton.setClickable(false);
            firstStepButton.setBackgroundResource(R.drawable.foto_activity_main_btn_gray);
            firstStepButton.setTextColor(getResources().getColor(R.color.mainactivity_text_gray_color));


            if (keyboardSelected) {
                secondStepButton.setEnabled(false);
                secondStepButton.setClickable(false);
                secondStepButton.setBackgroundResource(R.drawable.foto_activity_main_btn_gray);
                secondStepButton.setTextColor(getResources().getColor(R.color.mainactivity_text_gray_color));

                // Both done: MainActivity starts in a new task and finish removes this screen, so
                // Back does not return to the wizard.
                openMainActivity();
                // 设置完输入法 关闭此页面
                finish();
            } else {
                // Enabled but not current: step two becomes the green, clickable button.
                secondStepButton.setEnabled(true);
                secondStepButton.setClickable(true);
                secondStepButton.setBackgroundResource(R.drawable.foto_activity_main_btn_green);
                secondStepButton.setTextColor(getResources().getColor(R.color.white));

                try {

                    //初始化动画
                    TranslateAnimation buttonAnimation=new TranslateAnimation(0.0f, 20.0f,
                            0.0f ,0.0f);
                    //设置动画播放次数
                    buttonAnimation.setRepeatCount(Animation.INFINITE);
                    buttonAnimation.setDuration(1800);

                    buttonAnimation.setInterpolator(new BounceInterpolator());
                    buttonAnimation.setRepeatMode(Animation.REVERSE);

                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        } else {
            // Not enabled yet: only step one can be tapped, and its look is left as the layout
            // defines it.
            firstStepButton.setEnabled(true);
            firstStepButton.setClickable(true);
            secondStepButton.setEnabled(false);
            secondStepButton.setClickable(false);
        }


    }



    private void openInputMethodSettings(){
        // One-time analytics flag, using the same pattern as the step-two and first-launch flags.
        boolean stepLogged = prefs.getBoolean("hasSetKeyboardStep01", false);
        if (!stepLogged) {
            DisplayUtils.logEvent("SET_KEYBOARD_STEP_ONE_CLICK");
            prefs.edit().putBoolean("hasSetKeyboardStep01", true).apply();
        }
        Intent settingsIntent =new Intent();
        settingsIntent.setAction("android.settings.INPUT_METHOD_SETTINGS");
        settingsIntent.addCategory("android.intent.category.DEFAULT");
        // A device without this settings screen throws ActivityNotFoundException; it is reported
        // and the flow continues to the delayed start below.
        try {
            startActivity(settingsIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Crashlytics.getInstance();
            Crashlytics.logException(ex);
        }

        // Runs 300 ms later, so Setup1WizardActivity starts after the settings screen; any
        // exception is only printed.
        pollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    startActivity(new Intent(SetupWizardActivity.this,Setup1WizardActivity.class));
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },300);
    }

    private void onSecondStepClick(){
        boolean stepLogged = prefs.getBoolean("hasSetKeyboardStep02", false);
        if (!stepLogged) {
            DisplayUtils.logEvent("SET_KEYBOARD_STEP_TWO_CLICK");
            prefs.edit().putBoolean("hasSetKeyboardStep02", true).apply();
        }
        openKeyboardChooser();
        // The toast text is built after the chooser has started and puts the english_ime_name
        // string into the switch_to_Keyboard format.
        switchMessage = getResources().getString(R.string.switch_to_Keyboard);
        switchMessage = String.format(switchMessage, getResources().getString(R.string.english_ime_name));
        Toast.makeText(this, switchMessage, Toast.LENGTH_LONG).show();
    }

    void openKeyboardChooser() {
        Intent intent=new Intent(this,ChooseKeyboardActivity.class);
        startActivity(intent);
    }
    private void openMainActivity() {
        Intent intent =new Intent(this,MainActivity.class);
        // NEW_TASK starts MainActivity in its own task; both callers finish this activity right
        // after.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /***
     * 由于该页面存在无限循环，在退出的时候，将轮询停止
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pollHandler.removeMessages(MESSAGE_CHECK_STATUS);
    }

    private void openPrivacyPolicy(){
        try {
            // Needs an activity that handles ACTION_VIEW for this URI; if there is none, the
            // exception is printed and nothing is shown.
            Uri uri = Uri.parse(privacyUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /** 持续监听 键盘没有替换成自定义的， 轮询输入法是否激活成功
     * */
    private Handler pollHandler = new Handler() {
        // Every message re-posts MESSAGE_CHECK_STATUS after 200 ms, whatever its what value. The
        // only exception is when isImeEnabled returns true: then the activity is restarted and
        // the loop ends.
        @Override
        public void handleMessage(Message message) {
            switch (message.what){
                case MESSAGE_CHECK_STATUS:
                    if (InputMethodChecker.isImeEnabled(SetupWizardActivity.this,inputMethodManager)){
                        restartActivity();
                        return;
                    }
            }

            Message msg = pollHandler.obtainMessage(MESSAGE_CHECK_STATUS);
            pollHandler.sendMessageDelayed(msg, 200);
        }
    };
}
