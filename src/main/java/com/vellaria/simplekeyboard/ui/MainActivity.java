/*
 * Main screen of the keyboard app: a navigation drawer, a two-tab pager of theme and font
 * fragments, and an activation strip shown until the keyboard is both enabled and the current
 * input method. onCreate wires the views, restores theme state, starts the skin config service,
 * updates several preference flags and may show a rating dialog. refreshActivationState runs in
 * onCreate and on every window focus change, keeping hasImeEnabled, isImeDefault and the shared
 * AppConstants.IS_KEYBOARD_ACTIVE in step. Drawer selections are dispatched through a map keyed by
 * menu titles. The stopped flag, set by onStop and onSaveInstanceState and cleared by onStart and
 * onResume, changes how key and back events are handled.
 */
package com.vellaria.simplekeyboard.ui;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.InputMethodChecker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vellaria.simplekeyboard.AboutActivity;
import com.vellaria.simplekeyboard.PreviewKeyboardActivity;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.SettingsActivity;
import com.vellaria.simplekeyboard.font.FontFragment;
import com.vellaria.simplekeyboard.e.AsyncHttp;
import com.vellaria.simplekeyboard.skin.DownloadSkinDetailService;
import com.vellaria.simplekeyboard.theme.GroupThemeItem;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;
import com.vellaria.simplekeyboard.utils.AppConstants;
import com.vellaria.simplekeyboard.utils.AppPreferences;
import com.vellaria.simplekeyboard.utils.DisplayUtils;
import com.vellaria.simplekeyboard.utils.KeyboardSetupGuide;
import com.vellaria.simplekeyboard.utils.KeyboardThemeHelper;
import com.vellaria.simplekeyboard.utils.NetworkUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.vellaria.simplekeyboard";

    private View feedbackButton;
    private SharedPreferences settingsPrefs;
    private SharedPreferences defaultPrefs;
    private Context context;
    /**
     * True between onStop or a saved instance state and the next onStart or onResume; while true,
     * onKeyDown consumes every key and onBackPressed skips the superclass call.
     */
    private boolean stopped;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private LinearLayout activatePipLayout;
    private Button activatePipButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SimpleDraweeView headerImage;
    private Toolbar toolbar;
    private View giftRedCircle;

    /**
     * Filled in onCreate from ThemeFileHelper; after onCreate it holds at least one name, because
     * the three defaults are added when the loaded list is empty.
     */
    public ArrayList<String> giftboxIcons;

    private String cachedText;
    /**
     * Per-instance time of the last daily reset; starting at 0 means each new activity instance
     * compares against the epoch on its first check.
     */
    private long lastCheckTime = 0;

    public static final String EXTRA_TOGGLE_ACTION = "toggle_action";
    public static final String EXTRA_TOGGLE_EXTRA = "toggle_extra";

    /**
     * Title resources in tab order: index 0 is the theme tab and index 1 the font tab;
     * setupViewPager and setupTabs both rely on this order and this length.
     */
    private int[] tabTitleIds = new int[]{R.string.foto_choose_second_item_theme, R.string.foto_font};
    private Handler handler = new Handler();

    /**
     * Written by refreshActivationState and onActivateClick, read by refreshActivationState and
     * showActivationGuide; the two flags are always recomputed together.
     */
    private boolean hasImeEnabled = false;
    private boolean isImeDefault = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resources_choose_activity);
        context = this;

        checkDailyReset();
        stopped = false;

        // The manager must be set before findImeInfo below and before refreshActivationState,
        // which both use it.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        settingsPrefs = getSharedPreferences("com.fotoable.fotoime.pref", MODE_PRIVATE);

        imeInfo = DisplayUtils.findImeInfo(MainActivity.this, inputMethodManager);

        KeyboardThemeHelper.restoreTheme(settingsPrefs);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        KeyboardThemeHelper.restoreTheme(defaultPrefs);
        // Keeps the template themes' skin configs current.
        startService(new Intent(this, DownloadSkinDetailService.class));

        toolbar = findViewById(R.id.toolbar);
        // Installing the toolbar first makes getSupportActionBar below return the bar backed by
        // it, so the menu icon and home button go on this toolbar.
        setSupportActionBar(toolbar);

        giftRedCircle = findViewById(R.id.foto_theme_gift_red_circle);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.choose_resource_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);

        feedbackButton = findViewById(R.id.btnFeedback);
        feedbackButton.setOnClickListener(v -> showRateDialog(v));

        activatePipLayout = findViewById(R.id.activate_keyboard_pip);
        activatePipButton = findViewById(R.id.activate_keyboard_pip_btn);
        activatePipButton.setOnClickListener(v -> onActivateClick(v));

        // Registering a listener makes the strip clickable, so taps on it outside the button land
        // on this empty handler and do nothing.
        activatePipLayout.setOnClickListener(MainActivity::onPipClicked);

        // Needs activatePipLayout and settingsPrefs, both assigned above, because it toggles the
        // strip's visibility and reads a preference.
        refreshActivationState();

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        giftboxIcons = ThemeFileHelper.getGiftboxIcons();
        // If no gift box icons are loaded, three default names are used so the list is never empty.
        if (giftboxIcons.size() == 0){
            giftboxIcons.add("balloon01.gif");
            giftboxIcons.add("bulb03.gif");
            giftboxIcons.add("eye02.gif");
        }

        if (navigationView != null) {
            setupNavigation(navigationView);
            TextView imeNameTxv = navigationView.getHeaderView(0)
                    .findViewById(R.id.nav_head_text);
            imeNameTxv.setText(getString(R.string.english_ime_name));

            ColorStateList csl = getResources().getColorStateList(R.color.navigation_menu_item_color);
            navigationView.setItemTextColor(csl);

        }

        viewPager = findViewById(R.id.viewpager);
        // The adapter must be set before setupTabs, which builds the tabs from the pager's pages.
        if (viewPager != null) {
            setupViewPager(viewPager);
            setupTabs();
        }

        // setupTabs also assigns this field; finding it again keeps it set when the layout has no
        // pager and setupTabs was skipped.
        tabLayout = findViewById(R.id.tabs);

        // Fills the title-to-item map that the drawer listener reads; the listener was registered
        // above, but no selection can arrive before onCreate returns.
        initNavItems();

        // The flag makes the first-open event fire once per install; later launches find it true
        // and skip the log.
        if (!settingsPrefs.getBoolean("hasOpenSettingsActivity", false)) {
            DisplayUtils.logEvent("FIRST_OPEN_SETTINGS");
            settingsPrefs.edit().putBoolean("hasOpenSettingsActivity", true).apply();
        }

        if (!settingsPrefs.getBoolean("LANGAGEStatisticalDataDefaultLauncher", false)) {
            settingsPrefs.edit().putBoolean("LANGAGEStatisticalDataDefaultLauncher", true).apply();
        }


        // A launch intent carrying the first-page flag opens the drawer on start; failures while
        // opening are only printed.
        Intent intent = getIntent();
        if (intent != null) {
            boolean shouldShowFirstPage = intent
                    .getBooleanExtra(AppConstants.SHOW_FIRST_PAGE_FLAG_KEY, false);
            if (shouldShowFirstPage) {
                try {
                    drawerLayout.openDrawer(Gravity.LEFT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        boolean isLockScreenShown = settingsPrefs.getBoolean("is_show_locksceen", false);
        boolean isNewUser=DisplayUtils.isNewUser();


        // Runs only for users not marked as new, with no lock screen shown and no promote flag
        // yet. Trace: stored time 0 and count 0 give an interval above the limit, so the current
        // time is stored and the count becomes 1. On a later launch the count of 1 sets the
        // promote flag, and if over three days have passed the count also becomes 2; after that
        // the outer condition fails.
        if (!settingsPrefs.getBoolean("New_USER_V_218_PROMOTE", false) && !isLockScreenShown && !isNewUser) {
            long firstOpenGuideChargeTime = settingsPrefs.getLong("first_open_guide_charge_time", 0);
            int openGuideChargeTimes = settingsPrefs.getInt("open_guide_charge_times", 0);

            if (openGuideChargeTimes == 1) {
                settingsPrefs.edit().putBoolean("New_USER_V_218_PROMOTE", true).apply();
            }

            long interval = System.currentTimeMillis() - firstOpenGuideChargeTime;
            // Three days in milliseconds: 3 * 24 * 60 * 60 * 1000 = 259,200,000, which still fits
            // in an int before widening to long.
            long maxInterval = 3 * 24 * 60 * 60 * 1000;

            if (interval > maxInterval) {
                if (openGuideChargeTimes <= 1) {
                    settingsPrefs.edit().putLong("first_open_guide_charge_time", System.currentTimeMillis()).apply();
                    settingsPrefs.edit().putInt("open_guide_charge_times", openGuideChargeTimes + 1).apply();
                }
            }
        }

        // Called on each creation, so the open-count rule in maybeShowRateDialog decides whether
        // the dialog appears.
        maybeShowRateDialog();

        loadAds();
    }

    private void showRateDialog(View view) {
        try {
            FiveRateTipDialogFragment.showDialog(getSupportFragmentManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onPipClicked(View mContainer) {
    }

    /**
     * Both flags are re-read at click time, because the user may have changed input method
     * settings since the last refresh; showActivationGuide then picks the step from them.
     */
    private void onActivateClick(View view) {
        if (InputMethodChecker.isImeEnabled(this, inputMethodManager)) {
            hasImeEnabled = true;
        } else {
            hasImeEnabled = false;
        }

        if (InputMethodChecker.isImeCurrent(this, inputMethodManager)) {
            isImeDefault = true;
        } else {
            isImeDefault = false;
        }
        showActivationGuide();
    }

    private void resetDailyState() {
        //do nothing
    }

    private void loadAds() {
        //NOOP
    }

    /**
     * Calls resetDailyState when more than AppConstants.ONE_DAY_MILLIS has passed since
     * lastCheckTime, then records the current time.
     */
    private void checkDailyReset() {
        long currentMillis = System.currentTimeMillis();
        if (currentMillis - lastCheckTime > AppConstants.ONE_DAY_MILLIS) {
            resetDailyState();
            lastCheckTime = currentMillis;
        }
    }

    /**
     * Reads the locally stored theme config, parses it into groups and requests the download URL
     * of every theme item in every group; a null or empty parse result downloads nothing.
     */
    private void downloadThemeConfigs() {
        String configStr = ThemeFileHelper.readConfig(this, "keyboard_theme_config");
        List<GroupThemeItem> list = ThemeFileHelper.parseThemeGroups(configStr);
        if (list != null && list.size() > 0){
            for (Iterator<GroupThemeItem> iterator = list.iterator(); iterator.hasNext(); ) {
                GroupThemeItem item = iterator.next();
                List<CustomThemeItem> items = item.getCustomThemeItems();
                for (final CustomThemeItem subItem : items){
                    downloadThemeConfig(subItem.getDownloadUrl(), subItem);
                }
            }
        }
    }

    private void downloadThemeConfig(final String url, final CustomThemeItem item) {
        // Items without a URL are skipped; with no network, no request is made and nothing is
        // retried.
        if(url==null) return;

        if (NetworkUtils.isNetworkAvailable(this)) {
            // hit the server
            AsyncHttp.get(url, null, new com.loopj.android.http.AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Saving runs on a new thread, so decoding and writing the file happen off the
                    // thread that delivers the HTTP callback.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            saveThemeConfig(responseBody, item);
                        }
                    }.start();

                }

                // A failed request is ignored, leaving no saved config and no downloaded flag for
                // that theme.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {

                }
            });
        }
    }

    /**
     * Decodes the body with the platform default charset and stores it under a key built from the
     * theme id, for example id 12 gives "theme_config_new_app_12". The downloaded flag for that id
     * is set only after the JSON is written.
     */
    private void saveThemeConfig(byte[] bytes, CustomThemeItem item) {
        String response = new String(bytes, Charset.defaultCharset());
        String key = "theme_config_new_app_" + item.getThemeId();
        if ("".equals(key)) return;

        ThemeFileHelper.saveJsonToInternal(key, response);
        AppPreferences.setSkinDetailHasDownload("" + item.getThemeId(), true);
    }

    /**
     * Add tabs to mainactivity
     */
    private void setupTabs() {
        tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager rebuilds the tabs from the pager, so the custom views are set after it.
        tabLayout.setupWithViewPager(viewPager);
        // getTabAt(i) assumes the pager has at least tabTitleIds.length pages; setupViewPager adds
        // exactly two, matching the two titles.
        for (int i = 0; i < tabTitleIds.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i).setCustomView(R.layout.foto_item_tab);
            TextView txv = (TextView) tab.getCustomView();
            txv.setText(tabTitleIds[i]);
        }
    }

    /**
     * Shows the dialog only while the user has not rated and the stored open count is a multiple
     * of 5: counts 0, 5 and 10 show it, while 3 or 7 return early.
     */
    private void maybeShowRateDialog() {
        int openCount = settingsPrefs.getInt("pre_open_count", 0);

        if (AppPreferences.getPreHasRate() || openCount % 5 != 0) return;


        try {
            FiveRateTipDialogFragment.showDialog(getSupportFragmentManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page 0 is ThemeFragment and page 1 is FontFragment, added in the same order as tabTitleIds
     * so each page gets its matching title.
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        TabPagerAdapter adapter =
                new TabPagerAdapter(fragmentManager);

        adapter.addFragment(new ThemeFragment(), getString(tabTitleIds[0]));

        FontFragment fontFragment = new FontFragment();
        adapter.addFragment(fontFragment, getString(tabTitleIds[1]));

        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After state is saved, marking the activity stopped makes onKeyDown consume key events
        // and onBackPressed skip the superclass call until onStart or onResume clears the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            stopped = true;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles the same first-page flag as onCreate when an intent is delivered to this
        // existing instance.
        super.onNewIntent(intent);
        boolean shouldShowFirstPage = intent
                .getBooleanExtra(AppConstants.SHOW_FIRST_PAGE_FLAG_KEY, false);
        if (shouldShowFirstPage) {

            try {
                drawerLayout.openDrawer(Gravity.LEFT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Drawer entry descriptor: the type selects the branch in the drawer listener; the constructor
     * used leaves either activityClass null or titleRes 0.
     */
    private class NavItem {
        public static final int TYPE_ACTIVITY = 0x1;
        public static final int TYPE_LANGUAGE = 0x2;
        public static final int TYPE_THEME = 0x3;
        public static final int TYPE_OTHER = 0x4;
        public int type;
        public Class activityClass;
        public int titleRes;

        NavItem(int type, Class actClass) {
            this.type = type;
            this.activityClass = actClass;
        }

        NavItem(int type, int titleRes) {
            this.type = type;
            this.titleRes = titleRes;
        }
    }

    /**
     * Keys are the drawer menu titles as strings; lookups use equals, so each menu title must
     * equal one of these strings.
     */
    private HashMap<CharSequence, NavItem> navItems = new HashMap<>();

    private void initNavItems() {
        navItems.put(getString(R.string.foto_choose_first_page_themes), new NavItem(NavItem.TYPE_THEME, tabTitleIds[0]));
        // A plain null cannot be an int, so this call resolves to the Class constructor and the
        // item's activityClass is null.
        navItems.put(getString(R.string.foto_choose_first_page_language),
                new NavItem(NavItem.TYPE_LANGUAGE, null));
        navItems.put(getString(R.string.foto_choose_first_page_about_us),
                new NavItem(NavItem.TYPE_ACTIVITY, AboutActivity.class));
        navItems.put(getString(R.string.foto_choose_first_page_setting),
                new NavItem(NavItem.TYPE_ACTIVITY, SettingsActivity.class));
    }

    private void setupNavigation(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(final MenuItem menuItem) {
                        // A title missing from the map yields null here, so every menu entry needs
                        // a matching key from initNavItems.
                        NavItem navItem = navItems.get(menuItem.getTitle());
                        switch (navItem.type) {
                            case NavItem.TYPE_LANGUAGE:
                                // The language entry acts only when the keyboard has more than one
                                // subtype; with the keyboard active it opens language settings,
                                // otherwise the activation info window.
                                if (imeInfo != null && imeInfo.getSubtypeCount() > 1) {

                                    if (AppConstants.IS_KEYBOARD_ACTIVE) {
                                        Intent intent = new Intent(MainActivity.this, LanguageSettingActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }else{
                                        Intent intent = new Intent(MainActivity.this.context, KeyboardPipInfoWindowActivity.class);
                                        startActivity(intent);
                                    }
                                }
                                break;
                            case NavItem.TYPE_ACTIVITY:
                                Intent intent = new Intent(MainActivity.this, navItem.activityClass);
                                startActivity(intent);
                                break;
                            // Theme entries only read the title resource; no page change follows,
                            // and the drawer just closes.
                            case NavItem.TYPE_THEME:
                                int titleRes = navItem.titleRes;
                                break;
                        }
                        // Runs after every branch, so any selection, handled or not, closes the
                        // drawer and reports the item as handled.
                        drawerLayout.closeDrawers();
                        return true;
                    }
                }
        );
    }


    private InputMethodManager inputMethodManager;
    private InputMethodInfo imeInfo;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button shows the menu icon set in onCreate and opens the drawer rather than
            // navigating up.
            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any gift popup still shown and records the activate-theme popup flag as true.
        GiftPopupManager.getInstance().dismissPopup();
        settingsPrefs.edit().putBoolean("first_popup_activate_theme", true).apply();
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Short-circuit: while stopped, the key is reported as consumed without the superclass
        // seeing it.
        return stopped || super.onKeyDown(keyCode, event);
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after system input settings or the keyboard chooser close, so the
        // activation state is rechecked each time; errors are only printed.
        try {
            refreshActivationState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshActivationState() {
        // Three outcomes: enabled and current hides the strip and sets IS_KEYBOARD_ACTIVE true;
        // enabled but not current may open the chooser and shows the strip; not enabled shows the
        // strip. Both non-active outcomes set IS_KEYBOARD_ACTIVE false.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (InputMethodChecker.isImeEnabled(this, inputMethodManager)) {
            hasImeEnabled = true;
        } else {
            hasImeEnabled = false;
        }

        if (InputMethodChecker.isImeCurrent(this, inputMethodManager)) {
            isImeDefault = true;
        } else {
            isImeDefault = false;
        }

        if (hasImeEnabled) {
            if (isImeDefault) {
                activatePipLayout.setVisibility(View.GONE);
                // IS_KEYBOARD_ACTIVE is true only when both checks pass. The language drawer
                // item reads it to choose which activity to open.
                AppConstants.IS_KEYBOARD_ACTIVE = true;
            } else {
                // The flag is cleared before posting, so although focus changes call this method
                // repeatedly, the chooser opens once per time the flag is set; it opens 100 ms
                // later.
                if (settingsPrefs.getBoolean("first_setup_is_over", false)) {
                    settingsPrefs.edit().putBoolean("first_setup_is_over", false).apply();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardSetupGuide.openChooseKeyboard(MainActivity.this, settingsPrefs, inputMethodManager);
                        }
                    }, 100);

                }
                AppConstants.IS_KEYBOARD_ACTIVE = false;
                activatePipLayout.setVisibility(View.VISIBLE);
            }
        } else {
            AppConstants.IS_KEYBOARD_ACTIVE = false;
            activatePipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the checker directly instead of using the cached isImeDefault, so the answer reflects
     * the current system state.
     */
    public boolean isImeSelected() {
        return InputMethodChecker.isImeCurrent(getApplicationContext(), inputMethodManager);
    }

    public void openKeyboardChooser() {

        KeyboardSetupGuide.openChooseKeyboard(this, settingsPrefs, inputMethodManager);
    }

    /**
     * Not enabled starts the full setup flow; enabled but not current opens the chooser; enabled
     * and current does nothing.
     */
    private void showActivationGuide() {
        if (hasImeEnabled) {
            if (!isImeDefault) {
                KeyboardSetupGuide.openChooseKeyboard(this, settingsPrefs, inputMethodManager);
            } else {

            }
        } else {
            KeyboardSetupGuide.startKeyboardSetup(this, settingsPrefs);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, and the activity stays.
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
        } else {
            if (!stopped) {
                super.onBackPressed();
            }
            // finish runs even when the superclass call was skipped because the activity is
            // stopped.
            finish();
        }
    }


    /**
     * Passes both toggle values as int extras under the keys defined above.
     */
    public void openPreviewKeyboard(int toggleAction, int toggleExtra) {
        Intent intent = new Intent(this, PreviewKeyboardActivity.class);
        intent.putExtra(EXTRA_TOGGLE_ACTION, toggleAction);
        intent.putExtra(EXTRA_TOGGLE_EXTRA, toggleExtra);
        startActivity(intent);
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both, so index i of
     * each describes the same page.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Largest bottom edge of the drawer layout seen so far; it only grows, so a later shrink still
     * compares against the earlier height.
     */
    int maxBottom = 0;

    /**
     * Compares the tallest bottom edge seen with the bottom of the visible window frame; the gap
     * is the height hidden by the soft keyboard.
     */
    public boolean isKeyboardVisible() {
        View contentView = drawerLayout;

        int bottom = contentView.getBottom();
        if (maxBottom < bottom) {
            maxBottom = bottom;
        }

        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);

        // Example: density 2.0 gives a 200 px threshold; with maxBottom 1800 and a visible frame
        // bottom of 1000 the gap is 800, so the method returns true.
        DisplayMetrics metrics = contentView.getResources().getDisplayMetrics();

        // hidden height larger than 100dp means the soft keyboard is shown
        return maxBottom - rect.bottom > metrics.density * 100.0F;
    }
}
