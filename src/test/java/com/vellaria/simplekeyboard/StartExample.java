package com.vellaria.simplekeyboard;


import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
            RunningKeyboard.idle();
            save(activity.getWindow().getDecorView(), "launcher.png");
            log.println("launcher: " + launcher.getName() + " shown, launcher.png");

            // No language chosen yet: the keyboard's first start picks one from the system's.
            RunningKeyboard keyboard = new RunningKeyboard(null);
            save(keyboard.ime.getWindow().getWindow().getDecorView(), "keyboard.png");
            log.println("keyboard: " + keyboard.ime.getClass().getSuperclass().getName()
                    + " input view shown for com.example.notes: " + keyboard.ime.isInputViewShown()
                    + ", keyboard.png");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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
