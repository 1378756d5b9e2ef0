/*
 * Builds a tabbed emoji picker whose pages are GridViews. The constructor inflates the layout and
 * applies style attributes, with theme overrides from ApkResourceManager. A post delayed by 50 ms
 * then builds one grid per category and wires the ViewPager, tab strip and buttons. The selected
 * tab index is stored in SharedPreferences and restored when the pages are built. Cell taps,
 * backspace with a repeating long press, and the keyboard button report to the EmojiListener when
 * one is set.
 */
package com.vellaria.simplekeyboard.ui.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Tabbed emoji picker view; each tab is a grid of emoji cells.
 */
public class EmojiView extends LinearLayout {

	/**
	 * Static and shared by all instances; each constructor replaces it. It holds five themed
	 * Drawables or five Integer resource ids, and its length sets the page count in setupPages.
	 */
	private static Object[] iconDrawables = null;
	private static final int[] categoryArrayIds = { R.array.foto_emoji_faces, R.array.foto_emoji_objects,
            R.array.foto_emoji_nature, R.array.foto_emoji_places,
            R.array.foto_emoji_symbols };
	/**
	 * Prebuilt grids, one per category, in tab order. The pager adds and removes these same
	 * instances.
	 */
	private ArrayList<GridView> gridViews;
	private EmojiPagerAdapter pagerAdapter;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private View rootView;
	private View emptyRecentView;
	private ImageButton backSpaceButton;
	private ImageButton backKeyboardButton;
	private int underlineColor;

	// emoji event listener
	private EmojiListener listener;
	private SharedPreferences preferences;
	/**
	 * True between a backspace long press and the following release or cancel. repeatRunnable
	 * keeps running only while it is set.
	 */
	private boolean longPressing;

	/**
	 * Posts to the main looper, so repeated backspaces run on the UI thread.
	 */
	private Handler handler = new Handler(getContext().getMainLooper());

	private FrameLayout emojiFrame;

	public EmojiView(Context context) {
		this(context, null);
	}

