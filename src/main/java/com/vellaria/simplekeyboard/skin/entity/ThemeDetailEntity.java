/*
 * Carries the detail fields of one theme as a plain data holder. Each setter only stores its value
 * and each getter returns it, with no validation or change tracking. Unlike TemplateSkinEntity,
 * the key background handler type is kept as an int. The static color options and selection fields
 * belong to this class alone and share no state with the same-named fields in TemplateSkinEntity.
 */
package com.vellaria.simplekeyboard.skin.entity;

import com.vellaria.simplekeyboard.R;

import java.util.ArrayList;

public class ThemeDetailEntity {
    private String themeId;
    private String themeType;
    private String themeName;
    private String themeExplain;
    private String themeHeadPhoto;
    private String themeFontColor;
    private int themeFontSize;
    private int themeFontStyle;
    private int themeKeyBgType;
    private int blurLevel;
    private String themeBackgroundType;
    /**
     * Stored as an int here, so no parsing happens when it is set.
     */
    private int keyBgHandlerType;
    private String keyBgUrl;
    private String themeTypeThree;
    private String themeTypeFour;
    /**
     * Each inner list holds strings; getPreviewPhotos returns this same nested list.
     */
    private ArrayList<ArrayList<String>> previewPhotos;

    public int getBlurLevel() {
        return blurLevel;
    }

    /**
     * Any int is accepted; no range is enforced.
     */
    public void setBlurLevel(int blurLevel) {
        this.blurLevel = blurLevel;
    }

    /**
     * Stores the caller's list itself, so later changes to that list are seen through
     * getPreviewPhotos.
     */
    public  void setPreviewPhotos( ArrayList<ArrayList<String>> previewPhotos) {
        this.previewPhotos = previewPhotos;
    }

    public void setThemeTypeThree(String themeTypeThree) {
        this.themeTypeThree = themeTypeThree;
    }

    public String getThemeTypeThree() {
        return themeTypeThree;
    }



    public void setKeyBgUrl(String keyBgUrl) {
        this.keyBgUrl = keyBgUrl;
    }

    public void setKeyBgHandlerType(int keyBgHandlerType) {
        this.keyBgHandlerType = keyBgHandlerType;
    }

    public  String getKeyBgUrl() {
        return keyBgUrl;
    }

    public  void setThemeTypeFour(String themeTypeFour) {
        this.themeTypeFour = themeTypeFour;
    }

    public  void setThemeFontSize(int themeFontSize) {
        this.themeFontSize = themeFontSize;
    }

    public  int getKeyBgHandlerType() {
        return keyBgHandlerType;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public  void setThemeFontStyle(int themeFontStyle) {
        this.themeFontStyle = themeFontStyle;
    }

    public  String getThemeTypeFour() {
        return themeTypeFour;
    }



    public  void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public  void setThemeKeyBgType(int themeKeyBgType) {
        this.themeKeyBgType = themeKeyBgType;
    }

    public String getThemeId() {
        return themeId;
    }



    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public  String getThemeType() {
        return themeType;
    }

    public  void setThemeHeadPhoto(String themeHeadPhoto) {
        this.themeHeadPhoto = themeHeadPhoto;
    }

    public  String getThemeName() {
        return themeName;
    }

    public void setThemeExplain(String themeExplain) {
        this.themeExplain = themeExplain;
    }

    public  String getThemeHeadPhoto() {
        return themeHeadPhoto;
    }

    public void setThemeFontColor(String themeFontColor) {
        this.themeFontColor = themeFontColor;
    }

    public  ArrayList<ArrayList<String>> getPreviewPhotos() {
        return previewPhotos;
    }

    public void setThemeBackgroundType(String themeBackgrondType) {
        this.themeBackgroundType = themeBackgrondType;
    }

    public  String getThemeExplain() {
        return themeExplain;
    }

    public  String getThemeFontColor() {
        return themeFontColor;
    }

    public  int getThemeFontSize() {
        return themeFontSize;
    }

    public  int getThemeFontStyle() {
        return themeFontStyle;
    }

    public  int getThemeKeyBgType() {
        return themeKeyBgType;
    }

    public String getThemeBackgroundType() {
        return themeBackgroundType;
    }

    @Override
    public String toString() {
        // Numeric fields are wrapped in quotes like strings. Blur level, key background handler
        // type, key background URL and the two extra type strings are left out.
        return "ThemeDetailEntity{" +
                "themeId='" + themeId + '\'' +
                ", themeType='" + themeType + '\'' +
                ", themeName='" + themeName + '\'' +
                ", themeExplain='" + themeExplain + '\'' +
                ", themeHeadPhoto='" + themeHeadPhoto + '\'' +
                ", themeFontColor='" + themeFontColor + '\'' +
                ", themeFontSize='" + themeFontSize + '\'' +
                ", themeFontStyle='" + themeFontStyle + '\'' +
                ", themeKeyBgType='" + themeKeyBgType + '\'' +
                ", themeBackgrondType='" + themeBackgroundType + '\'' +
                ", previewPhoto=" + previewPhotos +
                '}';
    }

    /**
     * Color resource ids in the same order as TemplateSkinEntity.colorOptions, held in a separate
     * array.
     */
    public static final int[] colorOptions = {
            R.color.skin_white,
            R.color.skin_black,
            R.color.skin_red,
            R.color.skin_orange,
            R.color.skin_yellow,
            R.color.skin_green,
            R.color.skin_blue,
            R.color.skin_gray
    };

    /**
     * They start at -1 and an empty string. Being static, they are shared by every instance and
     * are written directly, since no accessors are declared here.
     */
    public static int selectedColorIndex = -1;
    public static int selectedFontIndex = -1;
    public static String selectedThemeId = "";


}
