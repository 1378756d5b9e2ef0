/*
 * Gets keyboard dictionaries onto the device and tracks their progress in the private preferences
 * file "foto_download_dicts" under three string sets: names already installed, names in progress,
 * and names waiting for a network. A bundled language is extracted from a .7z archive on a
 * background thread. Other names are looked up in the map that parseDictInfos builds from
 * dict_urls.json and handed to queueDownload. queueDownload either starts a ResourceDownloader
 * request or, when offline, parks the name in the waiting set, which downloadMissingDicts later
 * reads back. Each finished install adds to the installed set and sends the newdict broadcast.
 */
package com.vellaria.simplekeyboard.d;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.hu.andun7z.AndUn7z;
import com.vellaria.simplekeyboard.App;
import com.vellaria.simplekeyboard.e.DownloadListener;
import com.vellaria.simplekeyboard.e.ResourceDownloader;
import com.vellaria.simplekeyboard.utils.AppConstants;
import com.vellaria.simplekeyboard.utils.DisplayUtils;
import com.vellaria.simplekeyboard.utils.NetworkUtils;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Download dicts
 */
public class DictManager {
    private static final String TAG = "DictManager";

    /**
     * Returns early when the name is already installed or in progress, so a repeated call does not
     * start a second job while the first one is tracked.
     */
    public static void downloadDict(final Context context, final String dictName) {
        final SharedPreferences prefs = context.getSharedPreferences("foto_download_dicts", Context.MODE_PRIVATE);

        if (Arrays.asList(AppConstants.SUPPORTED_LANGUAGES).contains(dictName)) {
            Set<String> hadDict = prefs.getStringSet("foto_dicts_had_download_list", new HashSet<String>());
            if (hadDict.contains(dictName)) {
                return;
            }
            Set<String> downloadingDict = prefs.getStringSet("foto_dicts_downloading_list", new HashSet<String>());
            if (downloadingDict.contains(dictName)) {
                return;
            }

            // The set from getStringSet is copied before it is changed, because Android
            // preferences must not have their returned set instances modified.
            Set<String> downloadingDictTemp = new HashSet<>(prefs.getStringSet("foto_dicts_downloading_list", new HashSet<String>()));
            downloadingDictTemp.add(dictName);
            // The name is marked as in progress before the thread starts, so a call that arrives
            // during extraction returns at the check above.
            prefs.edit().putStringSet("foto_dicts_downloading_list", downloadingDictTemp).apply();
            // bundled dictionary: extract the .7z archive in the background
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A false result is turned into an IOException so that it takes the same
                        // cleanup path as a thrown failure.
                        if (!AndUn7z.extractFromAssets(context, "main_" + dictName + ".7z", DisplayUtils.getDictionaryDir()))
                            throw new IOException("extraction failed: " + dictName);
                        SharedPreferences.Editor editor = prefs.edit();
                        Set<String> dicts = new HashSet<>(prefs.getStringSet("foto_dicts_had_download_list", new HashSet<String>()));
                        dicts.add(dictName);
                        editor.putStringSet("foto_dicts_had_download_list", dicts).apply();

                        Intent intent = new Intent("com.vellaria.simplekeyboard.dictionarypack.aosp.newdict");
                        App.getInstance().sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        SharedPreferences.Editor editor = prefs.edit();
                        Set<String> set = new HashSet<>(prefs.getStringSet("foto_dicts_downloading_list", new HashSet<String>()));
                        if (set.contains(dictName))
                            set.remove(dictName);
                        editor.putStringSet("foto_dicts_downloading_list", set).apply();
                    } catch (LinkageError linkageError) {
                        SharedPreferences.Editor editor = prefs.edit();
                        Set<String> set = new HashSet<>(prefs.getStringSet("foto_dicts_downloading_list", new HashSet<String>()));
                        if (set.contains(dictName))
                            set.remove(dictName);
                        editor.putStringSet("foto_dicts_downloading_list", set).apply();
                    } catch (OutOfMemoryError outOfMemoryError) {
                        SharedPreferences.Editor editor = prefs.edit();
                        Set<String> set = new HashSet<>(prefs.getStringSet("foto_dicts_downloading_list", new HashSet<String>()));
                        if (set.contains(dictName))
                            set.remove(dictName);
                        editor.putStringSet("foto_dicts_downloading_list", set).apply();
                    }
                }
            }).start();
        }
        // The bundled-language branch does not return, so its name also reaches these checks. It
        // was just added to the in-progress set, so the call returns here unless its extraction
        // has already failed and removed it.
        Set<String> hadSet = prefs.getStringSet("foto_dicts_had_download_list", new HashSet<String>());
        if (hadSet.contains(dictName)) {
            return;
        }
        Set<String> downloadsSet = prefs.getStringSet("foto_dicts_downloading_list", new HashSet<String>());
        if (downloadsSet.contains(dictName)) {
            return;
        }
        // dictName must be a language key in dict_urls.json; queueDownload skips a missing key.
        HashMap<String, DictInfo> dicts = DictManager.parseDictInfos(context);
        queueDownload(context, prefs, dicts, dictName);
    }


    /**
     * Download all missing related dictionaries
     */
    public static void downloadMissingDicts(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("foto_download_dicts", Context.MODE_PRIVATE);

        HashMap<String, DictInfo> dicts = DictManager.parseDictInfos(context);
        ArrayList<String> shouldDicts = new ArrayList<>(AppConstants.pendingDictionaries);
        shouldDicts.addAll(prefs.getStringSet("foto_dicts_waiting_download_list", new HashSet<String>()));
        shouldDicts.removeAll(Arrays.asList(AppConstants.SUPPORTED_LANGUAGES));

        for (int k = 0; k < shouldDicts.size(); k++) {
            String dict = shouldDicts.get(k);
            // A regional name falls back to its language prefix when that prefix is a known key.
            // For example, "pt_BR" becomes "pt" if the map has "pt"; otherwise the full name must
            // itself be a key, or it is skipped.
            if (dict.contains("_") && dicts.containsKey(dict.substring(0, dict.indexOf("_"))))
                dict = dict.substring(0, dict.indexOf("_"));
            if (!dicts.containsKey(dict)) {
                continue;
            }
            // Both sets are re-read on every pass because queueDownload may have just added this
            // name. When online, two entries that reduce to the same key, such as "en_US" and
            // "en_GB", are queued only once.
            Set<String> hadSet = prefs.getStringSet("foto_dicts_had_download_list", new HashSet<String>());
            if (hadSet.contains(dict)) {
                continue;
            }
            Set<String> downloadsSet = prefs.getStringSet("foto_dicts_downloading_list", new HashSet<String>());
            if (downloadsSet.contains(dict)) {
                continue;
            }
            queueDownload(context, prefs, dicts, dict);
        }
    }

    /**
     * Does nothing for a name that has no entry in dicts. When online, the name is marked as in
     * progress before the request starts.
     */
    private static void queueDownload(final Context context, final SharedPreferences prefs, HashMap<String, DictInfo> dicts, final String dictName) {

        final DictInfo dict = dicts.get(dictName);
        if (dict == null) {
            return;
        }
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
        if (networkAvailable) {
            SharedPreferences.Editor editor = prefs.edit();
            Set<String> set = new HashSet<>(prefs.getStringSet("foto_dicts_downloading_list", new HashSet<String>()));
            set.add(dictName);
            editor.putStringSet("foto_dicts_downloading_list", set).apply();

            // The analytics event is logged only when Fabric has been initialized, so the download
            // still runs without it.
            if (Fabric.isInitialized()) {
                CustomEvent customEvent = new CustomEvent("Dictionarys");
                customEvent.putCustomAttribute("lang", Locale.getDefault().getDisplayLanguage());
                customEvent.putCustomAttribute("dict", dictName);
                Answers.getInstance().logCustom(customEvent);
            }

            new ResourceDownloader().downloadDict(dict, new DownloadListener() {
                @Override
                public void onSuccess(String lang) {
                    // Installed is recorded first, then the name is cleared from the waiting and
                    // in-progress sets, and only then is the newdict broadcast sent, so receivers
                    // see the final state.
                    SharedPreferences.Editor editor = prefs.edit();
                    Set<String> had = new HashSet<>(prefs.getStringSet("foto_dicts_had_download_list", new HashSet<String>()));
                    had.add(lang);
                    editor.putStringSet("foto_dicts_had_download_list", had).apply();

                    Set<String> wait = new HashSet<>(prefs.getStringSet("foto_dicts_waiting_download_list", new HashSet<String>()));
                    if (wait.contains(lang)) {
                        wait.remove(lang);
                        editor.putStringSet("foto_dicts_waiting_download_list", wait).apply();
                    }
                    Set<String> downloading = new HashSet<>(prefs.getStringSet("foto_dicts_downloading_list", new HashSet<String>()));
                    if (downloading.contains(lang)) {
                        downloading.remove(lang);
                        editor.putStringSet("foto_dicts_downloading_list", downloading).apply();
                    }
                    Intent intent = new Intent("com.vellaria.simplekeyboard.dictionarypack.aosp.newdict");
                    App.getInstance().sendBroadcast(intent);
                }

                @Override
                public void onFailure(String lang) {
                    // Failure clears the name from both the in-progress and waiting sets, so it is
                    // not kept waiting for a retry; a later call can queue it again.
                    SharedPreferences.Editor editor = prefs.edit();
                    Set<String> downloading = new HashSet<>(prefs.getStringSet("foto_dicts_downloading_list", new HashSet<String>()));
                    if (downloading.contains(lang)) {
                        downloading.remove(lang);
                    }
                    editor.putStringSet("foto_dicts_downloading_list", downloading).apply();

                    Set<String> wait = new HashSet<>(prefs.getStringSet("foto_dicts_waiting_download_list", new HashSet<String>()));
                    if (wait.contains(lang)) {
                        wait.remove(lang);
                    }
                    editor.putStringSet("foto_dicts_waiting_download_list", wait).apply();
                }
            });
        } else { //if network is not available, add to the waiting download list
            SharedPreferences.Editor editor = prefs.edit();
            Set<String> wait = new HashSet<>(prefs.getStringSet("foto_dicts_waiting_download_list", new HashSet<String>()));
            wait.add(dictName);
            editor.putStringSet("foto_dicts_waiting_download_list", wait).apply();
        }
    }

    /**
     * Builds a map keyed by each entry's language from the "data" array. A later entry with the
     * same language replaces an earlier one. All five fields are required: a missing one throws
     * JSONException, which ends the loop and returns the entries parsed so far, possibly none.
     */
    public static HashMap<String, DictInfo> parseDictInfos(Context context) {
        HashMap<String, DictInfo> dicts = new HashMap<>();
        String data = DisplayUtils.readJson(context, "dict_urls.json");
        try {
            JSONObject jsonObject = new JSONObject(data);

            JSONArray jArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = (JSONObject) jArray.get(i);
                String dictName = json.getString("dictName");
                String downloadurl = json.getString("downloadurl");
                String language = json.getString("language");
                String version = json.getString("version");
                String md5 = json.getString("md5");

                DictInfo dict = new DictInfo(md5, language, downloadurl, version, dictName);
                dicts.put(language, dict);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dicts;
    }
}
