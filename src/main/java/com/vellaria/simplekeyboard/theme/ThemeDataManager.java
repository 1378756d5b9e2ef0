/*
 * Keeps the in-memory list of selectable keyboard themes and the user-made (DIY) themes, and
 * stores the DIY ones as one JSON array in the THEME_DATA preferences. getThemeItems fills the
 * combined list lazily: built-in themes below the APK id base come first, then the DIY themes read
 * from preferences. saveDiyTheme and removeDiyTheme change both lists together, then rewrite the
 * whole stored array, so the two lists stay in step. One shared instance, created on first use,
 * holds this state.
 */
package com.vellaria.simplekeyboard.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.inputmethod.keyboard.BuiltinTheme;
import com.vellaria.simplekeyboard.App;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * To manager the data of theme: full theme
 */

public class ThemeDataManager {

    private static final String PREFS_NAME = "THEME_DATA";
    private static final String DIY_THEME_KEY = "KEY_DIY_THEME";
    private String logTag = getClass().getSimpleName();
    /**
     * Combined list handed to callers, with built-ins first and DIY themes after. Every save or
     * remove of a DIY theme is mirrored here.
     */
    private LinkedList<CustomThemeItem> themeItems = new LinkedList<>();
    /**
     * User-made themes in stored order. This is the list that is serialized to preferences on
     * every save or remove.
     */
    private ArrayList<CustomThemeItem> diyThemes = new ArrayList<>();


    private ThemeDataManager() {
    }

    public static ThemeDataManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Loads only when the list is empty. If there are no built-ins below the base and no DIY
     * themes, it tries again on every call. The returned list is the live field.
     */
    public LinkedList<CustomThemeItem> getThemeItems() {
        if (this.themeItems == null) {
            themeItems = new LinkedList<>();
        }
        if (themeItems.size() == 0) {
            loadThemeItems();
        }
        return themeItems;
    }

    /**
     * Reads the "keyboard_theme_config" config and copies the children of the group named
     * "Template". The break leaves groupThemeItem on the match. With no such group the result is
     * empty.
     */
    public List<CustomThemeItem> getTemplateThemes() {
        LinkedList<CustomThemeItem> templateThemes = new LinkedList<>();
        ArrayList<GroupThemeItem> themeData = ThemeFileHelper.parseThemeGroups(ThemeFileHelper.readConfig(App.getInstance(),"keyboard_theme_config"));
        GroupThemeItem groupThemeItem = null;
        for (int i=0;i<themeData.size();i++){
            groupThemeItem = themeData.get(i);
            if (groupThemeItem.getGroupName() != null && groupThemeItem.getGroupName().equals("Template")){
                break;
            }
            groupThemeItem = null;
        }

        if (groupThemeItem!=null && groupThemeItem.getCustomThemeItems()!=null){
            for (int j = 0; j < groupThemeItem.getCustomThemeItems().size(); j++) {
                templateThemes.add(groupThemeItem.getCustomThemeItems().get(j));
            }
        }
        return templateThemes;
    }

    /**
     * The loop doesn't stop at a match, so if two built-ins share an id the later one wins.
     * Returns null when none matches. Otherwise the result is a fresh item of type 0 whose theme
     * id and origin id are equal.
     */
    public CustomThemeItem findBuiltinTheme(int themeId) {

        CustomThemeItem customThemeItem = null;
        if (BuiltinTheme.THEMES != null) {
            for (int index = 0; index < BuiltinTheme.THEMES.length; index++) {
                BuiltinTheme theme = BuiltinTheme.THEMES[index];
                if (themeId == theme.themeId) {
                    customThemeItem = new CustomThemeItem();
                    customThemeItem.setOriginThemeId(theme.themeId);
                    customThemeItem.setThemeId(theme.themeId);
                    customThemeItem.setThemeName(theme.themeName);
                    customThemeItem.setType(0);
                    customThemeItem.setMenuPreviewPotoPath(theme.menuPreviewPhotoPath);
                    customThemeItem.setPreviewPhotoPath(theme.previewPhotoPath);

                }
            }
        }

        return customThemeItem;
    }

    /**
     * Appends without clearing, which is why getThemeItems calls it only on an empty list.
     * Example: with APK_THEME_ID_BASE at 100000, a built-in with id 100003 is skipped and one with
     * id 5 is kept.
     */
    private void loadThemeItems() {
        if (BuiltinTheme.THEMES != null) {
            for (int index = 0; index < BuiltinTheme.THEMES.length; index++) {

                BuiltinTheme theme = BuiltinTheme.THEMES[index];
                // Ids from APK_THEME_ID_BASE up belong to APK themes, so only built-ins below it are
                // listed.
                if (theme.themeId < ApkResourceManager.APK_THEME_ID_BASE) {
                    CustomThemeItem customThemeItem = new CustomThemeItem();
                    customThemeItem.setOriginThemeId(theme.themeId);
                    customThemeItem.setThemeId(theme.themeId);
                    customThemeItem.setThemeName(theme.themeName);
                    customThemeItem.setType(0);
                    customThemeItem.setMenuPreviewPotoPath(theme.menuPreviewPhotoPath);
                    customThemeItem.setPreviewPhotoPath(theme.previewPhotoPath);
                    themeItems.add(customThemeItem);
                }
            }
        }
        //添加diy主题
        diyThemes= getDiyThemes();
        if (diyThemes!=null){
            for (int i=0;i<diyThemes.size();i++){
                themeItems.add(diyThemes.get(i));
            }
        }
    }

