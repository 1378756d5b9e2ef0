/*
 * Reports a dictionary download's outcome, identified by its language.
 */
package com.vellaria.simplekeyboard.e;

public interface DownloadListener {
    void onSuccess(String lang);
    void onFailure(String lang);
}
