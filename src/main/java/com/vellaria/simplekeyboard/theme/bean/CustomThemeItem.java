/*
 * Holds one keyboard theme entry and passes it between components as a Parcelable. The entry
 * carries image paths, name, package, text color, two ids, a kind, a timestamp and a download URL.
 * writeToParcel and the Parcel constructor must keep the same field order, and CREATOR links the
 * two. Equality and hashing depend only on themeId and originThemeId, which both start at -1.
 */
package com.vellaria.simplekeyboard.theme.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomThemeItem implements Parcelable {


    /**
     * Writes eleven values, and this order is the parcel layout. It must match the reads in the
     * Parcel constructor, or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(previewPhotoPath);
        dest.writeString(menuPreviewPotoPath);
        dest.writeString(backgroundPhotoPath);
        dest.writeString(themeName);
        dest.writeString(themePackageName);
        dest.writeString(textColor);
        dest.writeInt(themeId);
        dest.writeInt(type);
        dest.writeString(timeStamp);
        dest.writeInt(originThemeId);
        dest.writeString(downloadUrl);

    }

    /**
     * CREATOR is the static field Android reads to rebuild items from a Parcel; both callbacks
     * delegate to the helper methods below.
     */
    public static final Creator<CustomThemeItem> CREATOR = new Creator<CustomThemeItem>() {
        @Override
        public CustomThemeItem createFromParcel(Parcel in) {
            return createItem(in);
        }

        @Override
        public CustomThemeItem[] newArray(int size) {
            return createItemArray(size);
        }

        public CustomThemeItem createItem(Parcel in) {
            return new CustomThemeItem(in);
        }

        public CustomThemeItem[] createItemArray(int size) {
            return new CustomThemeItem[size];
        }

    };

    /**
     * Reads strings and ints in exactly the order writeToParcel wrote them; a null string written
     * with writeString comes back as null.
     */
    protected CustomThemeItem(Parcel in) {
        previewPhotoPath = in.readString();
        menuPreviewPotoPath=in.readString();
        backgroundPhotoPath = in.readString();
        themeName = in.readString();
        themePackageName = in.readString();
        textColor = in.readString();
        themeId=in.readInt();
        type=in.readInt();
        timeStamp = in.readString();
        originThemeId=in.readInt();
        downloadUrl =in.readString();
    }

    /**
     * The no-arg form leaves all strings null, type at 0 and both ids at -1.
     */
    public CustomThemeItem(){}

    private String previewPhotoPath;
    private String menuPreviewPotoPath;
    private String backgroundPhotoPath;
    private String themeName;
    private String themePackageName;
    private String textColor;
    /**
     * Defaults to -1 unless a constructor, the parcel or the setter assigns it; equals and
     * hashCode both read it.
     */
    private int themeId=-1;
    private int type=0;
    private String timeStamp;
    private int originThemeId = -1;
    private String downloadUrl;

    /**
     * Plain int constants 0 to 7, passed as kind to the six-argument constructor; nothing here
     * checks that type stays within them.
     */
    public interface ThemeItemKind{
        int kindZero = 0;
        int kindOne = 1;
        int kindTwo = 2;
        int kindThree = 3;
        int kindFour = 4;
        int kindFive = 5;
        int kindSix = 6;
        int kindSeven = 7;
    }

    /**
     * Stores kind in type and leaves backgroundPhotoPath, themePackageName, textColor, timeStamp
     * and downloadUrl null.
     */
    public CustomThemeItem(String menuPreviewPotoPath, String previewPhotoPath, String themeName, int kind, int themeId, int originThemeId) {
        this.menuPreviewPotoPath = menuPreviewPotoPath;
        this.previewPhotoPath = previewPhotoPath;
        this.themeName = themeName;
        this.type = kind;
        this.themeId = themeId;
        this.originThemeId = originThemeId;
    }

    public int getOriginThemeId() {
        return originThemeId;
    }

    public void setOriginThemeId(int originThemeId) {
        this.originThemeId = originThemeId;
    }

    public String getPreviewPhotoPath() {
        return previewPhotoPath;
    }

    public void setPreviewPhotoPath(String previewPhotoPath) {
        this.previewPhotoPath = previewPhotoPath;
    }

    public String getMenuPreviewPotoPath() {
        return menuPreviewPotoPath;
    }

    public void setMenuPreviewPotoPath(String menuPreviewPotoPath) {
        this.menuPreviewPotoPath = menuPreviewPotoPath;
    }

    public String getBackgroundPhotoPath() {
        return backgroundPhotoPath;
    }

    public void setBackgroundPhotoPath(String backgroundPhotoPath) {
        this.backgroundPhotoPath = backgroundPhotoPath;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getThemePackageName() {
        return themePackageName;
    }

    public void setThemePackageName(String themePackageName) {
        this.themePackageName = themePackageName;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Two items are equal when themeId and originThemeId both match. Paths, names and type are
     * ignored, so sets and maps treat differently named items with the same ids as one entry.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj == null || obj.getClass() != getClass()) return false;

        CustomThemeItem other = (CustomThemeItem) obj;
        return (this.themeId == other.getThemeId() && (this.originThemeId == other.originThemeId));
    }

    @Override
    public int hashCode() {
        // Adds the two ids together: themeId 5 with originThemeId -1 gives 31*7 + 5 - 1 = 221. The
        // pair (4, 0) gets the same hash, which the equals contract allows, since it only requires
        // equal items to share a hash.
        int hash = 7;
        hash = 31 * hash + ( themeId) + originThemeId;
        return hash;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "CustomThemeItem{" +
                "previewPhotoPath='" + previewPhotoPath + '\'' +
                ", menuPreviewPotoPath='" + menuPreviewPotoPath + '\'' +
                ", backgroundPhotoPath='" + backgroundPhotoPath + '\'' +
                ", themeName='" + themeName + '\'' +
                ", themePackageName='" + themePackageName + '\'' +
                ", textColor='" + textColor + '\'' +
                ", themeId=" + themeId +
                ", type=" + type +
                ", timeStamp='" + timeStamp + '\'' +
                ", originThemeId=" + originThemeId +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
