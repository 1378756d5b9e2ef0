package com.vellaria.simplekeyboard.ui.SettingIndex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.keyboard.BuiltinTheme;
import com.android.inputmethod.keyboard.KeyboardHelper;
import com.android.inputmethod.latin.LatinIME;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.skin.TemplateSkinActivity;
import com.vellaria.simplekeyboard.theme.GroupThemeItem;
import com.vellaria.simplekeyboard.theme.ThemeDataManager;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;
import com.vellaria.simplekeyboard.ui.ContentViewManager;
import com.vellaria.simplekeyboard.ui.LanguageSettingActivity;
import com.vellaria.simplekeyboard.ui.MainActivity;
import com.vellaria.simplekeyboard.ui.VisibilityListener;
import com.vellaria.simplekeyboard.utils.AppConstants;
import com.vellaria.simplekeyboard.utils.DebugLog;
import com.vellaria.simplekeyboard.utils.DisplayUtils;
import com.vellaria.simplekeyboard.utils.KeyboardThemeHelper;
import com.vellaria.simplekeyboard.utils.NetworkUtils;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keyboard panel with two mutually exclusive areas toggled by visibility: the index of entries
 * (theme, language, rate, setting and extra items) and the theme picker with its horizontal list.
 */
public class SettingIndexView extends LinearLayout implements View.OnClickListener {

	private static final int DEFAULT_COLUMN_COUNT = 1;

	private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.vellaria.simplekeyboard";

	private static final String PREFS_NAME = "setting_index_preferences";
	public static final int MENU_THEME = 1;
	public static final int MENU_LANGUAGE = 2;
	public static final int MENU_RATE = 3;
	public static final int MENU_SETTING = 4;
	private String logTag = "SettingIndexView-mee";

	private View rootView, themeSpaceLine;
	private LinearLayout themeContainer, indexContainer;
	private LinearLayout themeLayout, languageLayout, rateLayout, settingLayout;
	// ad
	private LinearLayout adAppLockLayout, adPipCameraLayout, adPipLockLayout,
			adLuckyLayout;
	private ImageView themeIcon, languageIcon, rateIcon, settingIcon,
			adAppLockIcon, adPipCameraIcon, adPipLockIcon, adMenuIcon;
	private TextView themeText, languageText, rateText, settingText,
			adAppLockText, adPipCameraText, adPipLockText, adLuckyText;
	private RecyclerView recyclerView;
	private ImageButton backSpaceButton, backKeyboardButton;

	private InputMethodInfo inputMethodInfo;
	private SettingIndexViewAdapter adapter;
	private VisibilityListener settingIndexListener = null;// 设置键盘打开关闭监听 外部监听
	private OnIndexActionListener listener;
	private SharedPreferences prefs;

	// 选择样式
	private int currentTheme = 0;
	private int lastTheme = 0;
	// 模板主题
	private LinkedList<CustomThemeItem> customThemeItems;
	private LinkedList<CustomThemeItem> previewThemes;
	// 比例
	private double imageRate;
	private Context context;
	private LatinIME latinIme;

	private TextView titleView, moreThemeView;
	private ImageView themeBackView;
	private LinearLayout themeHeadLayout;

	private final int themeIconRes;
	private final int languageIconRes;
	private final int rateIconRes;
	private final int settingIconRes;

	private final Drawable defaultThemeDrawable;
	private final Drawable defaultLanguageDrawable;
	private final Drawable defaultRateDrawable;
	private final Drawable defaultSettingDrawable;
	private final Drawable themeBackDrawable;

	private final int themeBackRes;
	private AnimationSet animationSet;

	private int textColor;
	private int titleColor;
	private int moreColor;
	private int lineColor;

	public int getCurrentCheckedTheme() {
		return currentTheme;
	}

	public double getImageRate() {
		return imageRate;
	}

	/**
	 * Builds a pulse effect: scale 0.9 to 1.0 around the centre and alpha 0.8 to 1.0, each lasting
	 * 1000 ms and repeating forever. The set shares one interpolator.
	 */
	private void initAnimations() {
		animationSet = new AnimationSet(true);
		// 缩放动画
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		scaleAnimation.setDuration(1000);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		animationSet.addAnimation(scaleAnimation);
		// 透明度动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 1.0f);
		alphaAnimation.setDuration(1000);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		animationSet.addAnimation(alphaAnimation);
	}

