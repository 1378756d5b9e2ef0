/*
 * Shows a paged grid of GIF thumbnails inside the keyboard and shares or inserts the GIF the user
 * taps. The constructor inflates the layout, applies style attributes and theme overrides, and
 * picks the tab icons. A delayed setupPages then builds one GridView per tab and wires the pager,
 * tab strip and buttons. Each page loads its items from GifLoader the first time it is shown. A
 * tap goes through the static shareGif, which reads the static listener and sharedPackages, so the
 * last instance to set them serves every instance.
 */
package com.vellaria.simplekeyboard.ui.gif;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.vellaria.simplekeyboard.App;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;
import com.vellaria.simplekeyboard.ui.emoji.PagerSlidingTabStrip;
import com.vellaria.simplekeyboard.ui.gif.loader.GifLoader;
import com.vellaria.simplekeyboard.utils.AppConstants;
import com.vellaria.simplekeyboard.utils.DebugLog;
import com.vellaria.simplekeyboard.utils.DisplayUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GifNewShowView extends LinearLayout {

	private static String logTag = GifNewShowView.class.getSimpleName();

	/**
	 * Filled from a string-array resource in setupPages; shareGif checks whether
	 * AppConstants.editorPackageName is in it to choose between sending a file and committing the
	 * URL as text.
	 */
	private static List<String> sharedPackages;

	private List<GridView> gridViews;

	private static final String PREFERENCES_NAME = "emoji_preferences";
	private static final String LAST_TAB_KEY = "last_tab";

	private SharedPreferences preferences;
	/**
	 * Static, so setEventListener on any instance replaces the receiver for all of them, including
	 * the static shareGif path.
	 */
	private static GifActionListener listener;
	/**
	 * Bound to the main looper, so repeat-delete runs and loaded grid items are handled on the UI
	 * thread.
	 */
	private Handler handler = new Handler(getContext().getMainLooper());
	/**
	 * Set by a long press on backspace and cleared on ACTION_UP or ACTION_CANCEL;
	 * repeatDeleteRunnable keeps running only while it is true.
	 */
	private boolean isLongPressing;
	/**
	 * Threshold used by trimShareCache: the cache is emptied only once it holds more than this
	 * many files.
	 */
	private static final int MAX_SHARE_CACHE_FILES = 30; /*缓存最多图片个数*/

	public GifActionListener getEventListener() {
		return listener;
	}

	public void setEventListener(GifActionListener listener) {
		this.listener = listener;
	}

	private int underlineColor;

	private View rootView;
	private ViewPager pager;
	private GridPagerAdapter pagerAdapter;
	private PagerSlidingTabStrip tabStrip;
	private ImageButton backspaceButton;
	private ImageButton backKeyboardButton;
	/**
	 * Holds either five theme Drawables or five Integer resource ids. Its length sets both the
	 * page count and the number of grids built in setupPages.
	 */
	private static Object[] tabIcons;

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int i) {
		}

		@Override
		public void onPageSelected(int position) {
			// Saves the page on every selection so setupPages can restore it; commit writes
			// synchronously.
			preferences.edit().putInt(LAST_TAB_KEY, position).commit();
		}
	};

	private View.OnClickListener backspaceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (listener != null) {
				listener.onBackspace();
			}
		}
	};
	private View.OnLongClickListener backspaceLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (listener == null) {
				return false;
			}
			// Starts the repeat loop; returning true consumes the long press, so no single click
			// also fires for this press.
			isLongPressing = true;
			handler.post(repeatDeleteRunnable);
			return true;
		}
	};

	private View.OnTouchListener backspaceTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			int action = motionEvent.getAction();
			// Returns false so the click and long-click listeners still receive the events; this
			// listener only stops the repeat.
			if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isLongPressing) {
				isLongPressing = false;
				handler.removeCallbacks(repeatDeleteRunnable);
			}
			return false;
		}
	};

	private Runnable repeatDeleteRunnable = new Runnable() {
		@Override
		public void run() {
			// One backspace every 50 ms, for example 20 deletions per second held, until the flag
			// is cleared or the callback is removed.
			if (isLongPressing) {
				listener.onBackspace();
				handler.postDelayed(this, 50);
			}
		}
	};

	private AdapterView.OnItemClickListener gifItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The grid's own click path; getView also sets a click listener on each thumbnail that
			// calls shareGif the same way.
			GifItem gifItem = (GifItem) parent.getItemAtPosition(position);
			shareGif(getContext(), gifItem.getUrl());
		}
	};

	private OnClickListener backKeyboardClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onBackKeyboard();
			}
		}
	};

	public interface GifActionListener {

		void onTextCommit(String text);

		void onBackspace();

		void onBackKeyboard();

	}

	public GifNewShowView(Context context) {
		this(context, null);
	}

	public GifNewShowView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.funNewGifViewStyle);
	}

	public GifNewShowView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Must run before the attribute code below, which uses rootView and both buttons that
		// initViews looks up.
		initViews();

		// Tab order here must line up with GifLoader.categories, because both are indexed by pager
		// position.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FuncationNewGif, defStyleAttr, R.style.FuncationNewGif);
		int backKeyboardId = a.getResourceId(R.styleable.FuncationNewGif_gifKeyboardIcon, R.drawable.foto_keyboard_icon_white);
		int backSpaceId = a.getResourceId(R.styleable.FuncationNewGif_gifBackspaceIcon, R.drawable.foto_sym_keyboard_delete_holo);
		int backgroundTabId = a.getResourceId(R.styleable.FuncationNewGif_gifTabBackground, R.drawable.foto_background_tab);
		int lineDrawable = a.getResourceId(R.styleable.FuncationNewGif_gifCrossLine, R.drawable.foto_line_cross_spec);
		int backgroundEmoji = a.getResourceId(R.styleable.FuncationNewGif_gifBackground, R.drawable.foto_emoji_ime_bg);
		int backgroundColor = a.getColor(R.styleable.FuncationNewGif_gifBackgroundColor, getResources().getColor(R.color.emoji_background));
		underlineColor = a.getColor(R.styleable.FuncationNewGif_gifUnderlineColor, getResources().getColor(R.color.new_gif_underline_color));
		int tabIcon1 = a.getResourceId(R.styleable.FuncationNewGif_gifQmojiIcon, R.drawable.ic_newgif_qmoji);
		int tabIcon2 = a.getResourceId(R.styleable.FuncationNewGif_gifCuteMonsterIcon, R.drawable.ic_newgif_cute_monster);
		int tabIcon3 = a.getResourceId(R.styleable.FuncationNewGif_gifDogIcon, R.drawable.ic_newgif_dog);
		int tabIcon4 = a.getResourceId(R.styleable.FuncationNewGif_gifEtbugIcon, R.drawable.ic_newgif_etbug);
		int tabIcon5 = a.getResourceId(R.styleable.FuncationNewGif_gifToastIcon, R.drawable.ic_newgif_toast);
		a.recycle();

		// apk主题替换
		int apk_underlineColor = ApkResourceManager.getThemeColor("underlineColor");
		// A theme color of 0 means no override, so the styled underline color stays.
		if (apk_underlineColor != 0) {
			underlineColor = apk_underlineColor;
		}

		Drawable apk_tabIcon1_d = ApkResourceManager.getThemeDrawable("ic_newgif_qmoji");
		Drawable apk_tabIcon2_d = ApkResourceManager.getThemeDrawable("ic_newgif_cute_monster");
		Drawable apk_tabIcon3_d = ApkResourceManager.getThemeDrawable("ic_newgif_dog");
		Drawable apk_tabIcon4_d = ApkResourceManager.getThemeDrawable("ic_newgif_etbug");
		Drawable apk_tabIcon5_d = ApkResourceManager.getThemeDrawable("ic_newgif_toast");

		// Theme icons are used only when all five exist. Otherwise all five resource ids are used,
		// so the tabs never mix the two kinds.
		if (apk_tabIcon1_d != null
				&& apk_tabIcon2_d != null
				&& apk_tabIcon3_d != null
				&& apk_tabIcon4_d != null
				&& apk_tabIcon5_d != null) {

			tabIcons = new Drawable[]{
					apk_tabIcon1_d,
					apk_tabIcon2_d,
					apk_tabIcon3_d,
					apk_tabIcon4_d,
					apk_tabIcon5_d
			};
		} else {
			tabIcons = new Integer[]{
					tabIcon1,
					tabIcon2,
					tabIcon3,
					tabIcon4,
					tabIcon5
			};
		}

		// background application
		if (backgroundEmoji != R.drawable.foto_emoji_ime_bg) {
			// The image background applies only when the style names a drawable other than the
			// default one; with the default, the solid background color is used instead.
			rootView.setBackgroundResource(backgroundEmoji);
		} else {
			rootView.setBackgroundColor(backgroundColor);
		}
		rootView.findViewById(R.id.foto_line_cross_spec_emoji).setBackgroundResource(lineDrawable);
		backKeyboardButton.setBackgroundResource(backgroundTabId);
		backspaceButton.setBackgroundResource(backgroundTabId);

		// backKeyboardButton application
		Drawable apk_backKeyBoardButton = ApkResourceManager.getThemeDrawable("back_keyboard_icon");
		// A theme drawable takes priority over the styled resource id; the same rule applies to
		// backspace below.
		if(apk_backKeyBoardButton != null){
			backKeyboardButton.setImageDrawable(apk_backKeyBoardButton);
		}else{
			backKeyboardButton.setImageResource(backKeyboardId);
		}
		// backSpaceButton application
		Drawable apk_backSpaceButton = ApkResourceManager.getDrawable(6);
		if(apk_backSpaceButton != null){
			backspaceButton.setImageDrawable(apk_backSpaceButton);
		}else{
			backspaceButton.setImageResource(backSpaceId);
		}
	}

	private void initViews() {
		preferences = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Inflates into this LinearLayout, so rootView is this view itself, holding the layout's
		// children.
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.foto_newgif_layout, this);

		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		backspaceButton = (ImageButton) rootView.findViewById(R.id.back_space);
		backKeyboardButton = (ImageButton) rootView.findViewById(R.id.back_keyboard);

		// setupPages reads tabIcons, which the constructor assigns only after initViews returns;
		// the posted run happens after the constructor has finished.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setupPages();
			}
		}, 50);
		
	}

	private void setupPages() {
		sharedPackages = Arrays.asList(getResources().getStringArray(R.array.emoji_shared_packages_gif_file));

		gridViews = new ArrayList<>();
		// Every grid starts with an empty adapter; instantiateItem fills it when its page is first
		// created.
		for (int i = 0, iMax = tabIcons.length; i < iMax; i++) {
			List<GifItem> items = new ArrayList<>();
			GifGridAdapter adapter = new GifGridAdapter(items, getContext());

			GridView gridView = (GridView) View.inflate(getContext(), R.layout.foto_gif_gridview, null);
			// Four columns, 10 dp padding left and right, 5 dp top and bottom, and 6 dp between
			// cells.
			gridView.setNumColumns(4);

			int padding = DisplayUtils.dpToPx(getContext(), 5);
			int spacing = DisplayUtils.dpToPx(getContext(), 6);
			gridView.setPadding(padding * 2, padding, padding * 2, padding);
			gridView.setVerticalSpacing(spacing);
			gridView.setHorizontalSpacing(spacing);

			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(gifItemClickListener);
			gridViews.add(gridView);
		}

		pagerAdapter = new GridPagerAdapter();
		pager.setAdapter(pagerAdapter);
		tabStrip.setOnPageChangeListener(onPageChangeListener);
		tabStrip.setViewPager(pager);
		tabStrip.setIndicatorColor(underlineColor);

		// This restores the tab saved by onPageSelected, and it must run after the adapter is set so the
		// position is in range.
		pager.setCurrentItem(preferences.getInt(LAST_TAB_KEY, 0));
		backspaceButton.setOnClickListener(backspaceClickListener);
		backspaceButton.setOnLongClickListener(backspaceLongClickListener);
		backspaceButton.setOnTouchListener(backspaceTouchListener);
		backKeyboardButton.setOnClickListener(backKeyboardClickListener);

	}

	/**
	 * 缓存留30个
	 */
	public static void trimShareCache(Context context) {
		// When the directory holds more than 30 entries, every file is deleted, not just the
		// oldest; for example 31 files become 0, while 30 stay untouched.
		String cacheFile = context.getExternalFilesDir(null).getAbsolutePath() + "/share/gif";
		File dir = new File(cacheFile);
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files.length > MAX_SHARE_CACHE_FILES) {
				for (File cached : files) {
					cached.delete();
				}
			}
		}
	}

	protected static void shareGif(final Context context, final String url) {
		// When the editor app is not in the shared list, the URL is committed as text with a space
		// on each side and nothing is downloaded.
		if (!sharedPackages.contains(AppConstants.editorPackageName)) {
			if (listener != null) {
				listener.onTextCommit(" " + url + " ");
			}
			return;
		}
		ImageRequest request = ImageRequest.fromUri(url);
		// The lookup key must come from the same factory the pipeline uses for its encoded disk
		// cache, or a cached GIF would not be found.
		CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
		FileCache fileCache = ImagePipelineFactory.getInstance().getMainFileCache();
		BinaryResource resource = fileCache.getResource(cacheKey);
		// On a cache miss the GIF is prefetched, and prefetchAndShare calls back into shareGif
		// once the download finishes.
		if (resource == null) {
			prefetchAndShare(context, url, request);
			return;
		}
		// The cast expects the main disk cache to return file-backed resources.
		File srcFile = ((FileBinaryResource) resource).getFile();
		String name = srcFile.getName();
		// Swaps the cache file's extension for .gif, for example "abc.cnt" becomes "abc.gif"; the
		// name must contain a dot.
		String gifName = name.substring(0, name.lastIndexOf(".")) + ".gif";
		File targetFile = null;

		// Requires mounted external storage. The external cache dir is preferred; the files dir is
		// used only when the cache dir is missing, and only that branch trims first.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (context != null) {
				if (context.getExternalCacheDir() != null && context.getExternalCacheDir().getAbsolutePath() != null) {
					String parent = context.getExternalCacheDir().getAbsolutePath() + "/share/gif/";
					targetFile = new File(parent, gifName);
				} else if (context.getExternalFilesDir(null) != null && context.getExternalFilesDir(null).getAbsolutePath() != null) {
					trimShareCache(context);
					String parent = context.getExternalFilesDir(null).getAbsolutePath() + "/share/gif/";
					targetFile = new File(parent, gifName);
				}

				if (targetFile == null) {
					DisplayUtils.logEvent("EXCEPTION_GIF_TARGET_FILE_IS_NULL");
					return;
				}

				// An existing copy is sent again as is, so a repeated share of the same GIF skips
				// the copy.
				if (targetFile.exists() && targetFile.isFile()) {
					sendFileToPackage(context, targetFile, AppConstants.editorPackageName);
				} else {
					try {
						DisplayUtils.copyFile(srcFile, targetFile);
						sendFileToPackage(context, targetFile, AppConstants.editorPackageName);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private static void prefetchAndShare(final Context context, final String url, ImageRequest request) {
		// Posted to the main looper because this method is reached again from the subscriber,
		// which runs on App.getExecutor().
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, R.string.pic_share_loading, Toast.LENGTH_SHORT).show();
			}
		});
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		// A copy in memory would end the prefetch with nothing written to disk.
		imagePipeline.evictFromMemoryCache(request.getSourceUri());
		imagePipeline.prefetchToDiskCache(request, context).subscribe(new DataSubscriber<Void>() {

			@Override
			public void onNewResult(DataSource<Void> dataSource) {
				// Re-enters shareGif, which should now find the GIF in the disk cache; on another
				// miss it prefetches again.
				shareGif(context, url);

			}

			@Override
			public void onFailure(DataSource<Void> dataSource) {
				// Failure and cancellation only log, so the user sees the loading toast and then
				// nothing is shared.
				DebugLog.log(logTag, "prefetchToDiskCache -- onFailure" + dataSource.getFailureCause().getMessage());
			}

			@Override
			public void onCancellation(DataSource<Void> dataSource) {
				DebugLog.log(logTag, "prefetchToDiskCache -- onCancellation");
			}

			@Override
			public void onProgressUpdate(DataSource<Void> dataSource) {
			}
		}, App.getExecutor());
	}

	private static void sendFileToPackage(final Context context, File file, String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// NEW_TASK is needed because the context may not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setPackage(packageName);
			// A file: link would be refused on Android 7 and later; the app's FileProvider serves it.
			intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.vellaria.simplekeyboard.fileProvider", file));
			// Lets the receiving app read the content URI without any storage permission of its
			// own.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setType("image/gif");
			context.startActivity(intent);
		} catch (Exception e) {
			DebugLog.log(logTag, "sharedFile: 当前版本不支持发送gif");
			e.printStackTrace();
		}
	}

	// --------------- Grid Adapter ---------------
	public static class GifGridAdapter extends BaseAdapter {

		private List<GifItem> items;
		private Context context;

		public GifGridAdapter(List<GifItem> items, Context context) {
			this.items = items;
			this.context = context;

		}

		/**
		 * 更新数据源
		 */
		public void updateItems(List<GifItem> items) {
			// Keeps the caller's list itself, not a copy, then redraws the grid.
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A new cell is inflated and gets a holder only when no recycled view is passed in;
			// recycled cells reuse the holder stored in the tag.
			if (view == null) {
				view = View.inflate(context, R.layout.foto_gif_gridview_item, null);
				GifViewHolder viewHolder = new GifViewHolder();
				viewHolder.gifView = (SimpleDraweeView) view.findViewById(R.id.gif_draweeview);
				viewHolder.infoView = (TextView) view.findViewById(R.id.gif_textview_info);
				viewHolder.backView = (ImageView) view.findViewById(R.id.gif_imagevew_back);
				view.setTag(viewHolder);
			}
			GifViewHolder holder = (GifViewHolder) view.getTag();
			final GifItem item = (GifItem) getItem(position);
			// Both views are hidden on every bind, so a recycled cell never shows an earlier
			// state.
			holder.infoView.setVisibility(View.GONE);
			holder.backView.setVisibility(View.GONE);
			holder.gifView.setImageURI(toThumbnailUri(item.getUrl()));
			// A new listener is set on each bind so a recycled cell shares the item now at this
			// position.
			holder.gifView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareGif(context, item.getUrl());
				}
			});
			return view;
		}

		private Uri toThumbnailUri(String uriStr) {
			// Replaces the last four characters with ".png", for example "a/b.gif" becomes
			// "a/b.png"; strings shorter than four characters give null, which leaves the image
			// empty.
			if (uriStr == null || uriStr.length() < 4) {
				return null;
			}
			int length = uriStr.length();

			return Uri.parse(uriStr.substring(0, length - 4) + ".png");
		}
	}

	/**
	 * Caches the three child views of a grid cell so getView looks them up only once per inflated
	 * cell.
	 */
	static class GifViewHolder {
		SimpleDraweeView gifView;
		TextView infoView;
		ImageView backView;
	}

	// --------------- Pager Adapter ---------------
	private class GridPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconPagerAdapter {

		@Override
		public int getCount() {
			// One page per tab icon, so pages and icons always match.
			return tabIcons.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final GridView gridView = gridViews.get(position);
			// Adds the pre-built grid; the same GridView instance is reused whenever the page is
			// recreated, and destroyItem removes it again.
			container.addView(gridView);

			// 根据gridView的数据是否少于50条来判断是否需要加载数据
			if (gridView.getAdapter().getCount() < 50) {
				GifLoader.loadGifs(
						2,
						GifLoader.categories[position],
						new GifLoader.GifLoadCallback() {

							@Override
							public void onGifsLoaded(final List<GifItem> gifItems) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										((GifGridAdapter) gridView.getAdapter()).updateItems(gifItems);
									}
								});
							}

							@Override
							public void onLoadFailed() {
							}

							@Override
							public void onGroupedGifsLoaded(HashMap<String, List<GifItem>> groups) {
							}
						});
			}
			return gridView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(gridViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the GridView itself, so identity is enough.
			return view == object;
		}

		@Override
		public Object getPageIcon(int position) {
			// Returns either a Drawable or an Integer resource id, depending on which set the
			// constructor chose.
			return tabIcons[position];
		}
	}

}
