/*
 * Holds one dictionary entry as parsed from dict_urls.json: its checksum, language, download URL,
 * version and name, all as strings with getters and setters. DictManager keys these entries by
 * language, and ResourceDownloader uses the URL, language and MD5 to fetch, name and verify the
 * file.
 */
package com.vellaria.simplekeyboard.d;

public class DictInfo {
    /**
     * Compared, ignoring case, with the MD5 of the downloaded file.
     */
    private String md5;
    private String language;
    private String downloadUrl;
    private String version;
    private String dictName;

    public DictInfo(String md5, String language, String downloadUrl, String version, String dictName) {
        this.md5 = md5;
        this.language = language;
        this.downloadUrl = downloadUrl;
        this.version = version;
        this.dictName = dictName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }
}