	private OnClickListener closeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onCloseRequested();
			}
		}
	};

	/**
	 * Both listeners are needed here. settingIndexListener is only called inside the listener
	 * check, so it must be set whenever listener is.
	 */
	private OnClickListener keyboardBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onKeyboardBackRequested();
				settingIndexListener.onVisibilityChanged(true);
			}
		}
	};

	public SettingIndexView(Context context) {
		this(context, null);
	}

	public SettingIndexView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.funSettingIndexViewStyle);
	}

	public SettingIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		DebugLog.log(logTag, "SettingIndexView-init");
		this.context = context;

		// Fixed ratio exposed through getImageRate(); nothing in this class derives it.
		imageRate = 140.78947368421052d;

		// Every styled value must be read before recycle() below, and the colours must be settled
		// before initLayout(), because initThemeViews() and initLayout() apply textColor and
		// lineColor straight away.
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.FuncationSettingIndex, defStyle,
				R.style.FuncationSettingIndex);
		int keyboardIcon = array.getResourceId(8,
				R.drawable.foto_keyboard_icon_white);
		int backSpaceIcon = array.getResourceId(12,
				R.drawable.foto_sym_keyboard_delete_holo);
		int buttonBg = array.getResourceId(11,
				R.drawable.foto_background_tab);
		int lineImage = array.getResourceId(13,
				R.drawable.foto_line_cross_spec);
		int rootBackgroundId = array.getResourceId(9,
				R.color.emoji_background);
		int themeColor = array.getColor(10,
				getResources().getColor(R.color.emoji_background));
		themeIconRes = array.getResourceId(3,
				R.drawable.setting_index_theme);
		languageIconRes = array.getResourceId(0,
				R.drawable.setting_index_language);
		rateIconRes = array.getResourceId(1,
				R.drawable.setting_index_rate_us);
		settingIconRes = array.getResourceId(2,
				R.drawable.setting_index_setting);

		textColor = array.getColor(14,
				getResources().getColor(R.color.black));
		titleColor = array.getColor(7,
				getResources().getColor(R.color.white));
		moreColor = array.getColor(5,
				getResources().getColor(R.color.setting_theme_more));
		lineColor = array.getColor(6,
				getResources().getColor(R.color.transparent));

		themeBackRes = array.getResourceId(4,
				R.drawable.setting_index_theme_back);

		array.recycle();

		defaultThemeDrawable = ApkResourceManager.getDrawable(32);
		defaultLanguageDrawable = ApkResourceManager.getDrawable(33);
		defaultRateDrawable = ApkResourceManager.getDrawable(34);
		defaultSettingDrawable = ApkResourceManager.getDrawable(35);

		themeBackDrawable = ApkResourceManager.getDrawable(36);

		// A non-zero id from ApkResourceManager replaces the styled value; zero keeps what the
		// TypedArray gave.
		int indexTextColor = ApkResourceManager.getResourceId("setting_index_text_color");
		if(indexTextColor  != 0 ){
			textColor = indexTextColor;
		}
		int titleTextColor = ApkResourceManager.getResourceId("setting_theme_title_text_color");
		if(titleTextColor != 0){
			titleColor = titleTextColor;
		}
		int moreTextColor = ApkResourceManager.getResourceId("setting_theme_more_text_color");
		if(moreTextColor != 0){
			moreColor = moreTextColor;
		}
		int spceLineColor = ApkResourceManager.getResourceId("setting_theme_spce_line_color");
		if(spceLineColor != 0){
			lineColor = spceLineColor;
		}

		// Must run before the button setup below, because it binds backKeyboardButton,
		// backSpaceButton and rootView.
		initLayout();

		Drawable drawable = ApkResourceManager
				.getThemeDrawable("back_keyboard_icon");
		ApkResourceManager.setImageViewWithFallback(backKeyboardButton,
				keyboardIcon, drawable);
		backKeyboardButton.setBackgroundResource(buttonBg);

		drawable = ApkResourceManager.getDrawable(6);
		if (drawable != null) {
			backSpaceButton.setImageDrawable(drawable);
		} else {
			backSpaceButton.setImageResource(backSpaceIcon);
		}

		backSpaceButton.setBackgroundResource(buttonBg);
		// Only a non-default background resource is used as is; otherwise the root gets the styled
		// themeColor.
		if (rootBackgroundId != R.color.emoji_background) {
			rootView.setBackgroundResource(rootBackgroundId);
		} else {
			rootView.setBackgroundColor(themeColor);
		}

		rootView.findViewById(R.id.art_line_cross_spec).setBackgroundResource(
				lineImage);
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodInfo = DisplayUtils.findImeInfo(getContext(), imm);
		prefs = PreferenceManager.getDefaultSharedPreferences(getContext()
				.getApplicationContext());
	}

	private void initLayout() {
		rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.foto_setting_index_layout, this);

		themeContainer = (LinearLayout) rootView
				.findViewById(R.id.ll_setting_themes_container);
		backSpaceButton = ((ImageButton) this.rootView
				.findViewById(R.id.back_space));
		backKeyboardButton = ((ImageButton) this.rootView
				.findViewById(R.id.back_keyboard));

		themeSpaceLine = (View) this.rootView
				.findViewById(R.id.view_setting_index_theme_spce_line);
		// Zero leaves the layout's own background on the line.
		if(lineColor != 0)
			themeSpaceLine.setBackgroundColor(lineColor);
		initThemeViews();

		backSpaceButton.setOnClickListener(closeClickListener);
		backKeyboardButton.setOnClickListener(keyboardBackClickListener);

		initAnimations();
	}

	private void initThemeViews() {
		indexContainer = (LinearLayout) this.rootView
				.findViewById(R.id.ll_setting_index_container);
		themeLayout = ((LinearLayout) this.rootView
				.findViewById(R.id.ll_setting_index_theme));
		languageLayout = ((LinearLayout) this.rootView
				.findViewById(R.id.ll_setting_index_language));
		rateLayout = ((LinearLayout) this.rootView
				.findViewById(R.id.ll_setting_index_rate));
		settingLayout = ((LinearLayout) this.rootView
				.findViewById(R.id.ll_setting_index_setting));
		adAppLockLayout = ((LinearLayout) this.rootView
				.findViewById(R.id.ll_setting_ad_applock));
		adPipCameraLayout = ((LinearLayout) this.rootView
				.findViewById(R.id.ll_setting_ad_pip_camera));
		adPipLockLayout = ((LinearLayout) this.rootView
				.findViewById(R.id.ll_setting_ad_pip_lock));
		adLuckyLayout = ((LinearLayout) this.rootView
				.findViewById(R.id.ll_setting_ad_lucky));

		themeIcon = (ImageView) this.rootView
				.findViewById(R.id.iv_setting_index_theme);
		languageIcon = (ImageView) this.rootView
				.findViewById(R.id.iv_setting_index_language);
		rateIcon = (ImageView) this.rootView
				.findViewById(R.id.iv_setting_index_rate);
		settingIcon = (ImageView) this.rootView
				.findViewById(R.id.iv_setting_index_setting);
		adAppLockIcon = (ImageView) this.rootView
				.findViewById(R.id.iv_setting_ad_applock);
		adPipCameraIcon = (ImageView) this.rootView
				.findViewById(R.id.iv_setting_ad_pip_camera);
		adPipLockIcon = (ImageView) this.rootView
				.findViewById(R.id.iv_setting_ad_pip_lock);

		themeText = (TextView) this.rootView
				.findViewById(R.id.tv_setting_index_theme);
		languageText = (TextView) this.rootView
				.findViewById(R.id.tv_setting_index_language);
		rateText = (TextView) this.rootView
				.findViewById(R.id.tv_setting_index_rate);
		settingText = (TextView) this.rootView
				.findViewById(R.id.tv_setting_index_setting);
		adAppLockText = (TextView) this.rootView
				.findViewById(R.id.tv_setting_ad_applock);
		adPipCameraText = (TextView) this.rootView
				.findViewById(R.id.tv_setting_ad_pip_camera);
		adPipLockText = (TextView) this.rootView
				.findViewById(R.id.tv_setting_ad_pip_lock);
		adLuckyText = (TextView) this.rootView
				.findViewById(R.id.tv_setting_ad_lucky);

		adMenuIcon = (ImageView) this.rootView
				.findViewById(R.id.foto_iv_menu_ad);

		ApkResourceManager.setImageViewWithFallback(themeIcon, themeIconRes,
				defaultThemeDrawable);
		ApkResourceManager.setImageViewWithFallback(languageIcon,
				languageIconRes, defaultLanguageDrawable);
		ApkResourceManager
				.setImageViewWithFallback(rateIcon, rateIconRes, defaultRateDrawable);
		ApkResourceManager.setImageViewWithFallback(settingIcon,
				settingIconRes, defaultSettingDrawable);

		themeText.setTextColor(textColor);
		languageText.setTextColor(textColor);
		rateText.setTextColor(textColor);
		settingText.setTextColor(textColor);

		adAppLockText.setTextColor(textColor);
		adPipCameraText.setTextColor(textColor);
		adPipLockText.setTextColor(textColor);
		adLuckyText.setTextColor(textColor);

		themeLayout.setOnClickListener(this);
		languageLayout.setOnClickListener(this);
		rateLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);

		adAppLockLayout.setOnClickListener(this);
		adPipCameraLayout.setOnClickListener(this);
		adPipLockLayout.setOnClickListener(this);
		adLuckyLayout.setOnClickListener(this);
	}

	/**
	 * Quarter of the display width, e.g. 1080 px gives 270 px.
	 */
	private int getColumnWidth() {
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int displayWidth = display.getWidth();
		return displayWidth / (4);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switches to the theme picker. A value that does not parse keeps the previous
		// currentTheme. initThemeHeader() must run before the height check because it is what
		// binds recyclerView.
		case R.id.ll_setting_index_theme:
			indexContainer.setVisibility(View.GONE);
			themeContainer.setVisibility(View.VISIBLE);

			String str = prefs.getString("pref_keyboard_layout_20110916", "0");
			try {
				currentTheme = Integer.valueOf(str);
			} catch (Exception e) {
				e.printStackTrace();
			}

			initThemeHeader();
			loadCustomThemeItems();

			// Wait for the list to be laid out before attaching the adapter
			if (recyclerView.getHeight() == 0) {
				waitForLayoutThenRefresh();
			} else {
				refreshAdapter();
			}
			DisplayUtils.logEvent("PANEL_THEME_CLICK");
			break;
		case R.id.ll_setting_index_language:
			// Only opens when the current input method has more than one subtype. With one
			// subtype, or no info, the tap does nothing.
			if (inputMethodInfo != null && inputMethodInfo.getSubtypeCount() > 1) {
				Intent intent = new Intent(getContext(), LanguageSettingActivity.class);
				// The context here is not an Activity, so every start in this class needs
				// FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
				DisplayUtils.logEvent("PANEL_LANGUAGE_CLICK");
			}
			break;
		case R.id.ll_setting_index_rate:
			// If no app can handle the link, the exception skips the visibility callback and the
			// event log as well.
			try {
				Uri uri = Uri.parse(PLAY_STORE_URL);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				getContext().startActivity(intent);
				settingIndexListener.onVisibilityChanged(true);
				DisplayUtils.logEvent("PANEL_RATE_US_CLICK");

			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.ll_setting_index_setting:
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(getContext(), MainActivity.class);
			intent.putExtra(AppConstants.SHOW_FIRST_PAGE_FLAG_KEY, true);
			getContext().startActivity(intent);
			settingIndexListener.onVisibilityChanged(true);
			DisplayUtils.logEvent("PANEL_SETTING_CLICK");
			break;
		case R.id.ll_setting_ad_lucky:
			// The event is logged whether or not the toast is shown.
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				Toast.makeText(
						getContext(),
						getContext().getResources().getString(
								R.string.notification_network_set),
						Toast.LENGTH_LONG).show();
			}
			DisplayUtils.logEvent("PANEL_SETTING_AD");
		default:
			break;
		}
	}

	/**
	 * Joins all lines with no separators, so "a\nb" comes back as "ab". Any failure, including a
	 * missing asset, yields "" instead of partial text.
	 */
	public String readAssetText(String file) {
		String timeFilePath = file;
		String currentLine = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open(timeFilePath));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				currentLine += line;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return currentLine;
	}

	@SuppressWarnings("unchecked")
	private void loadPreviewThemes() {

		if (previewThemes == null) {
			previewThemes = new LinkedList<>();
		}
		previewThemes.clear();

		String jsonString = ThemeFileHelper.readConfig(context, "keyboard_theme_config");
		ArrayList<GroupThemeItem> list = ThemeFileHelper.parseThemeGroups(jsonString);
		if (list != null) {
			ArrayList<CustomThemeItem> templeThemes = null;
			for (GroupThemeItem item : list) {
				if ("Template".equals(item
						.getGroupName())) {
					templeThemes = item.getCustomThemeItems();
				}
			}
			if (templeThemes == null || templeThemes.size() <= 0) {
				return;
			}

			int currentTheme = BuiltinTheme.getCurrentThemeId(context);
			// A result of -1 is compared as 100000. Any other value is normalised before the
			// match.
			if (currentTheme == -1) {
				currentTheme = 100000;
			} else {
				currentTheme = ApkResourceManager
						.normalizeThemeId(currentTheme);
			}

			for (CustomThemeItem item : templeThemes) {
				if (item.getThemeId() == currentTheme) {
					previewThemes.addFirst(item);
					break;
				}
			}
			for (int index = 0; index < templeThemes.size(); index++) {
				if (!previewThemes.contains(templeThemes.get(index))) {
					previewThemes.add(templeThemes.get(index));
					// The check comes after the add, so the list never grows past 6.
					if (previewThemes.size() >= 6) {
						break;
					}
				}
			}
			Log.e(logTag, "setPreviewTheme: " + previewThemes);

		}

	}

	private LinkedList<String> themeIds;

	/**
	 * Rebuilds themeIds as strings. Sibling ids are spaced 1000 apart from a normalised base, e.g.
	 * base 100000 gives 100000, 101000 … 107000.
	 */
	private void loadThemeIds() {

		if (themeIds == null) {
			themeIds = new LinkedList<String>();
		}
		themeIds.clear();

		int currentTheme = BuiltinTheme.getCurrentThemeId(context);
		if (currentTheme != -1) {
			// For 20001 the DIY theme, if any, comes first. It is followed by eight ids based on
			// lastTheme, which falls back to 100000 while still 0.
			if (currentTheme == 20001) {
				if (lastTheme == 0) {
					lastTheme = 100000;
				}
				int lastid = ApkResourceManager.normalizeThemeId(lastTheme);
				CustomThemeItem singleDiyTheme = ThemeDataManager.getInstance()
						.getSingleDiyTheme();
				if (singleDiyTheme != null) {
					themeIds.addFirst(String.valueOf(singleDiyTheme
							.getThemeId()));
				}
				for (int i = 0; i < 8; i++) {
					themeIds.add(String.valueOf(lastid + i * 1000));
				}
			} else {
				themeIds.addFirst(String.valueOf(currentTheme));
				CustomThemeItem singleDiyTheme = ThemeDataManager.getInstance()
						.getSingleDiyTheme();
				if (singleDiyTheme != null) {
					themeIds.add(String.valueOf(singleDiyTheme.getThemeId()));
				}

				for (int i = 0; i < 8; i++) {
					int themeId = ApkResourceManager
							.normalizeThemeId(currentTheme)
							+ i
							* 1000;
					// Skips the current id, which is already at the head, so this branch adds at
					// most seven siblings.
					if (themeId != currentTheme) {
						themeIds.add(String.valueOf(themeId));
					}
				}
			}
		} else {
			// With -1 the list is just the eight ids starting at 100000.
			for (int i = 0; i < 8; i++) {
				themeIds.add(String.valueOf(100000 + i * 1000));
			}
		}

	}

	/**
	 * Rebuilds customThemeItems in the order: active or current theme, white built-in, dark
	 * built-in, then up to 6 other templates. That is at most 9 items. The addFirst calls run in
	 * reverse of that order, so reordering them changes the display order.
	 */
	private void loadCustomThemeItems() {

		if (customThemeItems == null) {
			customThemeItems = new LinkedList<>();
		}
		customThemeItems.clear();

		List<CustomThemeItem> templates = ThemeDataManager.getInstance()
				.getTemplateThemes();
		Log.e(logTag, "setCustomThemeItems: " + templates);

		CustomThemeItem activeTheme = null;
		// This local only feeds the log line below; the lastTheme field is untouched.
		int lastTheme = BuiltinTheme.getCurrentThemeId(context);
		// Template ids are stored in normalised form, so currentTheme is normalised before
		// matching.
		int tempTheme = ApkResourceManager.normalizeThemeId(currentTheme);

		Log.e(logTag, "setCustomThemeItems: " + lastTheme + "    "
				+ currentTheme + "     " + tempTheme);
		for (int i = 0; i < templates.size(); i++) {
			CustomThemeItem item = templates.get(i);
			if (tempTheme == item.getThemeId()) {
				activeTheme = item;
			} else {
				if (customThemeItems.size() < 6) {
					customThemeItems.add(item);
				}
			}
		}
		int darkThemeId = BuiltinTheme.THEMES[1].themeId;
		// A built-in theme is not added here when it is the current one, because the else branch
		// below puts it at the head instead.
		if (currentTheme != darkThemeId) {
			CustomThemeItem darkTheme = ThemeDataManager.getInstance().findBuiltinTheme(darkThemeId);
			customThemeItems.addFirst(darkTheme);
		}
		int whiteThemeId = BuiltinTheme.THEMES[0].themeId;
		if (currentTheme != whiteThemeId) {
			CustomThemeItem whiteTheme = ThemeDataManager.getInstance().findBuiltinTheme(whiteThemeId);
			customThemeItems.addFirst(whiteTheme);
		}
		if (activeTheme != null) {
			customThemeItems.addFirst(activeTheme);
		} else {
			// An id strictly between 10000 and 20000 gets a synthetic type-3 item, but only while
			// a resource util is loaded. Otherwise nothing is put at the head.
			if (currentTheme > 10000
					&& currentTheme < 20000) {
				ApkResourceManager resourceManager = ApkResourceManager
						.getInstance();
				if (resourceManager.getResourceUtil() != null) {
					CustomThemeItem customThemeItem = new CustomThemeItem();
					customThemeItem.setType(3);
					customThemeItem.setThemeId(currentTheme);
					customThemeItems.addFirst(customThemeItem);
				}
			} else if (currentTheme == 20001) {
				CustomThemeItem singleDiyTheme = ThemeDataManager.getInstance()
						.getSingleDiyTheme();
				if (singleDiyTheme != null) {
					customThemeItems.addFirst(singleDiyTheme);
				}
			} else {
				CustomThemeItem darkTheme = ThemeDataManager.getInstance().findBuiltinTheme(currentTheme);
				if (darkTheme != null) {
					customThemeItems.addFirst(darkTheme);
				}
			}
		}
	}

	/**
	 * The listener removes itself before refreshing, so the adapter is rebuilt once per call and
	 * not on every later layout.
	 */
	private void waitForLayoutThenRefresh() {
		recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						recyclerView
								.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						refreshAdapter();
					}

				});
	}

	/**
	 * Builds a fresh adapter over the current customThemeItems each time, so the list must be
	 * loaded before this runs.
	 */
	private void refreshAdapter() {

		recyclerView.removeAllViews();
		adapter = new SettingIndexViewAdapter(this, customThemeItems);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Each view is looked up and wired only once, guarded by its null check. Repeated theme taps
	 * therefore do not stack click listeners or recreate the layout manager.
	 */
	private void initThemeHeader() {
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.setting_textTitle);
			titleView.setTextColor(titleColor);
		}
		if (themeBackView == null) {
			themeBackView = (ImageView) findViewById(R.id.setting_index_theme_back);
			if (themeBackDrawable == null) {
				themeBackView.setImageResource(themeBackRes);
			} else {
				themeBackView.setImageDrawable(themeBackDrawable);
			}
		}
		if (themeHeadLayout == null) {
			themeHeadLayout = (LinearLayout) findViewById(R.id.setting_index_theme_head);
			themeHeadLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					indexContainer.setVisibility(View.VISIBLE);
					themeContainer.setVisibility(View.GONE);
				}
			});
		}
		if (moreThemeView == null) {
			moreThemeView = (TextView) findViewById(R.id.foto_keyboard_more_theme);
			if(moreColor != 0)
				moreThemeView.setTextColor(moreColor);
			moreThemeView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				}
			});
		}
		if (recyclerView == null) {
			recyclerView = (RecyclerView) findViewById(R.id.recyclerview_setting_themes);
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
			((LinearLayoutManager) layoutManager)
					.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView.setLayoutManager(layoutManager);
		}
	}

	public int getRecyclerViewHeight() {
		return recyclerView.getHeight();
	}

	public OnIndexActionListener getmListener() {
		return listener;
	}

	public void setEventListener(final OnIndexActionListener listener) {
		this.listener = listener;
	}

	public void setmSettingIndexListener(VisibilityListener l) {
		settingIndexListener = l;
	}

	public VisibilityListener getmSettingIndexListener() {
		return settingIndexListener;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void setLatinIME(LatinIME latinIME) {
		latinIme = latinIME;
	}

	/**
	 * Does nothing for null or the already current id. Types 0 and 2 switch and persist the theme.
	 * Type 0 clears the DIY background path, while type 2 stores the item's photo path. Type 6
	 * only opens the template editor and leaves currentTheme unchanged. Other types do nothing
	 * after resetTheme().
	 */
	public void selectTheme(CustomThemeItem data) {
		if (data == null || currentTheme == data.getThemeId()) {
			return;
		}

		KeyboardThemeHelper.resetTheme();


		if (data.getType() == 0) {
			// lastTheme must be captured before currentTheme is overwritten, because
			// reportThemeSwitch() reads both.
			lastTheme = currentTheme;
			currentTheme = data.getThemeId();
			BuiltinTheme.setTheme(currentTheme + "", prefs);
			ContentViewManager.getInstance().clear();
			KeyboardHelper.refreshKeyboard();
			prefs.edit().putString("diy_background_path", "").apply();
			ApkResourceManager.getInstance().releaseResourceUtil();
			// Any exception from the reload is swallowed, including the one raised when
			// setLatinIME() was never called.
			try {
				latinIme.reloadKeyboard();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (data.getType() == 2) {
			lastTheme = currentTheme;
			currentTheme = data.getThemeId();
			BuiltinTheme.setTheme(currentTheme + "", prefs);
			ContentViewManager.getInstance().clear();
			KeyboardHelper.refreshKeyboard();
			prefs.edit().putString("diy_background_path", data.getBackgroundPhotoPath()).apply();
			ApkResourceManager.getInstance().releaseResourceUtil();
			try {
				latinIme.reloadKeyboard();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (data.getType() == 6){
			Intent intent = new Intent(context, TemplateSkinActivity.class);
			Bundle bd = new Bundle();
			bd.putString("type", String.valueOf(data.getType()));
			bd.putInt("json_id", data.getThemeId());
			bd.putString("resource_url",data.getDownloadUrl());
			intent.putExtras(bd);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			getContext().startActivity(intent);
		}

	}

	/**
	 * Parses the id before any state changes, so a non-numeric string throws NumberFormatException
	 * and leaves everything as it was. Null or the current id returns early.
	 */
	public void setCurrentThemeId(String themeId) {

		if (themeId == null
				|| this.currentTheme == Integer.parseInt(themeId)) {
			return;
		}

		lastTheme = currentTheme;
		currentTheme = Integer.parseInt(themeId);
		BuiltinTheme.setTheme(currentTheme + "", prefs);

		// Branches on digit count. A five-character id such as "20001" loads the DIY background,
		// but only if a DIY theme exists. A six-character id such as "100000" clears it. Any other
		// length is only persisted and reloaded.
		if (themeId.length() == 5) {
			CustomThemeItem singleDiyTheme = ThemeDataManager.getInstance()
					.getSingleDiyTheme();
			if (singleDiyTheme != null) {
				prefs.edit()
						.putString("diy_background_path",
								singleDiyTheme.getBackgroundPhotoPath()).apply();
				ApkResourceManager.getInstance().releaseResourceUtil();
			}

		} else if (themeId.length() == 6) {
			prefs.edit().putString("diy_background_path", "")
					.apply();
			ApkResourceManager.getInstance().releaseResourceUtil();
		}
		try {
			latinIme.reloadKeyboard();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void reportThemeSwitch() {
		if (Fabric.isInitialized()) {
			CustomEvent event = new CustomEvent("SWITCH_THEMES");
			// Both ids are reported shifted by 1000, e.g. 100000 becomes "101000". This happens
			// only when the Fabric check passes.
			event.putCustomAttribute("lastThemeId", "" + (lastTheme + 1000));
			event.putCustomAttribute("currentThemeId", "" + (currentTheme + 1000));
			Answers.getInstance().logCustom(event);

		}
	}

	/**
	 * Callbacks from the panel. The back-to-keyboard and close buttons call into this only when it
	 * is set.
	 */
	public interface OnIndexActionListener {
		public void onThemeSelected(String themeId);

		public void onKeyboardBackRequested();

		public void onCloseRequested();
	}
}
