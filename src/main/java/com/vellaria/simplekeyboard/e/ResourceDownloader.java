/*
 * Downloads dictionary files and a theme resource archive to local storage and checks each against
 * an expected MD5 before reporting success. Dictionary downloads retry on a checksum mismatch,
 * counted in the instance's retryCount, while a transport failure is reported at once. The
 * resource download reports cancel on any failure.
 */
package com.vellaria.simplekeyboard.e;

import cz.msebera.android.httpclient.Header;

import com.vellaria.simplekeyboard.App;
import com.vellaria.simplekeyboard.d.DictInfo;
import com.vellaria.simplekeyboard.skin.SkinActionListener;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.utils.DisplayUtils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

public class ResourceDownloader {
    public static final String RESOURCE_FILE_NAME = "resource.zip";

    /**
     * Counts downloadDict calls on this instance, including recursive retries. It is never reset,
     * so each new download needs a new instance, and DictManager creates one per request.
     */
    private int retryCount = 0;

    public void downloadDict(final DictInfo dict, final DownloadListener listener) {

        // A fourth call gives up and reports the failure.
        retryCount++;
        if (retryCount > 3) {
            listener.onFailure(dict.getLanguage());
            return;
        }
        // The file is written to the dictionary directory as "main_<language>.dict", for example
        // "main_en.dict".
        AsyncHttp.get(dict.getDownloadUrl(), null, new FileAsyncHttpResponseHandler(new File(DisplayUtils.getDictionaryDir(), "main_" + dict.getLanguage() + ".dict")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                String md5 = ThemeFileHelper.fileMd5(file.getAbsolutePath());
                // The MD5 comparison ignores case. A mismatch deletes the file and starts another
                // attempt, which counts toward the limit of three.
                if (file == null || md5 == null || !md5.equalsIgnoreCase(dict.getMd5())) { //check md5, if different, redownload
                    if (file != null)
                        file.delete();
                    downloadDict(dict, listener);
                } else {
                    // The name is cut at its first dot, so "main_en.dict" is renamed to "main_en"
                    // in the same directory.
                    String filePath = file.getName();
                    String fileName = filePath.substring(0, filePath.indexOf("."));
                    DisplayUtils.renameFile((file.getParent()), filePath, fileName);
                    listener.onSuccess(dict.getLanguage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                if (file != null && file.exists())
                    file.delete();
                listener.onFailure(dict.getLanguage());
            }
        });
    }

    /**
     * Each download overwrites resource.zip in the app's files directory. A matching checksum
     * triggers onApplyRequested; anything else triggers onCancelRequested.
     */
    public void downloadResource(final String url, final String md5, final SkinActionListener listener, final int index) {

        AsyncHttp.get(url, null, new FileAsyncHttpResponseHandler(new File(App.getInstance().getFilesDir(), RESOURCE_FILE_NAME)) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                String md5Local = ThemeFileHelper.fileMd5(file.getAbsolutePath());
                // With index 0, nextIndex is 1, so a checksum mismatch cancels without a second
                // download.
                int nextIndex = index + 1;
                if (file == null || md5Local == null || !md5Local.equalsIgnoreCase(md5)) { //check md5, if different, redownload
                    if (nextIndex < 1) {
                        downloadResource(url, md5, listener, nextIndex);
                    } else {
                        listener.onCancelRequested();
                    }
                } else {
                    listener.onApplyRequested();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                listener.onCancelRequested();
            }
        });
    }
}
