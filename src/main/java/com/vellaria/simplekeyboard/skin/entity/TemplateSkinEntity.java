/*
 * Holds one template skin's settings and tracks whether they differ from the keyboard's applied
 * look. Several setters store the new value and then compare it with the matching static field of
 * KeyboardThemeHelper. The font-color setter raises keyboardColorChanged; the style, key
 * background, background, blur, handler-type and font-family setters raise commonChanged. A setter
 * never lowers a flag, so flags build up until resetChangeFlags or the plain flag setters clear
 * them. The color options and the selected indexes and id are static, so every instance shares
 * them.
 */
package com.vellaria.simplekeyboard.skin.entity;

import android.graphics.Color;
import android.text.TextUtils;

import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.model.ThemeItem;
import com.vellaria.simplekeyboard.utils.KeyboardThemeHelper;

import java.util.ArrayList;

public class TemplateSkinEntity {
    private String themeId;
    private String themeType;
    private String themeName;
    private String themeFontColor;
    private int themeFontSize;
    private int themeFontStyle;
    private String themeFontFamily;
    private int themeKeyBgType;
    private String themeBackgroundType;
    private int blurLevel;
    /**
     * Raised by the font style, key background type, background type, blur, key background handler
     * and font family setters when the value differs from KeyboardThemeHelper.
     */
    private boolean commonChanged;
    /**
     * Raised only through setThemeFontColor or setKeyboardColorChanged.
     */
    private boolean keyboardColorChanged;
    private boolean fontChanged;
    private String themeTypeThree;
    private String themeTypeFour;
    private String themeTypeFive;
    private String themeExplain;
    private String themeResources;
    private String themeHeadPhoto;
    private String skinBackgroundUrl;
    private String themeKeyBgUrl;
    /**
     * Kept as a string but compared as an int in its setter.
     */
    private String themeKeyBgHandlerType;
    private ArrayList<ArrayList<String>> previewPhotos;
    /**
     * Starts as an empty list, so the getter returns non-null until setBackgroundBeanList is given
     * null.
     */
    private ArrayList<ThemeItem> backgroundBeanList = new ArrayList<>();

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getThemeType() {
        return themeType;
    }

    public  void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public  String getThemeName() {
        return themeName;
    }

    public  void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public  String getThemeHeadPhoto() {
        return themeHeadPhoto;
    }

    public  void setThemeHeadPhoto(String themeHeadPhoto) {
        this.themeHeadPhoto = themeHeadPhoto;
    }

    public ArrayList<ArrayList<String>> getPreviewPhotos() {
        return previewPhotos;
    }

    public  void setPreviewPhotos(ArrayList<ArrayList<String>> previewPhotos) {
        this.previewPhotos = previewPhotos;
    }

    public  String getThemeFontColor() {
        return themeFontColor;
    }

    public void setThemeFontColor(String themeFontColor) {
        this.themeFontColor = themeFontColor;

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, and by
        // then the field is already assigned. For example, #FF0000 parses to 0xFFFF0000, and the
        // flag is raised only if keyColor holds some other value.
        if(KeyboardThemeHelper.keyColor != Color.parseColor(themeFontColor)) {
            keyboardColorChanged = true;
        }
    }

    public static int getSelectedColorIndex() {
        return selectedColorIndex;
    }

    public static void setSelectedColorIndex(int selectedColorIndex) {
        TemplateSkinEntity.selectedColorIndex = selectedColorIndex;
    }

    public static int getSelectedFontIndex() {
        return selectedFontIndex;
    }

    public static void setSelectedFontIndex(int selectedFontIndex) {
        TemplateSkinEntity.selectedFontIndex = selectedFontIndex;
    }



    public static String getSelectedThemeId() {
        return selectedThemeId;
    }

    /**
     * Replaces the single value shared by all code that uses this class.
     */
    public static void setSelectedThemeId(String selectedThemeId) {
        TemplateSkinEntity.selectedThemeId = selectedThemeId;
    }

    public  int getThemeFontSize() {
        return themeFontSize;
    }

    public  void setThemeFontSize(int themeFontSize) {
        this.themeFontSize = themeFontSize;
    }

    public int getThemeFontStyle() {
        return themeFontStyle;
    }

    public void setThemeFontStyle(int themeFontStyle) {
        this.themeFontStyle = themeFontStyle;

        // A matching value leaves commonChanged as it was and only a differing one raises it, so
        // an earlier change is not undone here.
        if(KeyboardThemeHelper.spaceStyle != themeFontStyle) {
            commonChanged = true;
        }
    }

    public  boolean isKeyboardColorChanged() {
        return keyboardColorChanged;
    }

    public void setKeyboardColorChanged(boolean keyboardColorChanged) {
        this.keyboardColorChanged = keyboardColorChanged;
    }

    public int getThemeKeyBgType() {
        return themeKeyBgType;
    }

    public void setThemeKeyBgType(int themeKeyBgType) {
        this.themeKeyBgType = themeKeyBgType;

        if(KeyboardThemeHelper.keyBgStyle != themeKeyBgType) {
            commonChanged = true;
        }
    }

    public String getThemeBackgroundType() {
        return themeBackgroundType;
    }

    public void setThemeBackgroundType(String themeBackgroundType) {
        this.themeBackgroundType = themeBackgroundType;

        // TextUtils.equals treats two nulls as equal, so a null type matches a null backgroundName
        // without raising the flag.
        if(!TextUtils.equals(KeyboardThemeHelper.backgroundName, themeBackgroundType)) {
            commonChanged = true;
        }
    }

