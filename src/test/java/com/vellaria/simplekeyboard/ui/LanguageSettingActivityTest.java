/*
 * Tests the language screen: the list of added and available languages, adding one with a tap,
 * unchecking and deleting, a row holder bound twice, and the layout dialog. Before each test
 * English (United States) is the only added subtype, with a time and as the current locale, and
 * there is no network. open() builds the screen, waits for the adapter and lays the list out.
 * After that, row() can find laid-out children by their display name and position() gives their
 * adapter index.
 */
package com.vellaria.simplekeyboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.QueuedWork;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vellaria.simplekeyboard.ImeTestState;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.utils.LanguageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class LanguageSettingActivityTest {
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void addEnglish() {
        context = RuntimeEnvironment.getApplication();
        ImeTestState.set(true, true);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // subtype_local_set holds the added locales, and a long stored under a locale's own key is
        // that locale's time; the tests treat a positive time as checked and -1 as none. commit
        // writes synchronously, so the screen reads these values when it opens.
        prefs.edit().putStringSet("subtype_local_set", new HashSet<>(Arrays.asList("en_US")))
                .putLong("en_US", 1000L).putString("current_subtype_locale", "en_US").commit();
        // No network: a dictionary that is asked for goes on DictManager's waiting list.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /**
     * Polls up to 250 times at 20 ms, about 5 seconds, then lays the list out so row() sees bound
     * children.
     */
    private static RecyclerView open() throws InterruptedException {
        LanguageSettingActivity screen =
                Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview_foto_language);
        // The subtypes load on a thread and reach the list through the main looper.
        for (int i = 0; i < 250 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        refresh(list);
        return list;
    }

    /**
     * Runs posted work, then measures and lays the list out at an exact 1000 by 4000 pixels.
     * RecyclerView only creates child views during layout, so without this getChildCount is 0 and
     * row() finds nothing.
     */
    private static void refresh(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
    }

    /** The row whose language name is this text, or null. */
    private static View row(RecyclerView list, String name) {
        // Only laid-out children are searched, so a row outside the 1000 by 4000 area returns
        // null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tv_foto_language_item_display_name);
            if (label != null && name.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static int position(RecyclerView list, View row) {
        return list.getChildAdapterPosition(row);
    }

    @Test
    public void addedAndAvailableLanguagesAreListedAndATapAddsOne() throws Exception {
        RecyclerView list = open();
        View english = row(list, "English (United States)");
        View german = row(list, "Deutsch");
        // English is at position 1 and checked; Deutsch, which is not added, sits below position 2
        // with its add label visible.
        assertEquals(1, position(list, english));
        assertTrue(((CheckBox) english.findViewById(R.id.cb_foto_language_item_enabled)).isChecked());
        assertTrue(position(list, german) > 2);
        assertEquals(View.VISIBLE, german.findViewById(R.id.tv_foto_language_item_add).getVisibility());

        // Tapping an available row adds it. It moves up to position 2, right after English, its
        // locale joins the set with a positive time, and with no network its dictionary is put on
        // the waiting list.
        german.performClick();
        refresh(list);
        assertEquals(2, position(list, row(list, "Deutsch")));
        assertTrue(prefs.getStringSet("subtype_local_set", null).contains("de"));
        assertTrue(prefs.getLong("de", -1) > 0);
        assertTrue(context.getSharedPreferences("foto_download_dicts", Context.MODE_PRIVATE)
                .getStringSet("foto_dicts_waiting_download_list", new HashSet<String>()).contains("de"));
    }

    @Test
    public void uncheckingMovesTheCurrentLocaleAndDeleteIsSaved() throws Exception {
        // Both locales are added and both have a time, so both rows are checked.
        prefs.edit().putStringSet("subtype_local_set", new HashSet<>(Arrays.asList("en_US", "de")))
                .putLong("de", 2000L).commit();
        RecyclerView list = open();
        // Unchecking the current locale moves the current locale to de and removes en_US's time,
        // so the read returns the default -1.
        row(list, "English (United States)").findViewById(R.id.cb_foto_language_item_enabled).performClick();
        refresh(list);
        assertEquals("de", LanguageUtils.getCurrentSubtypeLocale(prefs));
        assertEquals(-1, prefs.getLong("en_US", -1));

        // Deleting moves English back among the available rows, below position 2.
        row(list, "English (United States)").findViewById(R.id.iv_foto_language_item_delete).performClick();
        refresh(list);
        assertTrue(position(list, row(list, "English (United States)")) > 2);
        // apply writes to disk in the background; waitToFinish blocks until the queued writes end,
        // so the XML read next holds the delete.
        QueuedWork.waitToFinish();
        File file = new File(context.getDataDir(), "shared_prefs/" + context.getPackageName() + "_preferences.xml");
        String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The file content is the failure message, so a failing run shows what was stored.
        assertFalse(stored, stored.contains("<string>en_US</string>"));
    }

    @Test
    public void aRowRecycledFromALockedEnabledRowCanBeCheckedAgain() throws Exception {
        // Only the set changes here: de has no time and is unchecked, while English keeps the time
        // from setup.
        prefs.edit().putStringSet("subtype_local_set", new HashSet<>(Arrays.asList("en_US", "de"))).commit();
        RecyclerView list = open();
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder made outside the list's own recycling, bound to English and then to Deutsch, as
        // a reused row would be.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 1);
        // English alone has a time, so its row is locked; then the holder shows unchecked Deutsch.
        adapter.bindViewHolder(holder, position(list, row(list, "English (United States)")));
        adapter.bindViewHolder(holder, position(list, row(list, "Deutsch")));
        // The click must act on the Deutsch binding, not on the locked state left over from
        // English; it gives de a time.
        holder.itemView.findViewById(R.id.cb_foto_language_item_enabled).performClick();
        assertTrue(prefs.getLong("de", -1) > 0);
    }

    @Test
    public void layoutDialogStoresTheChosenLayoutForThatLocale() throws Exception {
        RecyclerView list = open();
        TextView layout = row(list, "English (United States)").findViewById(R.id.tv_foto_language_item_layout);
        assertEquals("QWERTY", layout.getText().toString());
        layout.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second option of the dialog, saved only when OK is tapped.
        dialog.findViewById(R.id.rb_foto_language_dialog_2).performClick();
        dialog.findViewById(R.id.tv_foto_language_dialog_ok).performClick();

        // The choice is stored as locale:layout under additional_subtypes.
        assertEquals("en_US:qwertz", prefs.getString("additional_subtypes", null));
        // A new screen reads the stored layout back and shows QWERTZ on the English row.
        list = open();
        layout = row(list, "English (United States)").findViewById(R.id.tv_foto_language_item_layout);
        assertEquals("QWERTZ", layout.getText().toString());
    }
}
