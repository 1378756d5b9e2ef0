/*
 * Opens the system input-method picker when this activity first gains focus and shows a tips
 * overlay along the bottom of the screen while the picker is up. The pickerShown flag splits the
 * flow: the first focus gain opens the picker and the overlay, and the next focus gain, after the
 * picker closes, removes the overlay and finishes the activity. The overlay lives in overlayView
 * and is removed by removeOverlay, which onResume, onStop, the returning focus and a delayed task
 * all call.
 */
package com.vellaria.simplekeyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

public class ChooseKeyboardActivity extends Activity {


  private boolean pickerShown = false;

  private View overlayView;
  /**
   * Besides re-showing the overlay for any message it handles, this handler is the queue on which
   * showOverlay posts the delayed hideTask.
   */
  private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      showOverlay();
    }
  };
  private RemoveOverlayTask hideTask = new RemoveOverlayTask(this);
  private final class RemoveOverlayTask implements Runnable {
    final ChooseKeyboardActivity activity;

    private RemoveOverlayTask(ChooseKeyboardActivity act) {
      this.activity = act;
    }

    @Override public void run() {
      activity.removeOverlay();
    }
  }
  private void removeOverlay() {
    // The null check makes repeated calls harmless; a removeView failure, such as when addView had
    // thrown and the view was never attached, is ignored, and the field is cleared either way.
    if(overlayView == null) return;
    try { getWindowManager().removeView(overlayView); } catch(Throwable ignored) {}
    overlayView = null;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.choose_keyboard_activity);
  }

  @Override public void onWindowFocusChanged(boolean isFocused) {
    super.onWindowFocusChanged(isFocused);
    // Focus loss, such as when the picker dialog covers the activity, is ignored.
    if(!isFocused) return;

    // focus came back after the picker was shown
    if(pickerShown) {
      removeOverlay();
      finish();
      return;
    }


    showPicker();
  }
  private void showPicker() {
    // Set before opening the picker so that the focus regained when the dialog closes takes the
    // finish path instead of opening the picker again.
    pickerShown = true;

    InputMethodManager imeManager =
        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    imeManager.showInputMethodPicker();
    showOverlay();
  }
  private void showOverlay() {
    final WindowManager.LayoutParams p = new WindowManager.LayoutParams();

    // A toast-type, non-focusable window sits above the picker dialog without taking focus from
    // it; it spans the full width, wraps its content height and is anchored to the bottom edge.
    p.type = WindowManager.LayoutParams.TYPE_TOAST;
    p.format = PixelFormat.RGBA_8888;
    p.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    p.x = 0;
    p.y = 0;
    p.width = WindowManager.LayoutParams.MATCH_PARENT;
    p.height = WindowManager.LayoutParams.WRAP_CONTENT;
    p.gravity = Gravity.BOTTOM;

    final WindowManager manager = getWindowManager();
    final LayoutInflater inflater = LayoutInflater.from(this);
    overlayView = inflater.inflate(R.layout.setup_settings_tips, null);
    // Returning false leaves every touch unconsumed.
    overlayView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Do nothing
        return false;
      }
    });

    TextView switchText = overlayView.findViewById(R.id.switch_text);
    switchText.setText(getString(R.string.foto_subtype_keyboard));

    ImageView tipsImage = overlayView.findViewById(R.id.step2_tips_input_container);
    // The cast requires the layout's image drawable to be an animation list; the animation starts
    // before the view is attached.
    AnimationDrawable tipsAnimation = (AnimationDrawable) tipsImage.getDrawable();
    tipsAnimation.start();

    try {
      manager.addView(overlayView, p);
      // The overlay hides itself after 7000 ms through hideTask; if addView throws, no hide is
      // scheduled and the failure is ignored.
      handler.postDelayed(hideTask, 7000L);
    } catch(Throwable ignored) { }
  }

  @Override protected void onResume() {
    super.onResume();
    // Resuming clears any overlay still on screen.
    removeOverlay();
  }

  @Override protected void onStop() {
    // Clears the overlay whenever the activity stops, so it does not remain on screen after the
    // activity is no longer visible.
    removeOverlay();
    super.onStop();
  }
}