    public int getBlurLevel() {
        return blurLevel;
    }

    public void setBlurLevel(int blurLevel) {
        this.blurLevel = blurLevel;

        // The blur level is compared with blurRadius directly, with no scaling.
        if(KeyboardThemeHelper.blurRadius != blurLevel){
            commonChanged = true;
        }
    }

    /**
     * Returns the shared array itself, so a write to one of its entries is seen by every caller.
     */
    public  static int[] getColorOptions() {
        return colorOptions;
    }

    public boolean isCommonChanged() {
        return commonChanged;
    }

    public void setCommonChanged(boolean commonChanged) {
        this.commonChanged = commonChanged;
    }

    public String getThemeTypeThree() {
        return themeTypeThree;
    }

    public void setThemeTypeThree(String themeTypeThree) {
        this.themeTypeThree = themeTypeThree;
    }

    public String getThemeTypeFour() {
        return themeTypeFour;
    }

    public void setThemeTypeFour(String themeTypeFour) {
        this.themeTypeFour = themeTypeFour;
    }

    public String getThemeTypeFive() {
        return themeTypeFive;
    }

    public void setThemeTypeFive(String themeTypeFive) {
        this.themeTypeFive = themeTypeFive;
    }

    public String getThemeResources() {
        return themeResources;
    }

    public void setThemeResources(String themeResources) {
        this.themeResources = themeResources;
    }

    public String getSkinBackgroundUrl() {
        return skinBackgroundUrl;
    }

    public void setSkinBackgroundUrl(String skinBackgroundUrl) {
        this.skinBackgroundUrl = skinBackgroundUrl;
    }

    @Override
    public String toString() {
        // The font family and the static selection fields are not part of this text.
        return "TemplateSkinEntity{" +
                "themeId='" + themeId + '\'' +
                ", themeType='" + themeType + '\'' +
                ", themeName='" + themeName + '\'' +
                ", themeFontColor='" + themeFontColor + '\'' +
                ", themeFontSize=" + themeFontSize +
                ", themeFontStyle=" + themeFontStyle +
                ", themeKeyBgType=" + themeKeyBgType +
                ", themeBackgroundType=" + themeBackgroundType +
                ", blurLevel=" + blurLevel +
                ", isCommonChange=" + commonChanged +
                ", isKeyboardColorChange=" + keyboardColorChanged +
                ", TypeThree='" + themeTypeThree + '\'' +
                ", TypeFour='" + themeTypeFour + '\'' +
                ", TypeFive='" + themeTypeFive + '\'' +
                ", themeExplain='" + themeExplain + '\'' +
                ", themeResources='" + themeResources + '\'' +
                ", themeHeadPhoto='" + themeHeadPhoto + '\'' +
                ", skinBackgroundUrl='" + skinBackgroundUrl + '\'' +
                ", themeKeyBgUrl='" + themeKeyBgUrl + '\'' +
                ", themeKeyBgHandlerType='" + themeKeyBgHandlerType + '\'' +
                ", previewPhoto=" + previewPhotos +
                ", backgroundBeanArrayList=" + backgroundBeanList +
                '}';
    }

    /**
     * Holds color resource ids, not color values, so they have to be resolved through a Context
     * before being drawn.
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
     * -1 lies outside every array index. These fields are static, so one value is shared by all
     * instances.
     */
    public static int selectedColorIndex = -1;
    public static int selectedFontIndex = -1;
    public static String selectedThemeId = "";

    public String getThemeExplain() {
        return themeExplain;
    }

    public void setThemeExplain(String themeExplain) {
        this.themeExplain = themeExplain;
    }

    public ArrayList<ThemeItem> getBackgroundBeanList() {
        return backgroundBeanList;
    }

    public void setBackgroundBeanList(ArrayList<ThemeItem> backgroundBeanList) {
        // Replaces the list reference, so the initial empty list is dropped.
        this.backgroundBeanList = backgroundBeanList;
    }

    public String getThemeKeyBgUrl() {
        return themeKeyBgUrl;
    }

    public void setThemeKeyBgUrl(String themeKeyBgUrl) {
        this.themeKeyBgUrl = themeKeyBgUrl;
    }

    public String getThemeKeyBgHandlerType() {
        return themeKeyBgHandlerType;
    }

    public void setThemeKeyBgHandlerType(String themeKeyBgHandlerType) {
        this.themeKeyBgHandlerType = themeKeyBgHandlerType;

        // Integer.parseInt throws NumberFormatException on null or non-numeric text, after the
        // field has already been stored. A value of "2" is compared as 2 with bgMode.
        if(KeyboardThemeHelper.bgMode != Integer.parseInt(themeKeyBgHandlerType)) {
            commonChanged = true;
        }
    }

    /**
     * Clears both flags together; the flag setters above can clear them one at a time.
     */
    public void resetChangeFlags() {
        commonChanged = false;
        keyboardColorChanged = false;
    }

    public String getThemeFontFamily() {
        return themeFontFamily;
    }

    public void setThemeFontFamily(String themeFontFamily) {
        this.themeFontFamily = themeFontFamily;

        // Compared with equals on fontPath, so a null argument differs from any non-null fontPath
        // and raises the flag.
        if(!KeyboardThemeHelper.fontPath.equals(themeFontFamily)) {
            commonChanged = true;
        }
    }
}
