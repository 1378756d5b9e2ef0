package com.vellaria.simplekeyboard.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.vellaria.ad.util.AdUtils;
import com.vellaria.simplekeyboard.App;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DisplayUtils {

    /**
     * The text of an asset file, or "" when it can't be read.
     */
    public static String readJson(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getScreenWidth(Context context) {
        return (int) AdUtils.getScreenWidth(context);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) AdUtils.dpToPx(context.getResources(), dp);
    }

    /**
     * The picture at a file path, or null when there is none.
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the bitmap as files/diy_theme/<themeId>/<name>.png and returns that file's path.
     */
    public static String saveThemeBitmap(Context context, Bitmap bitmap, int themeId, String name) throws IOException {
        File dir = new File(context.getFilesDir(), "diy_theme/" + themeId);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot write " + file);
            }
        }
        return file.getAbsolutePath();
    }

    /** This app's entry in the system's input method list, or null when it has none. */
    public static InputMethodInfo findImeInfo(Context context, InputMethodManager imm) {
        for (InputMethodInfo info : imm.getInputMethodList()) {
            if (context.getPackageName().equals(info.getPackageName())) {
                return info;
            }
        }
        return null;
    }

    /** Sends an analytics event (an Answers custom event, once Fabric is started). */
    public static void logEvent(String event) {
        if (Fabric.isInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent(event));
        }
    }

    /** Copies a file, making the target's folder first (the panels' share folders). */
    public static void copyFile(File src, File dst) throws IOException {
        File dir = dst.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs() || !ThemeFileHelper.copyFileChannel(src, dst)) {
            throw new IOException("cannot copy " + src + " to " + dst);
        }
    }

    /** True when the app was installed at its current version rather than updated to it. */
    public static boolean isNewUser() {
        try {
            Context context = App.getInstance();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The folder that dictionaries are extracted and downloaded into, and that the keyboard reads.
     */
    public static String getDictionaryDir() {
        return new File(App.getInstance().getFilesDir(), AppConstants.DATA_DIR_NAME).getAbsolutePath();
    }

    public static void renameFile(String dir, String oldName, String newName) {
        new File(dir, oldName).renameTo(new File(dir, newName));
    }
}