	public EmojiView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.funEmojiViewStyle);
	}

	/**
	 * initViews comes first because the styling below writes to rootView and the buttons it finds.
	 * A theme value, when present, replaces the matching attribute value.
	 */
	public EmojiView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.FuncationEmoji, defStyle,
				R.style.FuncationEmoji);
		// background layout
		int ime_bg = typedArray.getResourceId(
				R.styleable.FuncationEmoji_emojiBackground,
				R.drawable.foto_emoji_ime_bg);
		int ime_bg_color = typedArray.getColor(
				R.styleable.FuncationEmoji_emojiBackgroundColor, getResources().getColor(R.color.emoji_background));
		// background tab
		int bg_tab = typedArray.getResourceId(
				R.styleable.FuncationEmoji_emojiTabBackground,
				R.drawable.foto_background_tab);

		int keyboardDrawable = typedArray.getResourceId(
				R.styleable.FuncationEmoji_emojiKeyboardIcon,
				R.drawable.foto_keyboard_icon_white);
		int deleteDrawable = typedArray.getResourceId(
				R.styleable.FuncationEmoji_emojiDeleteIcon,
				R.drawable.foto_sym_keyboard_delete_holo);
		int foto_cross_spec = typedArray.getResourceId(
				R.styleable.FuncationEmoji_emojiCrossLine,
				R.drawable.foto_line_cross_spec);
		underlineColor = typedArray.getColor(
				R.styleable.FuncationEmoji_emojiUnderlineColor, getResources().getColor(R.color.new_gif_underline_color));

		int drawables[] = new int[] {
				typedArray.getResourceId(R.styleable.FuncationEmoji_emojiPeopleIcon,
						R.drawable.ic_emoji_people_light),
				typedArray.getResourceId(R.styleable.FuncationEmoji_emojiObjectsIcon,
						R.drawable.ic_emoji_objects_light),
				typedArray.getResourceId(R.styleable.FuncationEmoji_emojiNatureIcon,
						R.drawable.ic_emoji_nature_light),
				typedArray.getResourceId(R.styleable.FuncationEmoji_emojiPlacesIcon,
						R.drawable.ic_emoji_places_light),
				typedArray.getResourceId(R.styleable.FuncationEmoji_emojiSymbolsIcon,
						R.drawable.ic_emoji_symbols_light) };

		// Every attribute must be read before this point, because the TypedArray cannot be used
		// after recycling.
		typedArray.recycle();

		// A return of 0 means no themed underline color, and the attribute value is kept.
		int themeColor = ApkResourceManager.getThemeColor("underlineColor");
		if (themeColor != 0) {
			underlineColor = themeColor;
		}

		Drawable peopleIcon = ApkResourceManager.getThemeDrawable("ic_emoji_people_light");
		Drawable objectsIcon = ApkResourceManager.getThemeDrawable("ic_emoji_objects_light");
		Drawable natureIcon = ApkResourceManager.getThemeDrawable("ic_emoji_nature_light");
		Drawable placesIcon = ApkResourceManager.getThemeDrawable("ic_emoji_places_light");
		Drawable symbolsIcon = ApkResourceManager.getThemeDrawable("ic_emoji_symbols_light");
		// All five themed icons must resolve, or else every tab uses the attribute resource ids.
		if (peopleIcon != null && objectsIcon != null && natureIcon != null && placesIcon != null && symbolsIcon != null)
			iconDrawables = new Drawable[] {
					peopleIcon,
					objectsIcon,
					natureIcon,
					placesIcon,
					symbolsIcon
			};
		else
			iconDrawables = new Integer[] {
					drawables[0],
					drawables[1],
					drawables[2],
					drawables[3],
					drawables[4]
			};

		// A non-default background drawable from the style wins; otherwise the background color
		// attribute is painted.
		if (ime_bg != R.drawable.foto_emoji_ime_bg)
			rootView.setBackgroundResource(ime_bg);
		else
			rootView.setBackgroundColor(ime_bg_color);
		rootView.findViewById(R.id.foto_line_cross_spec_emoji)
				.setBackgroundResource(foto_cross_spec);
		backKeyboardButton.setBackgroundResource(bg_tab);
		backSpaceButton.setBackgroundResource(bg_tab);

		Drawable themeKeyboardIcon = ApkResourceManager.getThemeDrawable("back_keyboard_icon");
		if (themeKeyboardIcon != null) {
			backKeyboardButton.setImageDrawable(themeKeyboardIcon);
		} else
			backKeyboardButton.setImageResource(keyboardDrawable);
		// Themed delete icon. A null result falls back to the attribute or default delete
		// drawable.
		Drawable themeDeleteIcon = ApkResourceManager.getDrawable(6);
		if (themeDeleteIcon != null) {
			backSpaceButton.setImageDrawable(themeDeleteIcon);
		} else
			backSpaceButton.setImageResource(deleteDrawable);
	}

	private void initViews() {
		preferences = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Inflated with this view as the parent. The empty click listener that follows makes the
		// panel clickable, so it consumes taps rather than letting them fall through.
		rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.foto_emoji_layout, this);
		//block bubbling event
		rootView.findViewById(R.id.emoji_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
			
		});

		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		backSpaceButton = (ImageButton) rootView.findViewById(R.id.back_space);
		backKeyboardButton = (ImageButton) rootView.findViewById(R.id.back_keyboard);

		// Delayed so that setupPages runs after the constructor has assigned iconDrawables, whose
		// length it reads.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setupPages();
			}
		}, 50);
	}

    /**
     * Creates page i from categoryArrayIds[i], then connects the pager, strip and buttons. The
     * buttons have no listeners until this has run.
     */
    private void setupPages() {

        gridViews = new ArrayList<GridView>();

        // This is always five, whichever branch filled the array, matching the five category
        // arrays.
        int size = iconDrawables.length;

        String[] emoji_arr = null;
        EmojiGridAdapter emojiGridAdapter = null;
        GridView gridView = null;
        for (int i = 0; i < size; i++) {
            // Loaded again each time pages are built, so every grid gets its own array.
            emoji_arr = getResources().getStringArray(categoryArrayIds[i]);
            emojiGridAdapter = new EmojiGridAdapter(getContext(), emoji_arr);
            gridView = (GridView) View.inflate(getContext(),
                    R.layout.foto_emoji_gridview, null);
            gridView.setAdapter(emojiGridAdapter);
            gridViews.add(gridView);
            // Item clicks read the emoji's hex string back from the tag that getView stores under
            // the cell's id.
            gridView.setOnItemClickListener(gridItemClickListener);
        }

        pagerAdapter = new EmojiPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        tabStrip.setViewPager(viewPager);
        tabStrip.setIndicatorColor(underlineColor);
        // choose the correct tab
        viewPager.setCurrentItem(preferences.getInt(LAST_TAB_KEY, 0));
        // setup buttons
        backSpaceButton.setOnClickListener(clickListener);
        // The long press starts repeated deletes, and the touch listener ends them on release.
        backSpaceButton.setOnLongClickListener(longClickListener);
        backSpaceButton.setOnTouchListener(touchListener);
        backKeyboardButton.setOnClickListener(backKeyboardClickListener);
    }

	private void saveRecentEmoji(String savedStr) {
		String recentEmojiStr = preferences.getString(RECENT_KEY, null);
		// first time store or first emoji
		if (TextUtils.isEmpty(recentEmojiStr))
			recentEmojiStr = savedStr + ",";
		else {
			List<String> recents = new ArrayList<String>(
					Arrays.asList(recentEmojiStr.split(",")));
			// move the emoji to the end of the list
			for (int i = recents.size() - 1; i >= 0; i--)
				if (recents.get(i).equals(savedStr)) {
					recents.remove(i);
					break;
				}
			recents.add(savedStr);
			StringBuilder sb = new StringBuilder();
			for (String str : recents) {
				sb.append(str);
				sb.append(",");
			}
			recentEmojiStr = sb.toString();

		}

		preferences.edit().putString(RECENT_KEY, recentEmojiStr).commit();
		// refresh the recent page
		refreshRecentPage();
	}

	private void refreshRecentPage() {
		String recentEmojiStr = preferences.getString(RECENT_KEY, null);
		if (!TextUtils.isEmpty(recentEmojiStr)) {
			emptyRecentView.setVisibility(View.GONE);
			String[] recentEmojis = recentEmojiStr.split(",");
			// reverse the array
			Collections.reverse(Arrays.asList(recentEmojis));
			EmojiGridAdapter recentGridAdapter = (EmojiGridAdapter) gridViews
					.get(0).getAdapter();
			recentGridAdapter.setEmojis(recentEmojis);
			recentGridAdapter.notifyDataSetChanged();
		}
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored until setEventListener has been called.
			if (listener != null)
				listener.onBackspace();
		}
	};
	private OnClickListener backKeyboardClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null)
				listener.onKeyboardBack();
		}
	};

	private OnLongClickListener longClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (listener == null) return false;
			longPressing = true;
			handler.post(repeatRunnable);
			// Consumes the long click, so the plain click does not add another backspace when the
			// finger lifts.
			return true;
		}
	};
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			// Only release or cancel stops the repeat. Returning false lets the button keep
			// handling its own click and long-click.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				if (longPressing) {
					longPressing = false;
					handler.removeCallbacks(repeatRunnable);
				}
			}
			return false;
		}
	};

	/**
	 * One backspace, then another post after 50 ms, about 20 per second while held.
	 */
	private Runnable repeatRunnable = new Runnable() {
		@Override
		public void run() {
			if (longPressing) {
				listener.onBackspace();
				handler.postDelayed(this, 50);
			}
		}
	};
	private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tag is keyed by the cell's own view id, set in getView, and holds the hex string
			// rather than the displayed characters.
			String savedStr = (String) view.getTag(view.getId());
			if (listener != null)
				listener.onEmojiPicked(savedStr);
		}
	};
	private AdapterView.OnItemClickListener recentItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String savedStr = (String) view.getTag(view.getId());
			if (listener != null)
				listener.onEmojiPicked(savedStr);
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Saved synchronously. setupPages reads the value back, with a default of 0.
			preferences.edit().putInt(LAST_TAB_KEY, position).commit();
		}

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

	/**
	 * Hands out the prebuilt grids by position, with the count taken from gridViews.
	 */
	private class EmojiPagerAdapter extends PagerAdapter implements
			PagerSlidingTabStrip.IconPagerAdapter {

		@Override
		public int getCount() {
			return gridViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the view as its own page key, and isViewFromObject compares by identity.
			View v = gridViews.get(position);
			container.addView(v);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the grid from the pager but keeps it in gridViews for reuse.
			container.removeView(gridViews.get(position));
		}

		// tab icon of the page
		@Override
		public Object getPageIcon(int position) {
			// A Drawable or an Integer resource id, depending on the constructor's branch.
			return iconDrawables[position];
		}
	}	
	
	/**
	 * Maps an array of hex code point strings to text cells. Each cell shows the decoded
	 * characters and keeps the hex string as a tag.
	 */
	class EmojiGridAdapter extends BaseAdapter {

		private String[] emojis;
		private LayoutInflater inflater;

		public EmojiGridAdapter(Context context, String[] emojis) {
			this.inflater = LayoutInflater.from(context);
			this.emojis = emojis;
		}

		/**
		 * Replaces the data without refreshing. The caller must call notifyDataSetChanged so the
		 * grid redraws.
		 */
		public void setEmojis(String[] emojis) {
			this.emojis = emojis;
		}

		@Override
		public int getCount() {
			return emojis.length;
		}

		@Override
		public Object getItem(int position) {
			return emojis[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			EmojiCellHolder holder;
			// Inflates a cell only when there is no view to recycle. The TextView itself is the
			// cell root, and the holder is stored as its plain tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.foto_emoji_cell, null);
				holder = new EmojiCellHolder((TextView) convertView);
				convertView.setTag(holder);
			}

			holder = (EmojiCellHolder) convertView.getTag();

			// Reads the hex string as a code point and converts it to UTF-16. For example, "2764"
			// gives 0x2764 as one char, and "1f600" gives two. Input that is not hex throws
			// NumberFormatException.
			String savedStr = String.valueOf(Character.toChars(Integer.decode(
					"0x" + emojis[position]).intValue()));
			holder.emojiText.setText(savedStr);
			// Uses the keyed tag slot, so it does not overwrite the holder stored in the plain
			// tag. The key is the cell's resource id.
			holder.emojiText.setTag(holder.emojiText.getId(), emojis[position]);
			// Captures the final position, so a click reports the emoji bound in this call.
			holder.emojiText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onEmojiPicked(emojis[position]);
				}
			});
			return convertView;
		}
	}

	static class EmojiCellHolder {
		public TextView emojiText;

		public EmojiCellHolder(TextView emojiText) {
			this.emojiText = emojiText;
		}
	}

	/**
	 * Same preference file and tab key names as the other emoji view, so these values are stored
	 * in the same file.
	 */
	private static final String PREFERENCES_NAME = "emoji_preferences";
	private static final String LAST_TAB_KEY = "last_tab";
	private static final String RECENT_KEY = "recent_remoji";

	public EmojiListener getEventListener() {
		return listener;
	}

	/**
	 * Can be replaced at any time. While it is null, picks and backspaces are dropped.
	 */
	public void setEventListener(EmojiListener listener) {
		this.listener = listener;
	}

	public interface EmojiListener {
		void onEmojiPicked(String emoji);

		void onBackspace();

		void onKeyboardBack();
	}

}
