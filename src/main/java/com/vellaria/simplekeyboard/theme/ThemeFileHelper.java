/*
 * Static helpers that move theme data between bundled assets, downloaded files, JSON text and
 * images, rooting almost every path at the application's private files directory that
 * getFilesRootPath returns. JSON parsers turn theme and group descriptions into entity objects.
 * parseThemeGroups joins remote group data to the locally held custom themes by id, and
 * buildThemeGroupList regroups that result by install state. Image helpers store backgrounds as
 * JPEG under names built from fixed prefixes and read them back, so a save and its matching has,
 * delete or load call must build the same name. Other helpers copy assets and files, unpack zips,
 * hash files and open store pages, and most of them catch their own exceptions, print them and
 * return null, zero, false or an empty value instead of throwing.
 */
package com.vellaria.simplekeyboard.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.vellaria.simplekeyboard.App;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.model.ThemeItem;
import com.vellaria.simplekeyboard.skin.entity.TemplateSkinEntity;
import com.vellaria.simplekeyboard.skin.entity.ThemeDetailEntity;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;
import com.vellaria.simplekeyboard.utils.AppConstants;
import com.vellaria.simplekeyboard.utils.BytesToString;
import com.vellaria.simplekeyboard.utils.DisplayUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: every member is static, and the only class-wide value is the log tag.
 */
public class ThemeFileHelper {
    public static final String TAG = "ThemeFileHelper";

