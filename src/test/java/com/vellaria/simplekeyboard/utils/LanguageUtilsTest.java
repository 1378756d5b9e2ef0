/*
 * Robolectric tests for how LanguageUtils sets up keyboard languages in default preferences. A
 * first init seeds the system language, adds en_US beside a non-Latin one such as Russian, and
 * falls back to en_US alone for Japanese. A stored current locale is added to the set, and the set
 * is sorted by stored time. The subtype comparator is checked to put empty labels last. Tests
 * change the JVM's default locale, so restoreLocale puts back the one saved in setUp.
 */
package com.vellaria.simplekeyboard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.vellaria.simplekeyboard.ImeTestState;
import com.vellaria.simplekeyboard.model.SkinItem;
import com.vellaria.simplekeyboard.model.SubtypeComparator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageUtilsTest {
    private Context context;
    private SharedPreferences prefs;
    private Locale systemLocale;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ImeTestState.set(true, true);
        systemLocale = Locale.getDefault();
        // No network: the dictionaries that are asked for wait on DictManager's list.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(systemLocale);
    }

    @Test
    public void initSeedsTheSystemLanguageAndEnglishBesideANonLatinOne() {
        Locale.setDefault(Locale.GERMANY);
        LanguageUtils.initLanguageSetting(context, null, null);
        assertEquals("de", LanguageUtils.getCurrentSubtypeLocale(context));
        assertEquals(new HashSet<>(Arrays.asList("de")), prefs.getStringSet("subtype_local_set", null));

        // Clears preferences so the next init seeds from scratch instead of keeping German.
        prefs.edit().clear().commit();
        Locale.setDefault(new Locale("ru", "RU"));
        LanguageUtils.initLanguageSetting(context, null, null);
        assertEquals("ru", LanguageUtils.getCurrentSubtypeLocale(context));
        assertEquals(new HashSet<>(Arrays.asList("ru", "en_US")), prefs.getStringSet("subtype_local_set", null));
        // With two languages set, the language switch key is expected to show.
        assertTrue(LanguageUtils.shouldShowLanguageSwitchKey(context, null));

        prefs.edit().clear().commit();
        Locale.setDefault(Locale.JAPAN);
        LanguageUtils.initLanguageSetting(context, null, null);
        // Japanese is expected to give en_US alone, and with a single language there is no switch
        // key.
        assertEquals("en_US", LanguageUtils.getCurrentSubtypeLocale(context));
        assertFalse(LanguageUtils.shouldShowLanguageSwitchKey(context, null));
    }

    @Test
    public void aStoredCurrentLocaleIsAddedWithItsTime() {
        // en_US carries a stored time of 5 under its own key while fr has none; init is expected
        // to add fr to the set.
        prefs.edit().putString("current_subtype_locale", "fr")
                .putStringSet("subtype_local_set", new HashSet<>(Arrays.asList("en_US")))
                .putLong("en_US", 5L).commit();
        LanguageUtils.initLanguageSetting(context, null, null);
        assertEquals(new HashSet<>(Arrays.asList("en_US", "fr")), prefs.getStringSet("subtype_local_set", null));
        List<SkinItem> timed = LanguageUtils.getSortedTimedLocales(context, prefs.getStringSet("subtype_local_set", null));
        // en_US, which has the stored time, is expected to sort ahead of fr.
        assertEquals("en_US", timed.get(0).getName());
        assertEquals("fr", timed.get(1).getName());
    }

    @Test
    public void labelsSortWithEmptyOnesLast() {
        List<SubtypeComparator> items = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            SubtypeComparator item = new SubtypeComparator();
            // Every third item (i = 0, 3, … 39, 14 in all) gets an empty label, and the rest get
            // the letter at i % 26. So i = 1 gives "Language b", and i = 26 gives the only
            // "Language a".
            item.setLabel(i % 3 == 0 ? "" : "Language " + (char) ('a' + i % 26));
            items.add(item);
        }
        Collections.sort(items, new SubtypeComparator());
        assertEquals("Language a", items.get(0).getLabel());
        // Item 39 falls on a multiple of 3, so one of the empty labels is expected to sort to the
        // end.
        assertEquals("", items.get(39).getLabel());
    }
}
