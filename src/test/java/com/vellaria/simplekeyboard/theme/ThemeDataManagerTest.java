/*
 * Checks how ThemeFileHelper parses the theme catalogue and which lists ThemeDataManager builds
 * from it. It also checks that DIY theme storage outlives a new manager instance, and that byte
 * arrays which are not images leave no saved background. The bundled config parses into three
 * groups; the second holds themes of types 0, 3 and 4. A downloaded config saved under the same
 * name replaces the bundled one. restarted builds a fresh manager through its declared no-argument
 * constructor, made accessible by reflection, so each restart sees only what the preferences kept.
 */
package com.vellaria.simplekeyboard.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.inputmethod.keyboard.BuiltinTheme;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeDataManagerTest {

    /** A new manager, as after a restart of the app: nothing loaded, the preferences kept. */
    private static ThemeDataManager restarted() throws Exception {
        Constructor<ThemeDataManager> constructor = ThemeDataManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static CustomThemeItem diyTheme(int id, String name) {
        CustomThemeItem item = new CustomThemeItem();
        item.setThemeId(id);
        item.setThemeName(name);
        // Type 2 differs from the types 0, 3 and 4 seen in the bundled catalogue.
        item.setType(2);
        // The preview path does not take part in equality, as the HashSet check below shows.
        item.setPreviewPhotoPath("/skin/" + id + ".png");
        return item;
    }

    @Test
    public void catalogueIsReadFromTheBundledConfig() {
        String config = ThemeFileHelper.readConfig(RuntimeEnvironment.getApplication(), "keyboard_theme_config");
        ArrayList<GroupThemeItem> groups = ThemeFileHelper.parseThemeGroups(config);

        assertEquals(3, groups.size());
        assertEquals("ad", groups.get(0).getGroupName());
        List<CustomThemeItem> themes = groups.get(1).getCustomThemeItems();
        assertEquals(3, themes.size());
        assertEquals(BuiltinTheme.THEMES[0].themeName, themes.get(0).getThemeName());
        assertEquals(0, themes.get(0).getType());
        assertEquals(3, themes.get(1).getType());
        assertEquals("com.fotoable.keyboard.theme.neon", themes.get(1).getThemePackageName());
        assertEquals(4, themes.get(2).getType());

        List<CustomThemeItem> templates = ThemeDataManager.getInstance().getTemplateThemes();
        assertEquals(1, templates.size());
        assertEquals(1000000, templates.get(0).getThemeId());
        // An id with no builtin theme gives null rather than a default.
        assertNull(ThemeDataManager.getInstance().findBuiltinTheme(12345));
    }

    @Test
    public void downloadedConfigWinsAndTemplatesNeedTheirGroup() {
        ThemeFileHelper.saveJsonToInternal("keyboard_theme_config",
                "{\"data\":[{\"labelName\":\"Other\",\"labelType\":\"theme\",\"subThemes\":"
                        + "[{\"themeType\":\"6\",\"themeId\":\"1000001\"}]}]}");
        assertEquals(1, ThemeFileHelper.parseThemeGroups(ThemeFileHelper.readConfig(
                RuntimeEnvironment.getApplication(), "keyboard_theme_config")).size());
        // Unlike the skin service test's catalogue, whose group is labelled Template, this type 6
        // theme sits in a group labelled Other, and no template is listed.
        assertTrue(ThemeDataManager.getInstance().getTemplateThemes().isEmpty());
    }

    @Test
    public void diyThemesAreSavedListedReadAndRemovedAcrossRestarts() throws Exception {
        ThemeDataManager manager = restarted();
        CustomThemeItem first = diyTheme(20001, "Mine");
        manager.saveDiyTheme(first);
        manager.saveDiyTheme(diyTheme(20002, "Second"));
        // A second save with id 20001 replaces the first instead of adding one, so the count grows
        // by two, not three.
        manager.saveDiyTheme(diyTheme(20001, "Mine again"));
        assertEquals(BuiltinTheme.THEMES.length + 2, manager.getThemeItems().size());

        manager = restarted();
        List<CustomThemeItem> diy = manager.getDiyThemes();
        assertEquals(2, diy.size());
        // The single DIY theme reported is Second, the one saved with id 20002.
        assertEquals("Second", manager.getSingleDiyTheme().getThemeName());
        // An equal theme is found by hash too, whatever its preview.
        CustomThemeItem moved = diyTheme(20002, "Second");
        moved.setPreviewPhotoPath("/moved/20002.png");
        assertTrue(new HashSet<>(diy).contains(moved));
        assertEquals(BuiltinTheme.THEMES.length + 2, manager.getThemeItems().size());

        manager.removeDiyTheme(diy.get(0));
        manager.removeDiyTheme(diy.get(0));
        manager = restarted();
        assertTrue(manager.getDiyThemes().isEmpty());
        assertNull(manager.getSingleDiyTheme());
        assertEquals(BuiltinTheme.THEMES.length, manager.getThemeItems().size());
    }

    @Test
    public void bytesThatAreNoImageSaveNoBackground() {
        // Three bytes that decode to no image: nothing is stored under the bg_, 7, _land key.
        ThemeFileHelper.saveTemplateBackground(new byte[] {1, 2, 3}, "bg_", 7, "_land");
        assertFalse(ThemeFileHelper.hasTemplateBackground("bg_", 7, "_land"));
        // The same holds for the skin backup, here with a null second argument.
        ThemeFileHelper.saveSkinBackup(new byte[] {1, 2, 3}, null);
        assertNull(ThemeFileHelper.loadSkinBackupDrawable());
    }
}
