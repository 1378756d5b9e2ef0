package com.vellaria.simplekeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.android.inputmethod.latin.LatinIME;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The README's start command (not part of the tests). It does the host's part under Robolectric:
 * the app is created and its launcher activity launched, as on a device where the keyboard is
 * installed but not yet enabled; then the keyboard is enabled and chosen, and the system starts it
 * for an editor. It leaves launcher.png, keyboard.png and start.log in target/start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    private final File out = new File("target/start");

    @Test
    public void start() throws IOException {
        out.mkdirs();
        try (PrintWriter log = new PrintWriter(new File(out, "start.log"), "UTF-8")) {
            Application app = RuntimeEnvironment.getApplication();
            ImeTestState.set(false, false);
            log.println("app: " + app.getClass().getSuperclass().getName() + ", App.getInstance() set: "
                    + (App.getInstance() == app));

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            idle();
            save(activity.getWindow().getDecorView(), "launcher.png");
            log.println("launcher: " + launcher.getName() + " shown, launcher.png");

            ImeTestState.set(true, true);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            EditText editor = new EditText(host);
            host.setContentView(editor);
            EditorInfo info = new EditorInfo();
            InputConnection connection = editor.onCreateInputConnection(info);
            info.packageName = "com.example.notes";
            LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
            ReflectionHelpers.callInstanceMethod(ime, "doStartInput",
                    ClassParameter.from(InputConnection.class, connection),
                    ClassParameter.from(EditorInfo.class, info),
                    ClassParameter.from(boolean.class, false));
            ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
                    ClassParameter.from(IBinder.class, new Binder()));
            ime.showWindow(true);
            idle();
            save(ime.getWindow().getWindow().getDecorView(), "keyboard.png");
            log.println("keyboard: " + ime.getClass().getName() + " input view shown for "
                    + info.packageName + ": " + ime.isInputViewShown() + ", keyboard.png");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save(View root, String name) throws IOException {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(new File(out, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
