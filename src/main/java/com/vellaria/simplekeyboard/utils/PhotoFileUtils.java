package com.vellaria.simplekeyboard.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utility for creating and managing photo files for camera and gallery operations.
 */
public final class PhotoFileUtils {

    private PhotoFileUtils() {
        // Prevent instantiation
    }

    /**
     * Returns a new photo file named by the current timestamp.
     *
     * @param context The application context
     * @return The photo file
     */
    public static File createPhotoFile(Context context) {
        String timeStampName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                .format(new Date());
        String photoDir = getFilesSubdir(context, "photo");
        return new File(photoDir, timeStampName);
    }

    /**
     * Converts a file to a file URI.
     *
     * @param context The application context
     * @param file The file to convert
     * @return The URI for the file
     */
    public static Uri fileToUri(Context context, File file) {
        return Uri.fromFile(file);
    }

    /**
     * Returns the URI of a new photo file in one step.
     *
     * @param context The application context
     * @return The URI for the photo file
     */
    public static Uri createPhotoUri(Context context) {
        File photoFile = createPhotoFile(context);
        return fileToUri(context, photoFile);
    }

    /**
     * Gets the cache subdirectory, creating it if necessary.
     *
     * @param context The application context
     * @param name The subdirectory name
     * @return The absolute path of the subdirectory
     */
    private static String getCacheSubdir(Context context, String name) {
        String cacheDir = context.getApplicationContext().getCacheDir().getAbsolutePath();
        String subdirPath = cacheDir + "/" + name;
        File file = new File(subdirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return subdirPath;
    }

    /**
     * Gets the files subdirectory, creating it if necessary.
     *
     * @param context The application context
     * @param name The subdirectory name
     * @return The absolute path of the subdirectory
     */
    private static String getFilesSubdir(Context context, String name) {
        String filesDir = context.getApplicationContext().getFilesDir().getAbsolutePath();
        String subdirPath = filesDir + "/" + name;
        File file = new File(subdirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return subdirPath;
    }

    /**
     * Returns a new photo file named with date format (yyyyMMdd_HHmmss).
     *
     * @param context The application context
     * @return The photo file
     */
    public static File createDatedPhotoFile(Context context) {
        String timeStampName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                .format(new Date());
        String photoDir = getFilesSubdir(context, "photo");
        return new File(photoDir, timeStampName);
    }

    /**
     * Returns a default photo Uri in the application's file storage.
     *
     * @param context The application context
     * @return The URI for a new photo file
     */
    public static Uri createDefaultPhotoUri(Context context) {
        File file = createDatedPhotoFile(context);
        return fileToUri(context, file);
    }

    /**
     * Converts a file path string to a URI.
     *
     * @param context The application context
     * @param filepath The file path to convert
     * @return The URI for the file
     */
    public static Uri toUriFromPath(Context context, String filepath) {
        File file = new File(filepath);
        return ensureParentAndGetUri(context, file);
    }

    /**
     * Ensures parent directory exists and returns URI for the file.
     *
     * @param context The application context
     * @param file The file to convert
     * @return The URI for the file
     */
    public static Uri ensureParentAndGetUri(Context context, File file) {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return fileToUri(context, file);
    }
}
