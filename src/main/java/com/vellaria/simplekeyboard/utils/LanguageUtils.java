/*
 * Tracks which keyboard language subtypes the user has added, using the default SharedPreferences.
 * The set of added locale strings is stored under SUBTYPE_LOCALE_SET_KEY, the active locale under
 * CURRENT_SUBTYPE_LOCALE_KEY, and for each added locale a long insertion time is stored under the
 * locale string itself. initLanguageSetting seeds this state from the system locale when no
 * current locale exists and requests dictionary downloads. getLanguageSubtypeGroups splits the
 * IME's declared subtypes into added and available lists using that state, and
 * shouldShowLanguageSwitchKey counts the locales that have a positive time. Additional subtypes
 * are kept as one serialized string, written by saveAdditionalSubtypes and read back by
 * getAdditionalSubtypes.
 */
package com.vellaria.simplekeyboard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.compat.InputMethodSubtypeCompatUtils;
import com.android.inputmethod.latin.InputView;
import com.android.inputmethod.latin.SettingsValues;
import com.android.inputmethod.latin.settings.AdditionalSubtypeSettings;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;
import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;
import com.android.inputmethod.latin.utils.SubtypeNameUtils;
import com.vellaria.simplekeyboard.d.DictManager;
import com.vellaria.simplekeyboard.model.SkinItem;
import com.vellaria.simplekeyboard.model.SubtypeComparator;
import com.vellaria.simplekeyboard.model.SubtypeList;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LanguageUtils {

    /**
     * The set holds locale strings, and each member normally also has a long time stored with the
     * locale string itself as the key.
     */
    public static final String SUBTYPE_LOCALE_SET_KEY = "subtype_local_set";

    public static final String CURRENT_SUBTYPE_LOCALE_KEY = "current_subtype_locale";

    private static String LOG_TAG = "LanguageUtils";


    /**
     * German and French are the only locales deduplicated in getLanguageSubtypeGroups and the only
     * ones collected by getEnabledAdditionalSubtypes.
     */
    public static final String LOCALE_GERMAN = "de";

    public static final String LOCALE_FRENCH = "fr";

    /**
     * Fallback locale when no subtype matches the system locale; it is also added next to a
     * subtype that is not ASCII-capable.
     */
    public static final String LOCALE_EN_US = "en_US";


    /**
     * get locales that have an insertion time, sorted by that time
     *
     * @param context
     * @param locales
     * @return
     */
    public static List<SkinItem> getSortedTimedLocales(Context context, Set<String> locales) {
        // Insertion times share the default preferences with other settings, keyed directly by the
        // locale id.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<SkinItem> mLocaleItems = new ArrayList<>();
        for (String id : locales) {
            long insTime;
            // A missing time reads as -1, so the locale is skipped; stored times of zero or below
            // are skipped too.
            insTime = sp.getLong(id, -1);

            if (insTime > 0) {

                SkinItem skinInfo = new SkinItem(id,
                        insTime);
                mLocaleItems.add(skinInfo);
            }

        }

        // Only lists of two or more items are sorted.
        if (mLocaleItems.size() > 1) {
            // Compares the values returned by getId: 1 when the first is larger, otherwise -1.
            Collections.sort(mLocaleItems, new Comparator<SkinItem>() {
                public int compare(SkinItem o1, SkinItem o2) {
                    return o1.getId() - o2.getId() > 0 ? 1 : -1;
                }
            });
        }

        return mLocaleItems;
    }


    /**
     * get additional subtypes stored in SP
     *
     * @param context
     */
    public static InputMethodSubtype[] getAdditionalSubtypes(Context context) {
        // SubtypeLocaleUtils is initialized with the context before the stored string is turned
        // into subtypes.
        SubtypeLocaleUtils.init(context);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // The additional subtypes are stored as a single string. This read must stay paired with
        // the write in saveAdditionalSubtypes.
        String prefAdditionalSubtypesStr = AdditionalSubtypeSettings.readPrefAdditionalSubtypes(sp);

        // The array's length is read right away below and again in getLayoutDisplayName.
        InputMethodSubtype[] additionalSubtypesArray = AdditionalSubtypeUtils.createAdditionalSubtypesArray(prefAdditionalSubtypesStr);
        DebugLog.log(LOG_TAG, "prefAdditionalSubtypesStr: " + prefAdditionalSubtypesStr);
        DebugLog.log(LOG_TAG, "additionalSubtypesArray: " + additionalSubtypesArray.length);

        return additionalSubtypesArray;
    }


    /**
     * save additional subtype into local SP
     *
     * @param context
     * @param additionalSubtypes
     */
    public static void saveAdditionalSubtypes(Context context, InputMethodSubtype[] additionalSubtypes) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Serializes the array into the single string that getAdditionalSubtypes later parses
        // back.
        String prefSubtypes = AdditionalSubtypeUtils.createPrefSubtypes(additionalSubtypes);

        AdditionalSubtypeSettings.writePrefAdditionalSubtypes(sp, prefSubtypes);

        DebugLog.log(LOG_TAG, "saveAddtionalSubtypesToSp --- prefSubtypes : " + prefSubtypes);
    }


    /**
     * get the added and the available subtype groups
     *
     * @param context
     * @return
     */
    public static List<SubtypeList> getLanguageSubtypeGroups(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Looks up this IME's InputMethodInfo; the method returns null when it is not found.
        InputMethodInfo myImi = DisplayUtils.findImeInfo(context, imm);

        // Returns null rather than an empty list when the IME is missing, declares no subtypes, or
        // no locale set is stored, so callers must check for null.
        if (myImi == null || myImi.getSubtypeCount() == 0) {
            return null;
        }
        DebugLog.log(LOG_TAG, "subtypeCount : " + myImi.getSubtypeCount());

        Set<String> mSubtypeLocalSet = sp.getStringSet(SUBTYPE_LOCALE_SET_KEY, null);

        if (mSubtypeLocalSet == null || mSubtypeLocalSet.size() == 0) {
            return null;
        }

        // When non-null, the result always has two entries: the added list first, then the
        // available list.
        ArrayList<SubtypeList> imeSubtypeList = new ArrayList<>();

        SubtypeList mySubtypeListAdded = new SubtypeList();

        SubtypeList mySubtypeListAvailable = new SubtypeList();

        ArrayList<SubtypeComparator> subtypeListAdded = new ArrayList<>();
        ArrayList<SubtypeComparator> subtypeListAvailable = new ArrayList<>();


        InputMethodSubtype[] additionalSubtypes = getAdditionalSubtypes(context);
        DebugLog.log(LOG_TAG, "additionalSubtypes.length: " + additionalSubtypes.length);

        // only the first German and the first French subtype are listed
        boolean isGermanAdded = false;
        boolean isFrenchAdded = false;


        // Subtypes are visited in the IME's declared order, so for German and French the first
        // declared subtype is the one kept.
        for (int i = 0; i < myImi.getSubtypeCount(); i++) {

            InputMethodSubtype subtype = myImi.getSubtypeAt(i);
            String locale = subtype.getLocale();


            // Example: for declared subtypes de, de, fr, the second de is skipped. The flag is set
            // on the first de whether it ends up in the added or the available list.
            if (locale.equals(LOCALE_GERMAN) && isGermanAdded) {
                continue;
            }

            if (!isGermanAdded && locale.equals(LOCALE_GERMAN)) {
                isGermanAdded = true;
            }


            if (locale.equals(LOCALE_FRENCH) && isFrenchAdded) {
                continue;
            }

            if (!isFrenchAdded && locale.equals(LOCALE_FRENCH)) {
                isFrenchAdded = true;
            }

            SubtypeComparator item = new SubtypeComparator();

            // Membership in the stored set picks the list. Rank 0 means the locale is in the set
            // but has no stored time, and rank 1 means it has a time of zero or more.
            if (mSubtypeLocalSet.contains(locale)) {
                long insTime = sp.getLong(locale, -1);
                if (insTime < 0) {
                    // in the set but without an insertion time
                    item.setRank(0);
                } else {
                    item.setRank(1);
                }


                subtypeListAdded.add(item);

                DebugLog.log(LOG_TAG, "getGroupSubtypeList -- enableLocale: " + locale);

            } else {

                // The rank is set after the add, which is fine because the list holds the same
                // object.
                subtypeListAvailable.add(item);

                item.setRank(-1);

            }


            // Uses the layout name of the first additional subtype with the same locale; it is
            // null when none matches or there are no additional subtypes.
            item.setLayoutName(getLayoutDisplayName(additionalSubtypes, subtype.getLocale()));

            item.setSubtype(subtype);
            // The fixed phrase is removed from the display name and the rest is trimmed before it
            // becomes the label.
            String mySubtypeDisplayNameInSubLocale = SubtypeNameUtils.getDisplayNameInSubtypeLocale(subtype);

            if (mySubtypeDisplayNameInSubLocale.contains("My Photo Keyboard")) {
                mySubtypeDisplayNameInSubLocale = mySubtypeDisplayNameInSubLocale.replaceAll("My Photo Keyboard", "").trim();
            }


            item.setLabel(mySubtypeDisplayNameInSubLocale);

        }

        DebugLog.log(LOG_TAG, "mySubtypeListAdded: " + subtypeListAdded.size());
        DebugLog.log(LOG_TAG, "mySubtypeListAvailable: " + subtypeListAvailable.size());

        SubtypeComparator comparator = new SubtypeComparator();


        // Lists of two or more are sorted. The added list is never sorted here.
        if (subtypeListAvailable.size() > 1) {
            Collections.sort(subtypeListAvailable, comparator);
        }

        mySubtypeListAdded.setSubtypes(subtypeListAdded);


        mySubtypeListAvailable.setSubtypes(subtypeListAvailable);


        DebugLog.log(LOG_TAG, "------------------------------------------------");

        // This loop only logs the added subtypes and changes nothing.
        for (SubtypeComparator item : subtypeListAdded) {

            InputMethodSubtype ims = item.getSubtype();
            DebugLog.log(LOG_TAG, "locale: " + ims.getLocale() + "  isAsciiCapable : " + InputMethodSubtypeCompatUtils.isAsciiCapable(ims) + "   --ExtraValue: " + ims.getExtraValue());

        }

        imeSubtypeList.add(mySubtypeListAdded);
        imeSubtypeList.add(mySubtypeListAvailable);

        return imeSubtypeList;
    }


    /**
     * get enabled addtionalSubtype
     *
     * @param context
     * @return
     */
    private static InputMethodSubtype[] getEnabledAdditionalSubtypes(Context context) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Passing true asks for the enabled list to include implicitly selected subtypes.
        List<InputMethodSubtype> enabledSubtypeLst = imm.getEnabledInputMethodSubtypeList(DisplayUtils.findImeInfo(context, imm), true);

        ArrayList<InputMethodSubtype> results = new ArrayList<>();
        for (InputMethodSubtype subtype : enabledSubtypeLst) {

            String locale = subtype.getLocale();

            // Keeps only German or French subtypes whose extra value contains
            // "isAdditionalSubtype".
            if (locale.equals(LOCALE_GERMAN) || locale.equals(LOCALE_FRENCH)) {
                if (subtype.getExtraValue().contains("isAdditionalSubtype")) {
                    results.add(subtype);

                }

            }

            DebugLog.log(LOG_TAG, "enabledSubtype: " + subtype.getLocale() + "-- ExtraValue: " + subtype.getExtraValue());
        }

        // Returns null, not an empty array, when nothing matched.
        if (results.size() > 0) {
            return results.toArray(new InputMethodSubtype[results.size()]);
        }


        return null;
    }


    /**
     * additionalSubtypes must be non-null because its length is read directly; the first subtype
     * with a matching locale decides the result.
     */
    private static String getLayoutDisplayName(InputMethodSubtype[] additionalSubtypes, String locale) {


        if (additionalSubtypes.length == 0) {
            return null;
        }
        for (int i = 0; i < additionalSubtypes.length; i++) {

            InputMethodSubtype ims = additionalSubtypes[i];

            if (locale.equals(additionalSubtypes[i].getLocale())) {
                String keyboardLayoutSetDisplayName =
                        SubtypeLocaleUtils.getKeyboardLayoutSetDisplayName(ims);

                DebugLog.log(LOG_TAG, "keyboardLayoutSetDisplayName: " + keyboardLayoutSetDisplayName);

                return keyboardLayoutSetDisplayName;

            }

        }
        return null;
    }

    /**
     * init language setting,set currentSubtypeLocale and subtypeLocalSet into sp
     *
     * @param context
     * @param settings
     * @param inputView
     */
    public static void initLanguageSetting(Context context, SettingsValues settings, InputView inputView) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Null when never written; TextUtils.isEmpty treats null and "" the same, so both go to
        // the first-run branch.
        String currentSubtypeLocal = sp.getString(CURRENT_SUBTYPE_LOCALE_KEY, null);
        DebugLog.log(LOG_TAG, "initLanguageSetting -- currentSubtypeLocal: " + currentSubtypeLocal);

        if (!TextUtils.isEmpty(currentSubtypeLocal)) {

            // Copied into a new HashSet because the set returned by getStringSet must not be
            // modified in place.
            Set<String> subtypeLocalSet = new HashSet<>(sp.getStringSet(SUBTYPE_LOCALE_SET_KEY, new HashSet<String>()));
            // Adds and times the current locale only when the set lacks it; otherwise nothing is
            // written.
            if (subtypeLocalSet.size() == 0 || !subtypeLocalSet.contains(currentSubtypeLocal)) {
                SharedPreferences.Editor editor = sp.edit();

                subtypeLocalSet.add(currentSubtypeLocal);

                editor.putStringSet(SUBTYPE_LOCALE_SET_KEY, subtypeLocalSet);
                editor.putLong(currentSubtypeLocal, System.currentTimeMillis());
                editor.apply();
            }

        } else {

            // First run: the system locale decides the starting subtype.
            Locale mySysLocale = Locale.getDefault();

            InputMethodSubtype subtype = findSubtypeForLocale(context, mySysLocale);


            HashSet<String> subtypeLocalSet = new HashSet<>();
            if (subtype != null) {

                subtypeLocalSet.clear();

                String localeStr = subtype.getLocale();
                subtypeLocalSet.add(localeStr);

                // The dictionary is chosen from the system locale, not from the subtype's locale
                // string. No download happens when normalizeLanguage returns null.
                String dictLocal = ThemeFileHelper.normalizeLanguage(mySysLocale.toString());

                // No dictionary is requested when normalizeLanguage gives null.
                if (dictLocal != null) {
                    DictManager.downloadDict(context, dictLocal);
                }


                SharedPreferences.Editor editor = sp.edit();
                editor.putString(CURRENT_SUBTYPE_LOCALE_KEY, localeStr);
                editor.putLong(localeStr, System.currentTimeMillis());
                // When the subtype is not ASCII-capable, en_US is also added, timed, and its "en"
                // dictionary fetched. The set then holds two locales.
                if (!InputMethodSubtypeCompatUtils.isAsciiCapable(subtype)) {
                    subtypeLocalSet.add(LOCALE_EN_US);

                    DictManager.downloadDict(context, "en");

                    editor.putLong(LOCALE_EN_US, System.currentTimeMillis());
                }

                editor.putStringSet(SUBTYPE_LOCALE_SET_KEY, subtypeLocalSet);
                editor.apply();


            } else {
                // No subtype matched the system locale, so en_US becomes the only added and
                // current locale and the "en" dictionary is requested.
                subtypeLocalSet.clear();
                subtypeLocalSet.add(LOCALE_EN_US);

                DictManager.downloadDict(context, "en");

                SharedPreferences.Editor editor = sp.edit();
                editor.putString(CURRENT_SUBTYPE_LOCALE_KEY, LOCALE_EN_US);
                editor.putLong(LOCALE_EN_US, System.currentTimeMillis());
                editor.putStringSet(SUBTYPE_LOCALE_SET_KEY, subtypeLocalSet);
                editor.apply();

            }

        }

    }

    /**
     * Tries the exact "language_COUNTRY" string first and then the bare language. For example,
     * de_AT looks for "de_AT" and then "de". It returns null when neither matches.
     */
    private static InputMethodSubtype findSubtypeForLocale(Context context, Locale locale) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodInfo myImi = DisplayUtils.findImeInfo(context, imm);

        boolean isEmpty = locale.getCountry().isEmpty();
        if (!isEmpty) {
            // The country is upper-cased so that it matches locale strings such as "en_US".
            String languageAndCountry = locale.getLanguage() + "_" + locale.getCountry().toUpperCase();
            for (int i = 0; i < myImi.getSubtypeCount(); i++) {
                InputMethodSubtype subtypeAt = myImi.getSubtypeAt(i);
                if (languageAndCountry.equals(subtypeAt.getLocale())) {
                    return subtypeAt;
                }
            }


        }


        String language = locale.getLanguage();

        for (int i = 0; i < myImi.getSubtypeCount(); i++) {
            InputMethodSubtype subtypeAt = myImi.getSubtypeAt(i);
            if (language.equals(subtypeAt.getLocale())) {
                return subtypeAt;
            }
        }
        return null;

    }


    /**
     * Needs an exact string match with the subtype's locale, so "en" does not match "en_US".
     */
    private static boolean hasSubtypeForLocale(Context context, String preSelectedLanguage) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodInfo myImi = DisplayUtils.findImeInfo(context, imm);

        for (int i = 0; i < myImi.getSubtypeCount(); i++) {
            InputMethodSubtype subtypeAt = myImi.getSubtypeAt(i);
            if (subtypeAt.getLocale().equals(preSelectedLanguage)) {
                return true;
            }
        }

        return false;
    }



    /**
     * get system locale name
     *
     * @return
     */
    public static String getDefaultLocaleName() {

        // Example: language en with country US gives "en_US"; with no country the result is just
        // "en". Any variant is ignored.
        Locale sysLocale = Locale.getDefault();

        String localeStr;

        String lang = sysLocale.getLanguage();
        String country = sysLocale.getCountry();

        localeStr = lang;


        if (!TextUtils.isEmpty(country)) {
            localeStr += "_" + country;

        }

        return localeStr;

    }

    /**
     * set LocaleSettings sp
     * set subtypeLocalSet if not contains
     * @param sp
     * @param ims
     * @param enableSubtypeLst
     */
    private static void saveLocaleSettings(SharedPreferences sp, InputMethodSubtype ims, List<InputMethodSubtype> enableSubtypeLst) {

        // A null subtype writes nothing at all.
        if (ims == null) {
            return;
        }

        SharedPreferences.Editor editor = sp.edit();

        String localeStr = ims.getLocale();

        // The current locale is always timed. It is added to the set only in the empty-list branch
        // or when it also appears in the enabled list, because the set is rebuilt from that list.
        editor.putString(CURRENT_SUBTYPE_LOCALE_KEY, localeStr);
        editor.putLong(localeStr, System.currentTimeMillis());

        Set<String> localSet = new HashSet<>();

        if (enableSubtypeLst == null || enableSubtypeLst.size() == 0) {
            localSet.add(localeStr);
            editor.putStringSet(SUBTYPE_LOCALE_SET_KEY, localSet);
            editor.apply();
            return;
        }

        for (int i = 0; i < enableSubtypeLst.size(); i++) {


            InputMethodSubtype ist = enableSubtypeLst.get(i);
            String loc = ist.getLocale();

            localSet.add(loc);


            // Skips the current locale, whose time was already put above; every other enabled
            // locale gets a fresh time.
            if (!loc.equals(localeStr)) {
                editor.putLong(loc, System.currentTimeMillis());
            }


        }


        editor.putStringSet(SUBTYPE_LOCALE_SET_KEY, localSet);
        editor.apply();


        DebugLog.log(LOG_TAG, "localSet.size(): " + localSet.size());

    }

    /**
     * update CURRENT_SUBTYPE_LOCALE_KEY into sp
     * @param prefs
     * @param subtypeLocale
     */
    public static void setCurrentSubtypeLocale(SharedPreferences prefs, String subtypeLocale) {
        // Only the current locale changes; the locale set and the times stay as they are.
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(CURRENT_SUBTYPE_LOCALE_KEY, subtypeLocale);
        editor.apply();

    }

    /**
     * Both overloads return "" when no current locale has been saved.
     */
    public static String getCurrentSubtypeLocale(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(CURRENT_SUBTYPE_LOCALE_KEY, "");
    }

    public static String getCurrentSubtypeLocale(SharedPreferences prefs){
        return prefs.getString(CURRENT_SUBTYPE_LOCALE_KEY, "");
    }


    public static boolean shouldHideLanguageSwitchKey(Context context, Set<String> enabledSubtypes) {
        return !shouldShowLanguageSwitchKey(context, enabledSubtypes);
    }

    public static boolean shouldShowLanguageSwitchKey(Context context, Set<String> enabledSubtypes) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A count above this value, meaning at least two timed locales, shows the switch key.
        int localMoreThan1 = 1;


        // A null argument falls back to the stored locale set.
        if (enabledSubtypes == null) {
            enabledSubtypes = sp.getStringSet(SUBTYPE_LOCALE_SET_KEY, new HashSet<String>());
        }


        // Fewer than two locales means hidden, without reading any times.
        if (enabledSubtypes == null || enabledSubtypes.size() < 2) {
            DebugLog.log(LOG_TAG, "shouldShowLanguageSwitchKey -- 1");

            return false;
        }

        int countSubtypes = 0;
        for (String subtypeLocale : enabledSubtypes) {

            long insTime = sp.getLong(subtypeLocale, -1);

            DebugLog.log(LOG_TAG, "shouldShowLanguageSwitchKey -- " + subtypeLocale + ": " + insTime);
            // Only positive times count. Example: for {en_US, de} with times 123 and -1 the count
            // ends at 1, so the result is false; if both times are positive it returns true at the
            // second one.
            if (insTime > 0) {
                countSubtypes++;

            }
            if (countSubtypes > localMoreThan1) {
                return true;
            }

        }

        return false;
    }


}
