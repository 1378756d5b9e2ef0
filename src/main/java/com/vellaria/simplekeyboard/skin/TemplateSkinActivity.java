/*
 * Shows a template keyboard skin: it reads the skin's JSON config from local storage, lists its
 * backgrounds in a grid, and previews and saves the chosen one. Parsing, file decoding and image
 * fetching run on plain worker threads. Those threads hand results back through messageHandler
 * with message codes 0 to 3, while the parse result reaches the views through runOnUiThread. The
 * fields skinInfo, skinList, selectedIndex, currentSkinPath and background are shared by those
 * threads and the handler. onCreate binds the views before it reads the config key and starts
 * loading. A failed load shows a retry panel, whose button downloads the config again and reloads
 * it.
 */
package com.vellaria.simplekeyboard.skin;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.BuiltinTheme;
import com.android.inputmethod.latin.utils.LeakGuardHandlerWrapper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.adapter.SkinBackgroundAdapter;
import com.vellaria.simplekeyboard.e.AsyncHttp;
import com.vellaria.simplekeyboard.model.ThemeItem;
import com.vellaria.simplekeyboard.skin.entity.TemplateSkinEntity;
import com.vellaria.simplekeyboard.skin.drawable.SkinImageCache;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.utils.AppPreferences;
import com.vellaria.simplekeyboard.utils.KeyboardThemeHelper;
import com.vellaria.simplekeyboard.utils.NetworkUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class TemplateSkinActivity extends Activity implements View.OnClickListener, SkinActionListener {

    private String logTag = getClass().getSimpleName();
    private RelativeLayout networkExceptionLayout;
    private TextView refreshButton;
    private GridView templateGrid;
    private RelativeLayout adContainer;
    private RelativeLayout placeholderLayout;
    private TemplateSkinEntity skinInfo;
    private List<ThemeItem> skinList = new ArrayList<>();
    private String resourceUrl;
    private int jsonId;
    /**
     * Built by readIntentExtras as the storage key for this skin's config. It is static, so it
     * holds the key of whichever activity instance set it last.
     */
    public static String configKey = "";
    private SimpleDraweeView previewOne;
    private SimpleDraweeView previewTwo;
    private LinearLayout contentLayout;
    private SkinBackgroundAdapter adapter;
    /**
     * Path of the chosen background as returned by resolveSkinPath. Its last segment without the
     * extension is the file name used to load and save the drawable.
     */
    private String currentSkinPath = "";
    private String selectedSkinName = "";
    private ImageView backButton;
    /**
     * Drawable of the current selection. Worker threads write it, and the handler reads it after
     * the message that follows the write. Null means the image still has to be fetched through
     * applyTheme.
     */
    private Drawable background;
    private final int initialIndex = 0;
    /**
     * Grid position of the chosen background. Position 0 is the bundled first background, not a
     * file.
     */
    private int selectedIndex = 0;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new LeakGuardHandlerWrapper(
            this) {
        @Override
        public void handleMessage(Message msg) {
            // Drops every message once the wrapper reports no owner.
            if (getOwnerInstance() == null) return;
            switch (msg.what) {
                // Sent by showLoadFailure, which worker threads and callbacks call.
                case 0: // download failed
                    showNetworkError();
                    break;
                case 1: // background prepared, show and save it
                    // Derives the file name from the path. For "bg/sky.png", lastIndexOf gives 2,
                    // the substring is "sky.png" and the split keeps "sky". A path with no slash
                    // gives -1, so the whole string is used.
                    int start = currentSkinPath.lastIndexOf("/");
                    String name = currentSkinPath.substring(start + 1, currentSkinPath.length()).split("\\.")[0];
                    // Reached after applyTheme with action 0 has fetched the image, so the decode
                    // is retried from the fetched file. A null result keeps the old preview but
                    // still saves the selection.
                    background = ThemeFileHelper.loadTemplateBackgroundDrawable(skinInfo.getThemeId(), selectedIndex, name);
                    if (background != null) {
                        KeyboardThemeHelper.applyBackground(TemplateSkinActivity.this, previewOne, background, skinInfo.getThemeBackgroundType());
                    }
                    adapter.notifyDataSetChanged();
                    savePreviewSelection();
                    Log.d("TemplateSkinActivity", "   1");
                    break;
                case 2: // preview the selected background
                    // A null drawable means the file for this position could not be decoded. The
                    // image is then fetched through applyTheme with action 1, whose success comes
                    // back as message 3.
                    if (background == null) {
                        KeyboardThemeHelper.openPreviewAfterBg(TemplateSkinActivity.this, 0, 0);
                        applyTheme(selectedIndex, 1);

                    } else {
                        KeyboardThemeHelper.applyBackground(TemplateSkinActivity.this, previewOne, background, skinInfo.getThemeBackgroundType());
                        adapter.notifyDataSetChanged();
                        Log.d("TemplateSkinActivity", "   2");
                        savePreviewSelection();
                    }
                    // Set whether the drawable was shown now or is still being fetched.
                    skinInfo.setCommonChanged(true);
                    break;
                case 3: // background prepared after a selection
                    int start2 = currentSkinPath.lastIndexOf("/");
                    String name2 = currentSkinPath.substring(start2 + 1, currentSkinPath.length()).split("\\.")[0];
                    background = ThemeFileHelper.loadTemplateBackgroundDrawable(skinInfo.getThemeId(), selectedIndex, name2);
                    if (background != null) {
                        KeyboardThemeHelper.applyBackground(TemplateSkinActivity.this, previewOne, background, skinInfo.getThemeBackgroundType());
                        adapter.notifyDataSetChanged();
                        // Unlike messages 1 and 2, this persists the choice only when the drawable
                        // loaded, and it finishes through clearPreviewSelection.
                        clearPreviewSelection();

                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "TemplateSkinActivity-->>onCreate");
        setContentView(R.layout.template_skin_activity);
        findViews();
        readIntentExtras();
        // Runs after readIntentExtras because the worker reads the config stored under configKey.
        loadSkin();
    }

    /**
     * Only requestType 0 is acted on: its body is stored and parsed as the skin config, and other
     * types ignore a successful response. A null url does nothing. No network, or an HTTP failure,
     * shows the retry panel through message 0.
     */
    private void downloadSkin(String url, final int requestType) {
        if (url == null) return;
        if (NetworkUtils.isNetworkAvailable(this)) {
            AsyncHttp.get(url, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (requestType == 0) {
                        saveSkinData(responseBody);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showLoadFailure();
                }
            });
        } else {
            showLoadFailure();
        }
    }

    private void saveSkinData(byte[] data) {
        // Decoded with the platform default charset, then stored under configKey and parsed here,
        // for the downloaded flag below, and again by loadSkin on its worker.
        String json = new String(data, Charset.defaultCharset());
        // Stored before loadSkin runs so that its worker finds the new config.
        ThemeFileHelper.saveJsonToInternal(configKey, json);
        skinInfo = ThemeFileHelper.parseTemplateSkin(json);
        loadSkin();
        try {
            // A config that does not parse is still stored, but no downloaded flag is set.
            if (skinInfo == null) return;
            AppPreferences.setSkinDetailHasDownload(skinInfo.getThemeId(), true);
        } catch (Exception ignored) {
            // If AppPreferences throws, the flag is written straight to this named preference
            // file, under a key that ends with the theme id.
            SharedPreferences sp = getSharedPreferences("com.fotoable.fotoime.pref", Context.MODE_PRIVATE);
            sp.edit().putBoolean("ime_skin_detail_has_download" + skinInfo.getThemeId(), true).apply();
        }
    }

    /**
     * Parses the stored config off the main thread. A missing or unparsable config, or an empty
     * background list, ends in message 0. Otherwise it picks the selection and hands off to
     * applySkin on the UI thread.
     */
    private void loadSkin() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                TemplateSkinEntity entity = ThemeFileHelper.parseTemplateSkin(
                        ThemeFileHelper.readConfig(TemplateSkinActivity.this, configKey));
                if (entity != null) {
                    skinInfo = entity;
                    Log.i(logTag, skinInfo.toString());
                    skinList = skinInfo.getBackgroundBeanList();
                    if (skinList.size() == 0) {
                        showLoadFailure();
                        return;
                    }


                    // Restores the background name saved for this theme. The loop stops at the
                    // first item whose name matches, selecting it and resolving its path.
                    String lastSkinName = AppPreferences.getSkinBackground(skinInfo.getThemeId());
                    boolean finded = false;
                    for (ThemeItem themeItem: skinList) {
                        if (!lastSkinName.equals(themeItem.getName())) {
                            themeItem.setSelected(false);
                        } else {
                            themeItem.setSelected(true);
                            selectedSkinName = lastSkinName;
                            currentSkinPath = KeyboardThemeHelper.resolveSkinPath(skinInfo.getThemeBackgroundType(), lastSkinName);
                            finded = true;
                            break;
                        }
                    }
                    // With no saved match, the first background becomes the selection.
                    if (!finded) {
                        skinList.get(0).setSelected(true);
                        selectedSkinName = skinList.get(0).getName();
                        currentSkinPath = KeyboardThemeHelper.resolveSkinPath(skinInfo.getThemeBackgroundType(), skinList.get(0).getName());
                    }

                    // applySkin touches views, so it is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applySkin();
                        }
                    });
                } else {
                    showLoadFailure();
                }

            }
        }.start();
    }

    /**
     * Fills both previews, restores the drawable for the saved position and wires up the grid. It
     * runs after loadSkin has set skinInfo, skinList and currentSkinPath.
     */
    private void applySkin() {
        if (this.skinInfo == null) {
            return;
        }
        // The second preview uses a bundled resource named from the theme id, for example
        // "custom_theme_src_bg_42" for theme 42.
        String customPreviewBgName = "custom_theme_src_bg_" + skinInfo.getThemeId();
        int resId = ThemeFileHelper.getDrawableResId(TemplateSkinActivity.this, customPreviewBgName);
        previewTwo.setImageResource(resId);

        // The saved position, not the name matched in loadSkin, decides which drawable is loaded
        // here.
        this.selectedIndex = AppPreferences.getSkinBackgroundPosition(this.skinInfo.getThemeId());
        if (this.selectedIndex == 0) {
            String originalPreviewBgName = "theme_first_bg_" + skinInfo.getThemeId();
            int backgroundId = ThemeFileHelper.getDrawableResId(TemplateSkinActivity.this, originalPreviewBgName);
            // A resource id of 0 means there is no drawable by that name, so the default first
            // background is used.
            if (backgroundId == 0) {
                backgroundId = R.drawable.theme_first_bg_1000000;
                Log.e("error", "firstBg not found-->>" + originalPreviewBgName);
            }
            this.background = getResources().getDrawable(backgroundId);
        } else {
            int start = currentSkinPath.lastIndexOf("/");
            String name = currentSkinPath.substring(start + 1, currentSkinPath.length()).split("\\.")[0];
            this.background = ThemeFileHelper.loadTemplateBackgroundDrawable(skinInfo.getThemeId(), selectedIndex, name);
        }

        // No drawable on disk yet: applyTheme with action 0 fetches it, and message 1 then shows
        // and saves it.
        if (this.background == null) {
            applyTheme(selectedIndex, 0);
        } else {
            KeyboardThemeHelper.applyBackground(this, previewOne, this.background, skinInfo.getThemeBackgroundType());
        }

        adapter = new SkinBackgroundAdapter(this, skinInfo, skinList);
        templateGrid.setAdapter(adapter);
        templateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                selectedIndex = position;
                for (ThemeItem item : skinList) {
                    item.setSelected(false);
                }
                // All items were just cleared, so this toggle always selects the clicked one.
                skinList.get(position).setSelected(!skinList.get(position).isSelected());
                adapter.notifyDataSetChanged();

                String current = skinList.get(position).getName();
                selectedSkinName = current;
                currentSkinPath = KeyboardThemeHelper.resolveSkinPath(skinInfo.getThemeBackgroundType(), current);
                // Position 0 uses the bundled drawable on the UI thread. Other positions decode
                // the file on a worker. Both report through message 2.
                if (position == 0) {
                    String originalPreviewBgName = "theme_first_bg_" + skinInfo.getThemeId();
                    int backgroundId = ThemeFileHelper.getDrawableResId(TemplateSkinActivity.this, originalPreviewBgName);
                    if (backgroundId == 0) {
                        backgroundId = R.drawable.theme_first_bg_1000000;
                    }
                    background = getResources().getDrawable(backgroundId);
                    messageHandler.sendEmptyMessage(2);
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            int start = currentSkinPath.lastIndexOf("/");
                            String name = currentSkinPath.substring(start + 1, currentSkinPath.length()).split("\\.")[0];
                            // Uses the captured position, since a later click can change
                            // selectedIndex before this runs.
                            background = ThemeFileHelper.loadTemplateBackgroundDrawable(skinInfo.getThemeId(), position, name);
                            messageHandler.sendEmptyMessage(2);
                        }
                    }.start();
                }
            }
        });
        // Hides the retry panel in case this load followed a failed one.
        refreshGrid();
    }

    /**
     * Fetches the image for currentSkinPath through SkinImageCache on a worker. On success it sets
     * the theme id as the built-in theme in the default preferences. It then posts message 3 when
     * action is 1, or message 1 otherwise. A failed fetch posts nothing, so the preview keeps its
     * old state.
     */
    private void applyTheme(final int index, final int action) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                SkinImageCache.getInstance().loadImage(TemplateSkinActivity.this, currentSkinPath,
                        skinInfo.getThemeId(), index,
                        new SkinImageCache.LoadCallback() {
                            @Override
                            public void onSuccess() {
                                BuiltinTheme.setTheme(skinInfo.getThemeId(),
                                        PreferenceManager
                                                .getDefaultSharedPreferences(TemplateSkinActivity.this
                                                        .getApplication()));
                                if (action == 1)
                                    messageHandler.sendEmptyMessage(3);
                                else
                                    messageHandler.sendEmptyMessage(1);
                            }

                            @Override
                            public void onFailure() {}
                        });
            }
        }.start();
    }

    private void refreshGrid() {
        networkExceptionLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        backButton.setFocusable(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * With no extras or no json_id, jsonId is 0, which gives the key "theme_config_new_app_0".
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            jsonId = extras.getInt("json_id");
            resourceUrl = extras.getString("resource_url");
        }
        configKey = "theme_config_new_app_" + jsonId;
    }

    private void findViews() {
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.colorPrimary));
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        contentLayout = findViewById(R.id.sv_content);
        previewOne = findViewById(R.id.preview_one);
        previewTwo = findViewById(R.id.preview_two);
        networkExceptionLayout = findViewById(R.id.network_exception);
        refreshButton = findViewById(R.id.refresh);
        refreshButton.setOnClickListener(this);
        templateGrid = findViewById(R.id.template_gridview);
        adContainer = findViewById(R.id.adViewContainer);
    }

    /**
     * Shown for message 0. The refresh button on this panel triggers downloadSkin.
     */
    private void showNetworkError() {
        networkExceptionLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        refreshButton.setClickable(true);
    }

    /**
     * Routes the failure through the handler so that callers on any thread can report it.
     */
    private void showLoadFailure() {
        messageHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Persists the theme state after the platform teardown has run.
        KeyboardThemeHelper.saveTheme();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.refresh) {
            // Retries by downloading the config from the URL passed in the intent.
            downloadSkin(resourceUrl, 0);
        }
    }

    /**
     * Persists the name, the position and the derived file name for this theme, then applies the
     * skin with applyDiySkin. clearPreviewSelection stores the same values but ends with
     * applyDiySkinAlt.
     */
    private void savePreviewSelection() {
        AppPreferences.setSkinBackground(skinInfo.getThemeId(), selectedSkinName);
        AppPreferences.setSkinBackgroundPosition(skinInfo.getThemeId(), selectedIndex);
        int start = currentSkinPath.lastIndexOf("/");
        String name = currentSkinPath.substring(start + 1, currentSkinPath.length()).split("\\.")[0];
        AppPreferences.setSkinBackgroundLastName(skinInfo.getThemeId(), name);
        KeyboardThemeHelper.applyDiySkin(this, skinInfo, null);
    }

    private void clearPreviewSelection() {
        AppPreferences.setSkinBackground(skinInfo.getThemeId(), selectedSkinName);
        AppPreferences.setSkinBackgroundPosition(skinInfo.getThemeId(), selectedIndex);
        int start = currentSkinPath.lastIndexOf("/");
        String name = currentSkinPath.substring(start + 1, currentSkinPath.length()).split("\\.")[0];
        AppPreferences.setSkinBackgroundLastName(skinInfo.getThemeId(), name);
        KeyboardThemeHelper.applyDiySkinAlt(this, skinInfo, null);
    }

    /**
     * Both SkinActionListener handlers pass the parsed skinInfo to KeyboardThemeHelper, so they
     * rely on a loaded skin.
     */
    @Override
    public void onApplyRequested() {
        KeyboardThemeHelper.applyDiySkinPlain(skinInfo);
    }

    @Override
    public void onCancelRequested() {
        KeyboardThemeHelper.applyDiySkinResetSpace(skinInfo);
    }
}