    public ArrayList<CustomThemeItem> getDiyThemes() {
        if (diyThemes == null) {
            diyThemes = new ArrayList<>();
        }
        if (diyThemes.size() == 0) {
            loadDiyThemes();
        }
        return diyThemes;
    }

    /**
     * A missing or empty stored string leaves diyThemes as it is. A JSON error is printed and also
     * leaves it unchanged, so stored data that fails to parse shows no DIY themes.
     */
    private void loadDiyThemes() {

        String jsonStr = getPreferences(App.getInstance()).getString(DIY_THEME_KEY, null);

        if (jsonStr == null || jsonStr.length() == 0) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            // Replaces the list object, so a reference to the old diyThemes list taken earlier no
            // longer sees later changes.
            diyThemes = (ArrayList<CustomThemeItem>) ThemeFileHelper.parseCustomThemes(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads preferences directly instead of the cached list. Returns the first stored DIY theme,
     * or null when there is no data, the array is empty or it fails to parse.
     */
    public CustomThemeItem getSingleDiyTheme() {
        String jsonStr = getPreferences(App.getInstance()).getString(DIY_THEME_KEY, null);
        if (jsonStr == null || jsonStr.length() == 0) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            if (jsonArray.length() == 0) return null;
            // Parses the array a second time just for this log line.
            Log.e(logTag,"loadSingleDiyTheme: "+ ThemeFileHelper.parseCustomThemes(jsonArray));
            return ThemeFileHelper.parseCustomThemes(jsonArray).get(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Starts from 20000, so the result is never below it: DIY ids 20004 and 20011 give 20011, and
     * no DIY themes give 20000. It reads diyThemes as it stands without loading, so call
     * getDiyThemes or getThemeItems first to count the stored themes.
     */
    public int getMaxThemeId() {
        int maxId = 20000;

        for (int index = 0; index < diyThemes.size(); index++) {
            CustomThemeItem theme = diyThemes.get(index);
            if (theme.getThemeId() > maxId) {
                maxId = theme.getThemeId();
            }

        }
        return maxId;

    }

    /**
     * Replaces any theme with the same id in both lists, appends the new one, then rewrites the
     * whole array. apply() writes asynchronously. The lists are loaded first, so that the stored
     * themes and the built-ins are kept.
     */
    public void saveDiyTheme(CustomThemeItem themeItem) {
        getThemeItems();
        int themeID = themeItem.getThemeId();

        for (Iterator<CustomThemeItem> iterator = diyThemes.iterator(); iterator.hasNext(); ) {
            CustomThemeItem theme = iterator.next();

            // Matches by id, so saving a theme whose id is already stored replaces it instead of
            // adding a duplicate. The replacement lands at the end of both lists.
            if (themeID == theme.getThemeId()) {
                iterator.remove();
                themeItems.remove(theme);
            }

        }

        diyThemes.add(themeItem);
        themeItems.add(themeItem);
        String diyThemeJson = ThemeFileHelper.toJsonString(diyThemes);
        getEditor(App.getInstance()).putString(DIY_THEME_KEY, diyThemeJson).apply();
    }

    /**
     * Removes by list equality, not by id as saveDiyTheme does, then rewrites the stored array
     * even if nothing matched.
     */
    public void removeDiyTheme(CustomThemeItem item) {
        getThemeItems();
        diyThemes.remove(item);
        themeItems.remove(item);
        String json = ThemeFileHelper.toJsonString(diyThemes);
        getEditor(App.getInstance()).putString(DIY_THEME_KEY, json).apply();

    }

    /**
     * Maps a DIY theme id to the theme it was made from; any other id comes back unchanged.
     * Example: a DIY theme 20001 with origin 3 gives 3, and a non-DIY id 7 gives 7.
     */
    public int getOriginalThemeId(int themeId) {

        for (int index = 0; index < getDiyThemes().size(); index++) {
            CustomThemeItem theme = diyThemes.get(index);
            if (themeId == theme.getThemeId()) {
                return theme.getOriginThemeId();
            }

        }
        return themeId;
    }

    /**
     * A null context falls back to the application instance.
     */
    private static android.content.SharedPreferences.Editor getEditor(Context ctx){
        return getPreferences((ctx == null) ? App.getInstance() : ctx).edit();
    }

    private static android.content.SharedPreferences getPreferences(Context ctx){
        return ((ctx == null) ? App.getInstance() : ctx).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
    /**
     * The holder class is initialized on the first getInstance call, and the single instance is
     * created then.
     */
    private static class SingletonHolder {
        public static final ThemeDataManager INSTANCE = new ThemeDataManager();
    }
}
