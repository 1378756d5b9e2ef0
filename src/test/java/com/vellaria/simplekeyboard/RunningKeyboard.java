package com.vellaria.simplekeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.android.inputmethod.latin.LatinIME;
import com.vellaria.simplekeyboard.ui.ContentViewManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.HashMap;

/**
 * The keyboard service enabled, chosen and started for an editor as the system starts it: the
 * strip's buttons open the panels, whose text lands in the editor.
 */
public class RunningKeyboard {
    /** Does the system's part of a hide request: the system hides the window it asks about. */
    public static class HostedIme extends LatinIME {
        @Override
        public void requestHideSelf(int flags) {
            hideWindow();
        }
    }

    public LatinIME ime;
    public final EditText editor;

    /** @param locale the keyboard's language, as chosen before; null on a first start. */
    public RunningKeyboard(String locale) {
        ImeTestState.set(true, true);
        // A keyboard in use already has its language, so no dictionary is fetched at the start.
        if (locale != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("current_subtype_locale", locale).commit();
        }
        // A fresh process holds no panels built for an earlier keyboard, and no FileProvider
        // roots of an earlier test's folders.
        ContentViewManager.getInstance().clear();
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        editor = new EditText(activity) {
            @Override
            protected void onSelectionChanged(int start, int end) {
                super.onSelectionChanged(start, end);
                // The system tells the keyboard of each selection change, with the composing span.
                if (ime != null) ime.onUpdateSelection(-1, -1, start, end,
                        BaseInputConnection.getComposingSpanStart(getText()),
                        BaseInputConnection.getComposingSpanEnd(getText()));
            }
        };
        activity.setContentView(editor);
        // The editor's window and the editor have the focus, so key events from the panels reach it.
        controller.windowFocusChanged(true);
        editor.requestFocus();
        EditorInfo info = new EditorInfo();
        InputConnection ic = editor.onCreateInputConnection(info);
        info.packageName = "com.example.notes";
        ime = Robolectric.buildService(HostedIme.class).create().get();
        ReflectionHelpers.callInstanceMethod(ime, "doStartInput",
                ClassParameter.from(InputConnection.class, ic),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
        ime.showWindow(true);
        idle();
        View decor = ime.getWindow().getWindow().getDecorView();
        // The system makes the shown window visible.
        ReflectionHelpers.callInstanceMethod(decor.getViewRootImpl(), "dispatchAppVisibility",
                ClassParameter.from(boolean.class, true));
        idleFor(50);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for the given time: delayed posts and repeats come due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public <T extends View> T find(int id) {
        return ime.getWindow().getWindow().getDecorView().findViewById(id);
    }

    /** Taps a button of the candidate strip (they act on touch down) and lets what it opens build. */
    public void tapStrip(int button) {
        touch(find(button), MotionEvent.ACTION_DOWN);
        idleFor(100);
    }

    /** Taps a strip button that opens a panel; returns the panel. */
    public View openPanel(int stripButton) {
        tapStrip(stripButton);
        return ContentViewManager.getInstance().getCurrentView();
    }

    public static void touch(View view, int action) {
        touch(view, action, 1, 1);
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    public String text() {
        return editor.getText().toString();
    }

    public boolean keyboardShown() {
        return find(R.id.keyboard_view).isShown();
    }
}
