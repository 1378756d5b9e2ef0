/*
 * Shows a full-screen layout and closes itself on any of five signals: the visible frame of the
 * root view shrinking and then returning to its first bottom edge, a tap on the root view, a touch
 * outside the window, the back key, or a broadcast with the KEYBOARD_HIDDEN action. The receiver
 * is registered in onStart and unregistered in onStop, so a broadcast closes the screen only while
 * it is started. Every close path goes through finish, which turns off the exit animation.
 */
package com.vellaria.simplekeyboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.vellaria.ad.view.NativeView;

public class PreviewKeyboardActivity extends Activity
{

    public static final String TAG = "PreviewKeyboardActivity";
    private View  rootView;
    private NativeView nativeView;
    private KeyboardHiddenReceiver closeReceiver;
    /**
     * Integer.MIN_VALUE means no layout pass has run yet. The first pass replaces it with the real
     * bottom edge.
     */
    private int initialBottom = Integer.MIN_VALUE;
    /**
     * Set once the visible bottom drops below initialBottom and never cleared, so a later return
     * to initialBottom finishes the activity.
     */
    private boolean keyboardShrunk = false;

    private int toggleAction = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.foto_preview_keyboard_layout);

        Intent intent = getIntent();

        if (intent != null) {
            // The value is 0 when the extra is absent.
            toggleAction = intent.getIntExtra("toggle_action",0);
        }

        closeReceiver = new KeyboardHiddenReceiver();

        rootView = findViewById(R.id.foto_preview_keyboard_rootview);
        nativeView= findViewById(R.id.native_view);

        // Runs on every global layout pass of the view tree, so onLayoutChanged sees each resize
        // of the window.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> onLayoutChanged());

        rootView.setOnClickListener(v -> onRootClicked(v));

    }

    // Closes the preview once the visible area has shrunk and then returned to its first height.
    private void onLayoutChanged() {

        Rect visibleFrame = new Rect();
        rootView.getGlobalVisibleRect(visibleFrame);
        // Example: the first pass stores 1920. A pass at 1200 sets keyboardShrunk, and a later
        // pass back at 1920 finishes. A bottom above 1920 matches no branch and is ignored.
        if (initialBottom == Integer.MIN_VALUE){
            initialBottom = visibleFrame.bottom;
        } else if (visibleFrame.bottom < initialBottom) {
            keyboardShrunk = true;
        }else if ((visibleFrame.bottom == initialBottom) && keyboardShrunk) {
            finish();
        }
    }

    private void onRootClicked(View view) {
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // ACTION_OUTSIDE is delivered only when the window watches outside touches. Returning true
        // marks the event as handled.
        if (event.getAction()==MotionEvent.ACTION_OUTSIDE){
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private class KeyboardHiddenReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null){
                Log.i(TAG,"ClosePreviewKeyboardReciver");
                String action = intent.getAction();
                if (TextUtils.equals(action,"com.vellaria.simplekeyboard.KEYBOARD_HIDDEN")){
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // With the field null, the guard in onStop skips unregistering.
        closeReceiver = null;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vellaria.simplekeyboard.KEYBOARD_HIDDEN");
        // Paired with unregisterReceiver in onStop, so each registration lasts from one start to
        // the next stop.
        registerReceiver(closeReceiver,intentFilter);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch prints the trace instead of letting it propagate.
        try {
            if (this.closeReceiver!=null) {
                this.unregisterReceiver(this.closeReceiver);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onBackPressed()
    {
        try
        {
            Log.i(TAG, "onBackPressed");
            finish();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        // Zero for both animations removes the close transition. The call must come right after
        // finish for the override to take effect.
        overridePendingTransition(0, 0);
    }

}