    // 打开浏览器
    public static void openWebUrl(Context context, String url) {
        // Only a string that the platform web URL pattern fully matches is launched; anything else
        // returns silently. The intent is bound to the Play Store app package, so the link opens
        // only if that app can handle it, and a failed start is logged with no fallback to another
        // app.
        if (Patterns.WEB_URL.matcher(url).matches()) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the start succeed from a non-Activity context such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "cannot open brower download application");
            }
        }
    }

    /**
     * Extracts every entry of zipFile under targetDirectory, creating directories as needed and
     * overwriting files of the same name. Any failure stops the extraction, is printed, and leaves
     * the entries written so far in place; the caller gets no result to tell success from failure.
     */
    public static void unzip(File zipFile, File targetDirectory) {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(
                    new BufferedInputStream(new FileInputStream(zipFile)));

            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            // Canonical paths resolve ".." segments and links, so comparing them shows where each
            // entry would really land.
            String targetPath = targetDirectory.getCanonicalPath();
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetDirectory, ze.getName());
                String filePath = file.getCanonicalPath();
                // Example: with target /data/t, an entry named "../x" resolves to /data/x, which
                // neither equals /data/t nor starts with "/data/t/", so the whole extraction
                // aborts. The separator in the prefix keeps a sibling such as /data/t2 from
                // passing as inside.
                if (!filePath.equals(targetPath)
                        && !filePath.startsWith(targetPath + File.separator)) {
                    throw new IOException("Entry is outside of the target directory: " +
                            ze.getName());
                }
                // A directory entry needs itself created and a file entry needs its parent,
                // because an archive need not list directory entries before the files inside them.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                }
                if (ze.isDirectory()) continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    // read on a ZipInputStream returns -1 at the end of the current entry, not of
                    // the archive, so this loop copies exactly one entry into its file.
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    // Closing in the inner finally releases each output file even when a read or
                    // write fails, before the exception leaves the loop.
                    fout.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hashes the file at path in 1024-byte chunks and returns the MD5 as 32 lowercase hex
     * characters; any failure, including a missing file or a missing algorithm, prints and returns
     * null.
     */
    public static String fileMd5(String path) {
        byte[] buffer = new byte[1024];
        String value = null;
        MessageDigest digest = null;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            digest = MessageDigest.getInstance("MD5");
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            value = toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Turns bytes into lowercase hex, two characters per byte, so a 16-byte digest becomes 32
     * characters.
     */
    public static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xff makes the byte unsigned first: -1 becomes 255 and gives "ff"
            // instead of the sign-extended "ffffffff".
            String str = Integer.toHexString(digest[i] & 0xff);
            // Single-digit values get a leading zero, so 0x0a gives "0a" and every byte keeps
            // exactly two characters.
            if (str.length() == 1) {
                sb.append('0');
            }
            sb.append(str);
        }
        return sb.toString();
    }

    // 解析模版皮肤配置文件
    public static TemplateSkinEntity parseTemplateSkin(String data) {
        // Each key below is copied only when present, so absent keys keep whatever the entity's
        // constructor set. A null input returns that untouched entity, and a JSON error stops the
        // copying at the failing key, returning the entity filled up to that point.
        TemplateSkinEntity entity = new TemplateSkinEntity();
        if (null == data) {
            return entity;
        }
        try {
            // Every field lives under a top-level "theme" object; text without that key yields the
            // untouched entity.
            JSONObject jReoot = new JSONObject(data);
            if (jReoot.has("theme")) {
                JSONObject jsonTheme = jReoot.getJSONObject("theme");
                if (jsonTheme.has("themeID")) {
                    String themeID = jsonTheme.getString("themeID");
                    entity.setThemeId(themeID);
                }
                if (jsonTheme.has("type")) {
                    String themeType = jsonTheme.getString("type");
                    entity.setThemeType(themeType);
                }
                if (jsonTheme.has("themeName")) {
                    String themeName = jsonTheme.getString("themeName");
                    entity.setThemeName(themeName);
                }
                if (jsonTheme.has("themeFontColor")) {
                    String themeFontColor = jsonTheme.getString("themeFontColor");
                    entity.setThemeFontColor(themeFontColor);
                }
                if (jsonTheme.has("themeFontSize")) {
                    // getInt accepts numbers and numeric strings such as "14"; any other value
                    // throws JSONException and ends parsing here.
                    int themeFontSize = jsonTheme.getInt("themeFontSize");
                    entity.setThemeFontSize(themeFontSize);
                }
                if (jsonTheme.has("themeFontStyle")) {
                    int themeFontStyle = jsonTheme.getInt("themeFontStyle");
                    entity.setThemeFontStyle(themeFontStyle);
                }

                if (jsonTheme.has("themeKeyBgType")) {
                    int themeKeyBgType = jsonTheme.getInt("themeKeyBgType");
                    entity.setThemeKeyBgType(themeKeyBgType);
                }

                if (jsonTheme.has("themeBackgroundType")) {
                    String themeBackgroundType = jsonTheme.getString("themeBackgroundType");
                    entity.setThemeBackgroundType(themeBackgroundType);
                }

                // Key lookups are case-sensitive, so these capitalised keys must appear exactly as
                // "TypeThree", "TypeFour" and "TypeFive".
                if (jsonTheme.has("TypeThree")) {
                    String resourceType = jsonTheme.getString("TypeThree");
                    entity.setThemeTypeThree(resourceType);
                }

                if (jsonTheme.has("TypeFour")) {
                    String resourceType = jsonTheme.getString("TypeFour");
                    entity.setThemeTypeFour(resourceType);
                }

                if (jsonTheme.has("TypeFive")) {
                    String resourceType = jsonTheme.getString("TypeFive");
                    entity.setThemeTypeFive(resourceType);
                }

                if (jsonTheme.has("themeExplain")) {
                    String themeExplain = jsonTheme.getString("themeExplain");
                    entity.setThemeExplain(themeExplain);
                }

                if (jsonTheme.has("themeResources")) {
                    String resourceType = jsonTheme.getString("themeResources");
                    entity.setThemeResources(resourceType);
                }

                if (jsonTheme.has("previewHeadPhoto")) {
                    String resourceType = jsonTheme.getString("previewHeadPhoto");
                    entity.setThemeHeadPhoto(resourceType);
                }

                if (jsonTheme.has("themeKeyBgUrl")) {
                    String resourceType = jsonTheme.getString("themeKeyBgUrl");
                    entity.setThemeKeyBgUrl(resourceType);
                }

                if (jsonTheme.has("blurLevel")) {
                    int resourceType = jsonTheme.getInt("blurLevel");
                    entity.setBlurLevel(resourceType);
                }

                if (jsonTheme.has("themeKeyBgHandlerType")) {
                    String resourceType = jsonTheme.getString("themeKeyBgHandlerType");
                    entity.setThemeKeyBgHandlerType(resourceType);
                }

                // 解析 previewPhoto
                if (jsonTheme.has("previewPhoto")) {
                    // previewPhoto is an array of arrays of URL strings; each inner array becomes
                    // one list, so [["a","b"],["c"]] gives a list of two URLs and a list of one.
                    ArrayList<ArrayList<String>> skins = new ArrayList<>();
                    JSONArray jsonArray = jsonTheme.getJSONArray("previewPhoto");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ArrayList<String> item = new ArrayList<>();
                        JSONArray photoArray = jsonArray.getJSONArray(i);
                        for (int j = 0; j < photoArray.length(); j++) {
                            String photoUrl = photoArray.getString(j);
                            item.add(photoUrl);
                        }
                        skins.add(item);
                    }
                    entity.setPreviewPhotos(skins);
                }

                // 解析 skinBackground
                if (jsonTheme.has("skinBackground")) {
                    // Each skinBackground element must be an object with a "url" key; the URL is
                    // stored as the item's name, and an element lacking it throws and ends
                    // parsing.
                    ArrayList<ThemeItem> items = new ArrayList<>();
                    JSONArray jsonArray = jsonTheme.getJSONArray("skinBackground");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ThemeItem item = new ThemeItem();
                        JSONObject backgroundUrl = jsonArray.getJSONObject(i);
                        item.setName(backgroundUrl.getString("url"));
                        items.add(item);
                    }
                    entity.setBackgroundBeanList(items);
                }
            }
        } catch (JSONException e) {
            // Both catches only print, so callers cannot tell a complete entity from a partly
            // filled one.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    public static ThemeDetailEntity parseThemeDetail(String data) {
        // Same contract as parseTemplateSkin: absent keys stay untouched, null input returns a
        // fresh entity, and an error stops copying at the failing key.
        ThemeDetailEntity entity = new ThemeDetailEntity();
        if (null == data) {
            return entity;
        }
        try {
            JSONObject jReoot = new JSONObject(data);
            if (jReoot.has("theme")) {
                JSONObject jsonTheme = jReoot.getJSONObject("theme");
                if (jsonTheme.has("themeID")) {
                    String themeID = jsonTheme.getString("themeID");
                    entity.setThemeId(themeID);
                }
                if (jsonTheme.has("type")) {
                    String themeType = jsonTheme.getString("type");
                    entity.setThemeType(themeType);
                }
                if (jsonTheme.has("themeName")) {
                    String themeName = jsonTheme.getString("themeName");
                    entity.setThemeName(themeName);
                }
                if (jsonTheme.has("themeExplain")) {
                    String themeExplain = jsonTheme.getString("themeExplain");
                    entity.setThemeExplain(themeExplain);
                }
                if (jsonTheme.has("previewHeadPhoto")) {
                    String previewHeadPhoto = jsonTheme.getString("previewHeadPhoto");
                    entity.setThemeHeadPhoto(previewHeadPhoto);
                }
                if (jsonTheme.has("themeFontColor")) {
                    String themeFontColor = jsonTheme.getString("themeFontColor");
                    entity.setThemeFontColor(themeFontColor);
                }
                if (jsonTheme.has("themeFontSize")) {
                    int themeFontSize = jsonTheme.getInt("themeFontSize");
                    entity.setThemeFontSize(themeFontSize);
                }
                if (jsonTheme.has("themeFontStyle")) {
                    int themeFontStyle = jsonTheme.getInt("themeFontStyle");
                    entity.setThemeFontStyle(themeFontStyle);
                }
                if (jsonTheme.has("themeKeyBgType")) {
                    int themeKeyBgType = jsonTheme.getInt("themeKeyBgType");
                    entity.setThemeKeyBgType(themeKeyBgType);
                }
                // Here several JSON keys reach setters with other names: "themeKeyBgHandleType"
                // sets the blur level, "blurLevel" sets the key background handler type,
                // "themeResources" sets type four and "fontFileURL" sets type three. Keep this
                // mapping in mind when comparing fields with parseTemplateSkin's.
                if (jsonTheme.has("themeKeyBgHandleType")) {
                    int themeKeyBgHandleType = jsonTheme.getInt("themeKeyBgHandleType");
                    entity.setBlurLevel(themeKeyBgHandleType);
                }
                if (jsonTheme.has("themeBackgroundType")) {
                    String themeBackgroundType = jsonTheme.getString("themeBackgroundType");
                    entity.setThemeBackgroundType(themeBackgroundType);
                }
                if (jsonTheme.has("themeResources")) {
                    String resourceType = jsonTheme.getString("themeResources");
                    entity.setThemeTypeFour(resourceType);
                }
                if (jsonTheme.has("blurLevel")) {
                    int blurLevel = jsonTheme.getInt("blurLevel");
                    entity.setKeyBgHandlerType(blurLevel);
                }
                if (jsonTheme.has("fontFileURL")) {
                    String fontFileURL = jsonTheme.getString("fontFileURL");
                    entity.setThemeTypeThree(fontFileURL);
                }
                // 解析 previewPhoto
                if (jsonTheme.has("previewPhoto")) {
                    // Same nested-array layout as in parseTemplateSkin: one list of URLs per inner
                    // array.
                    ArrayList<ArrayList<String>> skins = new ArrayList<>();
                    JSONArray jsonArray = jsonTheme.getJSONArray("previewPhoto");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ArrayList<String> photos = new ArrayList<>();
                        JSONArray photoArray = jsonArray.getJSONArray(i);
                        for (int j = 0; j < photoArray.length(); j++) {
                            String photoUrl = photoArray.getString(j);
                            photos.add(photoUrl);
                        }
                        skins.add(photos);
                    }
                    entity.setPreviewPhotos(skins);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    public static String themePackFile(String packId, String configPath) {
        // Example: packId "12" and configPath "cfg/a.json" give "<files
        // root>/themepack_12/cfg/a.json"; the parts are joined as text with no path normalisation.
        return themePackDir(packId) + "/" + configPath;
    }

    public static String themePackDir(String packId) {
        return getFilesRootPath() + "/themepack_" + packId;
    }

    // 存放配置文件的路径
    public static String packConfigPath(String packId, String version) {
        // Example: packId "12" and version "3" give "<files root>/themepack_12/pack_config_3.xml",
        // so each version gets its own file beside the others.
        return themePackDir(packId) + "/pack_config_" + version + ".xml";
    }

    public static String getFilesRootPath() {
        // Concatenating with "" turns the File into its path string.
        return App.getInstance().getFilesDir() + "";
    }

    /**
     * Mirrors an asset path into the files root. list returns no children for a plain file, so
     * that case copies the file; a directory is created and each child is handled by the same
     * method, with its path joined by "/".
     */
    public static void copyAssetDir(String assetPath) {
        AssetManager assetManager = App.getInstance().getAssets();
        try {
            String[] files = assetManager.list(assetPath);
            if (files.length == 0) {
                copyAssetFile(assetPath);
            } else {
                String fullPath = getFilesRootPath() + "/" + assetPath;
                File dir = new File(fullPath);
                if (!dir.exists()) {
                    // mkdir makes a single level; the top-down recursion creates each directory
                    // before its children, but the first call's own parent directory must already
                    // exist.
                    dir.mkdir();
                }
                for (int i = 0; i < files.length; i++) {
                    copyAssetDir(assetPath + "/" + files[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one asset byte for byte to the same relative path under the files root, overwriting
     * any file there. The target's parent directory must already exist, which copyAssetDir ensures
     * within its own tree; failures only print.
     */
    public static void copyAssetFile(String assetPath) {
        AssetManager assetManager = App.getInstance().getAssets();
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = assetManager.open(assetPath);
            String fullPath = getFilesRootPath() + "/" + assetPath;
            out = new FileOutputStream(fullPath);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only MEDIA_MOUNTED counts as usable; a read-only mount, a removed card or any other state
     * gives false.
     */
    public static boolean isExternalStorageMounted() {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            mExternalStorageAvailable = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we
            // need to know is we can neither read nor write
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    }

    /**
     * Copies srcPath to dstPath, creating or truncating the destination. A missing source returns
     * before any stream opens, leaving the destination untouched; other failures print and may
     * leave a partial copy.
     */
    public static void copyFile(String srcPath, String dstPath) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File file = new File(srcPath);
            if (!file.exists()) {
                return;
            }
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dstPath);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Always returns null, whatever the arguments.
     */
    public static Bitmap findPackageResource(Context packageContext, String resourceName, String type) {
        return null;
    }

    /**
     * Scales image to exactly destWidth by destHeight when either target side is no larger than
     * the source side; when both target sides are larger, the input bitmap itself comes back.
     * Example: 200x100 to 100x300 gives factors 0.5 and 3.0 and a new 100x300 bitmap, while
     * 200x100 to 400x200 returns the input. The result may be the same object as image, so
     * recycling image afterwards can recycle the result too.
     */
    public static Bitmap scaleBitmap(Bitmap image, int destWidth, int destHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        float scaleX = destWidth / (float) width;
        float scaleY = destHeight / (float) height;
        Bitmap newBitmap = image;
        if (destWidth <= width || destHeight <= height) {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            // The true flag filters the resampled pixels for smoother edges.
            newBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
        }
        return newBitmap;
    }

    // 保存json - 默认内部存储空间，当内部存储空间无法打开时，保存到外部sdcard
    public static void saveJsonToInternal(String configName, String jsonData) {
        FileOutputStream out = null;
        try {
            // Writes jsonData in the platform default charset into the app-private file configName
            // + ".json", replacing earlier content.
            out = App.getInstance().openFileOutput(configName + ".json", App.MODE_PRIVATE);
            byte[] bytes = jsonData.getBytes(Charset.defaultCharset());
            out.write(bytes);
        } catch (FileNotFoundException e) {
            // Only a failure to open the private file triggers this fallback; a failure while
            // writing is printed without one. The fallback writes into a fixed external directory
            // that must already exist, and is skipped when storage is not mounted.
            if (isExternalStorageMounted()) {
                File file = new File("/mnt/sdcard/com.vellaria.simplekeyboard/files/share/custom", configName + ".json");
                try {
                    out = new FileOutputStream(file);
                    byte[] bytes = jsonData.getBytes(Charset.defaultCharset());
                    out.write(bytes);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ex) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the file's content with data encoded in the platform default charset; errors print
     * and can leave the file empty or partial.
     */
    public static void writeStringToFile(File file, String data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] writeBytes = data.getBytes(Charset.defaultCharset());
            out.write(writeBytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 获取json - 读取内部存储空间中的json文件，不存在时返回空字符串
    public static String readInternalJson(String configName) {
        String readData = "";
        // Existence is checked under the files root, and the read goes through openFileInput with
        // the same name, which resolves to the same private directory. A read failure also returns
        // the empty string.
        File appJsonFile = new File(getFilesRootPath(), configName + ".json");
        if (!appJsonFile.exists()) {
            return readData;
        }
        FileInputStream in = null;
        try {
            in = App.getInstance().openFileInput(configName + ".json");
            // available on a local file gives the bytes left to read, so the buffer is sized to
            // the whole file.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            readData = BytesToString.decode(buffer, "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return readData;
    }

    // 读取Json文件内容
    public static String resolveJsonPath(Context context, String jsonName) {
        // Appends ".json" to the name and hands the reading to DisplayUtils.readJson, so
        // "ad_giftbox_icons" becomes "ad_giftbox_icons.json".
        return DisplayUtils.readJson(context, jsonName + ".json");
    }

    /**
     * The config that downloads wrote into the files root, else the bundled asset of that name.
     */
    public static String readConfig(Context context, String configName) {
        String data = readInternalJson(configName);
        // readInternalJson returns "" both for a missing file and for an empty one, and either
        // case falls through to the second source.
        if (TextUtils.isEmpty(data)) {
            data = resolveJsonPath(context, configName);
        }
        return data;
    }

    // 以RGB_565解码资源图片
    public static Bitmap decodeResourceRgb565(Context context, int id) {
        // RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888, so
        // transparent areas are not kept. The result is null when the resource does not decode as
        // an image.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        final InputStream is = context.getResources().openRawResource(
                id);
        return BitmapFactory.decodeStream(is, null, options);
    }

    /**
     * Returns null for a missing file, for content that does not decode, or when decoding runs out
     * of memory.
     */
    public static Bitmap decodeBitmapFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // OutOfMemoryError is an Error rather than an Exception, so it needs its own catch
            // below to turn into a null result.
            return BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // 内存不足时放弃解码
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static int getDrawableResId(Context context, String iconName) {
        try {
            Resources res = context.getResources();
            // Looks the name up among the drawables of this app's fixed package; 0 means no such
            // drawable.
            return res.getIdentifier(iconName, "drawable", "com.vellaria.simplekeyboard");
        } catch (Exception e) {
            return 0;
        }
    }

    public static void openPlayStore(Context context, String url) {
        // A matching URL is tried first in the Play Store app; if that start fails for any reason,
        // the same URL is retried without a package so any app able to view it can open it, and a
        // second failure only prints. A non-matching URL does nothing.
        if (Patterns.WEB_URL.matcher(url).matches()) {
            try{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.vending");
                context.startActivity(intent);
            }catch (Exception e){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Serialises each item to an object with keys themeName, themeId, parentId, picbackground,
     * picMenu, picPre and type, the same keys parseCustomThemes reads back. A getter that returns
     * null leaves its key out, since putting null removes a key, and an item whose put fails is
     * dropped instead of aborting the array.
     */
    public static String toJsonString(ArrayList<CustomThemeItem> items) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            CustomThemeItem item = items.get(i);
            JSONObject customJson = new JSONObject();
            try {
                customJson.put("themeName", item.getThemeName());
                customJson.put("themeId", item.getThemeId());
                customJson.put("parentId", item.getOriginThemeId());
                customJson.put("picbackground", item.getBackgroundPhotoPath());
                customJson.put("picMenu", item.getMenuPreviewPotoPath());
                customJson.put("picPre", item.getPreviewPhotoPath());
                customJson.put("type", item.getType());
                jsonArray.put(customJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }

    /**
     * Reads back what toJsonString writes: each element becomes one item, absent keys stay at the
     * item's defaults, and parentId, themeId and type must be integers or numeric strings. An
     * element whose values fail to parse is skipped while the others are kept.
     */
    public static List<CustomThemeItem> parseCustomThemes(JSONArray array) {
        List<CustomThemeItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = (JSONObject) array.get(i);
                CustomThemeItem item = new CustomThemeItem();
                if (jsonObject.has("picbackground")) {
                    item.setBackgroundPhotoPath(jsonObject.getString("picbackground"));
                }
                if (jsonObject.has("picPre")) {
                    item.setPreviewPhotoPath(jsonObject.getString("picPre"));
                }
                if (jsonObject.has("picMenu")) {
                    item.setMenuPreviewPotoPath(jsonObject.getString("picMenu"));
                }
                if (jsonObject.has("themeName")) {
                    item.setThemeName(jsonObject.getString("themeName"));
                }
                if (jsonObject.has("parentId")) {
                    item.setOriginThemeId(jsonObject.getInt("parentId"));
                }
                if (jsonObject.has("themeId")) {
                    item.setThemeId(jsonObject.getInt("themeId"));
                }
                if (jsonObject.has("type")) {
                    item.setType(jsonObject.getInt("type"));
                }
                items.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Builds a context for another installed package so its resources can be read; null for a null
     * name or a package that is not installed.
     */
    public static Context createPackageContext(String packageName) {
        if (null == packageName) {
            return null;
        }
        Context packageContext = null;
        try {
            packageContext = App.getInstance().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageContext;
    }

    /**
     * Loads skin.png from the files root at reduced resolution in two passes: first only its
     * bounds, then its pixels with a sample size derived from those bounds. Returns null when the
     * file is missing, is not an image or fails to decode.
     */
    public static Drawable loadSkinDrawable() {
        File file = new File(getFilesRootPath(), "skin.png");
        if (!file.exists()) {
            return null;
        }
        int[] bitmapSize = {-1, -1};
        Drawable drawable = null;
        FileInputStream fis = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels; for
            // content that is not an image they stay -1, and no drawable is made.
            options.inJustDecodeBounds = true;
            InputStream is = new FileInputStream(file);
            BitmapFactory.decodeStream(is, null, options);
            bitmapSize[0] = options.outWidth;
            bitmapSize[1] = options.outHeight;
            is.close();

            fis = new FileInputStream(file);
            if (bitmapSize[0] != -1 && bitmapSize[1] != -1) {
                Bitmap bitmap = null;
                int w = DisplayUtils.getScreenWidth(App.getInstance());

                options.inJustDecodeBounds = false;
                // The sample size is the longer side divided by the screen width with integer
                // division. Example: a 2160x3840 image on a 1080-wide screen gives 3840/1080 = 3,
                // which the decoder may round down to the power of two 2; an image whose longer
                // side is below the screen width gives 0, which decodes at full size like 1.
                options.inSampleSize = Math.max(bitmapSize[0], bitmapSize[1]) / w;
                options.inDither = false;
                // null lets the decoder choose the pixel format from the file itself.
                options.inPreferredConfig = null;
                options.inPurgeable = true;
                options.inInputShareable = true;

                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                drawable = new BitmapDrawable(App.getInstance().getResources(), bitmap);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    // 获取模板皮肤背景图
    public static Drawable loadTemplateDrawable(String fileNamePrefix, int themeId, Drawable skinBackground) {
        // Example: prefix "key_" and themeId 5 read "<files root>/5/key_5.png"; a missing file
        // returns null at once.
        File file = new File(getFilesRootPath() + "/" + themeId, fileNamePrefix + themeId + ".png");
        if (!file.exists()) {
            return null;
        }
        Drawable templeDrawable = null;
        // 最终绘制得到的背景图片
        Bitmap templeBitmap = null;
        // 皮肤模板背景 图片
        Bitmap skinBackgroundBitmap = null;
        int[] bitmapSize = {-1, -1};
        FileInputStream fis = null;
        try {
            // 得到皮肤模板的背景图片
            skinBackgroundBitmap = ((BitmapDrawable) skinBackground).getBitmap();
            templeBitmap = Bitmap.createBitmap(skinBackgroundBitmap.getWidth(), skinBackgroundBitmap.getHeight(), skinBackgroundBitmap.getConfig());
            Canvas canvas = new Canvas(templeBitmap);
            fis = new FileInputStream(file);
            Bitmap keyBackgroundBitmap = BitmapFactory.decodeStream(fis);
            // The source rect covers the whole file image and the destination the whole canvas, so
            // the image is stretched to the skin size regardless of aspect ratio. Example: a
            // 100x50 image on a 1080x720 canvas is scaled 10.8 times across and 14.4 times down.
            canvas.drawBitmap(keyBackgroundBitmap, new Rect(0, 0, keyBackgroundBitmap.getWidth(), keyBackgroundBitmap.getHeight()), new Rect(0, 0, templeBitmap.getWidth(), templeBitmap.getHeight()), new Paint());
            templeDrawable = new BitmapDrawable(App.getInstance().getResources(), templeBitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return templeDrawable;
    }

    public static ArrayList<GroupThemeItem> parseThemeGroups(String data) {
        // Returns an empty list when data is null or the local theme list is null, so callers
        // never get null here.
        ArrayList<GroupThemeItem> themeGroups = new ArrayList<>();
        if (null == data) {
            return themeGroups;
        }
        LinkedList<CustomThemeItem> customThemes = ThemeDataManager.getInstance().getThemeItems();
        if (null == customThemes) {
            return themeGroups;
        }
        // Keys are theme ids as decimal text, so "12" in the JSON finds the local theme with id
        // 12; a later item with the same id replaces an earlier one.
        Map<String, CustomThemeItem> maps = new HashMap<>();
        for (int i = 0; i < customThemes.size(); i++) {
            CustomThemeItem item = customThemes.get(i);
            if (null != item) {
                maps.put(item.getThemeId() + "", item);
            }
        }

        try {
            JSONObject rootObject = new JSONObject(data);
            if (rootObject.has("data")) {
                JSONArray groups = rootObject.getJSONArray("data");
                for (int i = 0; i < groups.length(); i++) {
                    GroupThemeItem item = new GroupThemeItem();
                    JSONObject jsonItem = groups.getJSONObject(i);
                    if (jsonItem.has("labelName")) {
                        String labelName = jsonItem.getString("labelName");
                        item.setGroupName(labelName);
                    }

                    if (jsonItem.has("labelType")) {
                        String labelType = jsonItem.getString("labelType");
                        // Only "theme" and "ad" labels produce groups, kept in the JSON's order;
                        // an ad group carries just its name, and a group with no labelType or
                        // another label is dropped.
                        if ("theme".equals(labelType)) {
                            if (jsonItem.has("subThemes")) {
                                ArrayList<CustomThemeItem> themeItems = new ArrayList<>();
                                JSONArray themes = jsonItem.getJSONArray("subThemes");
                                for (int j = 0; j < themes.length(); j++) {
                                    JSONObject jsonTheme = themes.getJSONObject(j);
                                    // Sub themes without themeType are skipped.
                                    if (jsonTheme.has("themeType")) {
                                        String themeType = jsonTheme.getString("themeType");
                                        // Type "0" refers to a local theme: its id is looked up in
                                        // the map, and an id with no local theme is left out of
                                        // the group.
                                        if (String.valueOf(0).equals(themeType)) {
                                            String id = jsonTheme.getString("themeId");
                                            CustomThemeItem themeItem = maps.get(id);
                                            if (themeItem != null) themeItems.add(themeItem);
                                        } else if (String.valueOf(3).equals(themeType)) {
                                            CustomThemeItem themeItem = new CustomThemeItem();
                                            themeItem.setType(3);
                                            if (jsonTheme.has("themeId")) {
                                                themeItem.setThemeId(Integer.valueOf(jsonTheme.getString("themeId")));
                                            }
                                            if (jsonTheme.has("themeName")) {
                                                themeItem.setThemeName(jsonTheme.getString("themeName"));
                                            }
                                            if (jsonTheme.has("themePreview")) {
                                                themeItem.setPreviewPhotoPath(jsonTheme.getString("themePreview"));
                                                themeItem.setMenuPreviewPotoPath(jsonTheme.getString("themePreview"));
                                            }
                                            if (jsonTheme.has("themePackageName")) {
                                                themeItem.setThemePackageName(jsonTheme.getString("themePackageName"));
                                            }
                                            if (jsonTheme.has("themeApkAdress")) {
                                                themeItem.setDownloadUrl(jsonTheme.getString("themeApkAdress"));
                                            }
                                            themeItems.add(themeItem);
                                        } else if (String.valueOf(4).equals(themeType)) {
                                            CustomThemeItem themeItem = new CustomThemeItem();
                                            themeItem.setType(4);
                                            if (jsonTheme.has("themeName")) {
                                                themeItem.setThemeName(jsonTheme.getString("themeName"));
                                            }
                                            if (jsonTheme.has("themePreview")) {
                                                themeItem.setPreviewPhotoPath(jsonTheme.getString("themePreview"));
                                            }
                                            if (jsonTheme.has("themeDownloadUrl")) {
                                                themeItem.setDownloadUrl(jsonTheme.getString("themeDownloadUrl"));
                                            }
                                            themeItems.add(themeItem);
                                        } else {
                                            CustomThemeItem themeItem = new CustomThemeItem();
                                            if (jsonTheme.has("themeId")) {
                                                themeItem.setThemeId(Integer.valueOf(jsonTheme.getString("themeId")));
                                            }
                                            themeItem.setType(Integer.parseInt(themeType));
                                            if (jsonTheme.has("themeName")) {
                                                themeItem.setThemeName(jsonTheme.getString("themeName"));
                                            }
                                            if (jsonTheme.has("themePackageName")) {
                                                themeItem.setThemePackageName(jsonTheme.getString("themePackageName"));
                                            }
                                            if (jsonTheme.has("themeApkAdress")) {
                                                themeItem.setDownloadUrl(jsonTheme.getString("themeApkAdress"));
                                            }
                                            if (jsonTheme.has("themePreview")) {
                                                themeItem.setPreviewPhotoPath(jsonTheme.getString("themePreview"));
                                                themeItem.setMenuPreviewPotoPath(jsonTheme.getString("themePreview"));
                                            }
                                            themeItems.add(themeItem);
                                        }
                                    }
                                }
                                // A theme group without subThemes is still added, just with no
                                // item list set.
                                item.setCustomThemeItems(themeItems);
                            }
                            themeGroups.add(item);
                        } else if ("ad".equals(jsonItem.getString("labelType"))) {
                            themeGroups.add(item);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Either catch ends parsing; groups added before the failure are kept and returned.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return themeGroups;
    }

    /**
     * Regroups the parsed themes into at most two groups, the installed downloads first and the
     * preinstalled themes second. Returns null when parsing gives no groups, and an empty list
     * when groups exist but none of their themes qualify.
     */
    public static List<GroupThemeItem> buildThemeGroupList(Context context, String data) {
        ArrayList<GroupThemeItem> items = parseThemeGroups(data);
        if (null == items || items.size() == 0) {
            return null;
        }

        List<GroupThemeItem> groupItems = new ArrayList<>();

        GroupThemeItem downloadGroup = new GroupThemeItem();
        downloadGroup.setGroupName(context.getApplicationContext().getString(R.string.foto_group_name_down));
        List<CustomThemeItem> downList = new ArrayList<>();

        GroupThemeItem preinstalledGroup = new GroupThemeItem();
        preinstalledGroup.setGroupName(context.getApplicationContext().getString(R.string.foto_group_name_pre_intalled));
        List<CustomThemeItem> perInstall = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            GroupThemeItem groupThemeItem = items.get(i);
            ArrayList<CustomThemeItem> themeItems = groupThemeItem.getCustomThemeItems();
            // Ad groups and theme groups without items contribute nothing.
            if (null != themeItems && themeItems.size() > 0) {
                for (int j = 0; j < themeItems.size(); j++) {
                    CustomThemeItem item = themeItems.get(j);
                    int type = item.getType();
                    // Type 3 themes count only when their package is installed, type 0 themes go
                    // to the preinstalled group, and all other types are dropped. A theme listed
                    // in several source groups appears once per listing.
                    if (type == 3) {
                        if (isPackageInstalled(context, item.getThemePackageName())) {
                            downList.add(item);
                        }
                    } else if (type == 0) {
                        perInstall.add(item);
                    }
                }
            }
        }

        if (downList.size() > 0) {
            // The cast holds because each list was created as an ArrayList above.
            downloadGroup.setCustomThemeItems((ArrayList<CustomThemeItem>) downList);
            groupItems.add(downloadGroup);
        }
        if (perInstall.size() > 0) {
            preinstalledGroup.setCustomThemeItems((ArrayList<CustomThemeItem>) perInstall);
            groupItems.add(preinstalledGroup);
        }

        return groupItems;
    }

    // 从指定包中读取字符串资源
    public static String getStringFromPackage(Context packageContext, String resourceName) {
        // Returns null for null inputs, for a name with no string resource, or when the package's
        // resources cannot be loaded.
        if (null == packageContext || null == resourceName) {
            return null;
        }
        try {
            // The resources come through the package manager under the package context's own name,
            // so names resolve in that package rather than in this app.
            Resources res = packageContext.getPackageManager().getResourcesForApplication(packageContext.getPackageName());
            // getIdentifier gives 0 for an unknown name, so 0 marks "not found".
            int strId = res.getIdentifier(resourceName, "string", packageContext.getPackageName());
            if (strId != 0) {
                return res.getString(strId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 for null arguments, for an unknown name, or when the lookup fails; type is a
     * resource type such as "drawable" or "string".
     */
    public static int getResourceId(Context packageContext, String resourceName, String type) {
        if (null == packageContext || null == resourceName || null == type) {
            return 0;
        }
        try {
            Resources resources = packageContext.getPackageManager().getResourcesForApplication(packageContext.getPackageName());
            return resources.getIdentifier(resourceName, type, packageContext.getPackageName());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Always returns false.
     */
    public static boolean isFeatureEnabled() {
        return false;
    }

    // 跳转到指定的google play 页面
    public static void openAppInStore(Context context, String pkgName) {
        // Builds the store details URL with pkgName as the id parameter and tries the Play Store
        // app first, then any app that handles the URL. A failure of that second start is not
        // caught here and reaches the caller.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (Exception ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The value of the meta-data key in the application of the package that context belongs to.
     * Throws NameNotFoundException when the package or the key is missing.
     */
    public static String getThemeMetaData(Context context, String key) throws PackageManager.NameNotFoundException {
        Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        if (metaData == null || !metaData.containsKey(key)) {
            throw new PackageManager.NameNotFoundException(key);
        }
        // String.valueOf turns any stored type into text: an integer 42 gives "42" and a boolean
        // gives "true" or "false".
        return String.valueOf(metaData.get(key));
    }

    public static boolean isPackageInstalled(Context ctx, String pkgName) {
        // Returns false for a null context, a null or empty name, or a package that is not
        // installed; the lookup asks for no extra package data.
        if (ctx == null || TextUtils.isEmpty(pkgName)) return false;
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(pkgName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns a supported language code: the lowercased input when DICT_LANGUAGES lists it, else
     * the part before the first underscore when that is listed, else null. Example: "EN_US"
     * becomes "en_us"; if only "en" is listed, "en" is returned. data must not be null.
     */
    public static String normalizeLanguage(String data) {
        data = data.toLowerCase();
        for (int i = 0; i < AppConstants.DICT_LANGUAGES.length; i++) {
            if (AppConstants.DICT_LANGUAGES[i].equals(data)) {
                return data.toLowerCase();
            }
        }
        // Only the first underscore counts, so "zh_hant_tw" tries "zh".
        if (data.contains("_")) {
            String temp = data.substring(0, data.indexOf('_'));
            for (int i = 0; i < AppConstants.DICT_LANGUAGES.length; i++) {
                if (AppConstants.DICT_LANGUAGES[i].equals(temp)) {
                    return temp;
                }
            }
        }
        return null;
    }

    //获取礼盒图标
    public static ArrayList<String> getGiftboxIcons() {
        ArrayList<String> list = new ArrayList<>();
        // Reads ad_giftbox_icons.json through resolveJsonPath and expects a JSON array of URL
        // strings; text that is not a JSON array gives an empty list.
        final String json = resolveJsonPath(App.getInstance(), "ad_giftbox_icons");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                String url = (String) array.get(i);
                list.add(url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Decodes the image bytes and writes them as JPEG at quality 100 into the files root,
     * replacing any existing file. The default name is the one loadSkinBackupDrawable reads.
     * Bytes that are no image write nothing.
     */
    public static void saveSkinBackup(byte[] data, String fileName) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (null == bitmap) {
            return;
        }
        if (null == fileName) {
            // The default name ends in .png though the content is JPEG; BitmapFactory detects the
            // format from the bytes, so loadSkinBackupDrawable still decodes it.
            fileName = "skin_backup.png"; // 默认保存名称
        }
        File file = new File(getFilesRootPath(), fileName);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            // openFileOutput resolves the name in the same private directory as getFilesRootPath,
            // so fileName must be a plain name without separators, which openFileOutput rejects.
            fos = App.getInstance().openFileOutput(fileName, App.MODE_PRIVATE);
            bitmap.compress(format, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                    // The bitmap is recycled only when the output stream was opened and then
                    // closed; on the other paths it is left to the garbage collector.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads what saveSkinBackup writes under its default name; returns null when that file is
     * missing.
     */
    public static Drawable loadSkinBackupDrawable() {
        File file = new File(getFilesRootPath(), "skin_backup.png");
        Log.e(TAG, "getBackupDrawable: " + file.exists());
        if (!file.exists()) {
            return null;
        }
        BitmapDrawable drawable = null;
        FileInputStream fis = null;
        try {
            fis = App.getInstance().openFileInput("skin_backup.png");
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            // Undecodable content leaves bitmap null, and a drawable wrapping no bitmap is
            // returned rather than null.
            drawable = new BitmapDrawable(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    /**
     * Builds the file name "template_skin_bg_drawable_" + fileName + themeId + backgroundPrefix;
     * for example, ("bg_", 7, "_land") gives "template_skin_bg_drawable_bg_7_land". The has,
     * delete and load methods below must build the same name. The image is stored as JPEG at
     * quality 100, and the decoded bitmap is recycled afterwards. Bytes that are no image write
     * nothing.
     */
    public static void saveTemplateBackground(byte[] data, String fileName, int themeId, String backgroundPrefix) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (null == bitmap) {
            return;
        }
        // themeId is appended as decimal text, and the built name contains a separator only if the
        // given strings do, which openFileOutput would reject.
        fileName = "template_skin_bg_drawable_" + fileName + themeId + backgroundPrefix;
        File file = new File(getFilesRootPath(), fileName);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = App.getInstance().openFileOutput(fileName, App.MODE_PRIVATE);
            bitmap.compress(format, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True only when a file with the built name exists; its content is not checked.
     */
    public static boolean hasTemplateBackground(String fileName, int themeId, String backgroundPrefix) {
        fileName = "template_skin_bg_drawable_" + fileName + themeId + backgroundPrefix;
        File file = new File(getFilesRootPath(), fileName);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public static void deleteTemplateBackground(String fileName, int themeId, String backgroundPrefix) {
        // Must follow the name rule of saveTemplateBackground, so the same three arguments address
        // the same file; the result of delete is ignored.
        fileName = "template_skin_bg_drawable_" + fileName + themeId + backgroundPrefix;
        File file = new File(getFilesRootPath(), fileName);
        Log.e(TAG, "getBackupDrawable: " + file.exists());
        // 不存在这个文件不需要删除
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Returns null when no file has the built name; otherwise a drawable wrapping the decoded
     * bitmap, which is null for undecodable content, as in loadSkinBackupDrawable.
     */
    public static BitmapDrawable loadTemplateBackgroundDrawable(String fileName, int themeId, String backgroundPrefix) {
        fileName = "template_skin_bg_drawable_" + fileName + themeId + backgroundPrefix;
        File file = new File(getFilesRootPath(), fileName);
        Log.e(TAG, "getBackupDrawable: " + file.exists());
        if (!file.exists()) {
            return null;
        }
        BitmapDrawable drawable = null;
        FileInputStream fis = null;
        try {
            fis = App.getInstance().openFileInput(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            drawable = new BitmapDrawable(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    // 复制文件
    public static boolean copyFileChannel(File srcFile, File dstFile) {
        // Returns false when the source is missing or an IOException occurs, true otherwise. The
        // destination is deleted first, so after a failure it can be missing or partial.
        if (!srcFile.exists()) {
            return false;
        }
        if (dstFile.exists()) {
            dstFile.delete();
        }
        InputStream input = null;
        OutputStream output = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            input = new FileInputStream(srcFile);
            inputChannel = ((FileInputStream) input).getChannel();
            output = new FileOutputStream(dstFile);
            outputChannel = ((FileOutputStream) output).getChannel();
            // transferTo copies from position 0 up to the source size in a single call.
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // All four are closed whatever happened; closing a stream also closes its channel, and
            // closing an already closed channel has no further effect.
            closeQuietly(input);
            closeQuietly(inputChannel);
            closeQuietly(output);
            closeQuietly(outputChannel);
        }
        return true;
    }

    /**
     * Closes an input stream, file channel or output stream and prints any failure; null or any
     * other type matches no check and is left alone.
     */
    private static void closeQuietly(Object closeable) {
        try {
            if (closeable instanceof InputStream) {
                ((InputStream) closeable).close();
            }
            if (closeable instanceof FileChannel) {
                ((FileChannel) closeable).close();
            }
            if (closeable instanceof OutputStream) {
                ((OutputStream) closeable).close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
