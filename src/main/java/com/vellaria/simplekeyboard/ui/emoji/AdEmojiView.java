/*
 * Builds a tabbed emoji picker for the keyboard. The constructor inflates the layout and resolves
 * style attributes, letting theme values from ApkResourceManager override the background, icons
 * and indicator color. A post delayed by 50 ms then builds one RecyclerView grid per category,
 * with a full-width header cell before the emojis on the first grid. A ViewPager shows the grids
 * through AdPagerAdapter, the tab strip draws each tab from iconDrawables, and the selected tab
 * index is saved to SharedPreferences so it is restored on the next build. Emoji taps, backspace
 * (including a repeating long press) and the keyboard button go to the host's AdEmojiListener,
 * when one is set.
 */
package com.vellaria.simplekeyboard.ui.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;

import java.util.ArrayList;

/**
 * Tabbed emoji picker view. Each tab is a grid of emoji cells; the first tab
 * starts with a full-width ad header cell.
 */
public class AdEmojiView extends LinearLayout {

    // preference name for the emoji feature
    private static final String PREFERENCES_NAME = "emoji_preferences";
    /**
     * Key for the index of the last selected tab. It is written on every page change and read
     * once, when the pages are built.
     */
    private static final String LAST_TAB_KEY = "last_tab";

    /**
     * Static, so every instance shares it, and each constructor overwrites it. It holds either
     * five themed Drawables or five Integer resource ids, so getPageIcon can return either type.
     * Its length sets how many pages setupPages builds.
     */
    private static Object[] iconDrawables = null;
    /**
     * Emoji string arrays in tab order. Entry i must match icon i in iconDrawables. Each string is
     * a hex code point that is parsed when a cell is bound.
     */
    private static final int[] categoryArrayIds = { R.array.foto_emoji_faces, R.array.foto_emoji_objects,
            R.array.foto_emoji_nature, R.array.foto_emoji_places, R.array.foto_emoji_symbols };
    /**
     * One prebuilt page per category, kept for the lifetime of this view. The pager adds and
     * removes these same instances rather than creating new ones.
     */
    private ArrayList<RecyclerView> pageViews;
    private AdPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private View rootView;
    private ImageButton backSpaceButton;
    private ImageButton backKeyboardButton;
    private int underlineColor;

    // emoji event listener
    private AdEmojiListener listener;
    private SharedPreferences preferences;
    /**
     * Set from a backspace long press until the finger lifts or the gesture is cancelled.
     * repeatRunnable re-posts itself only while this is true.
     */
    private boolean longPressing;
    /**
     * Bound to the main looper, so repeated backspaces run on the UI thread. getContext() already
     * works here because field initializers run after the superclass constructor.
     */
    private Handler handler = new Handler(getContext().getMainLooper());

    public AdEmojiView(Context context) {
        this(context, null);
    }

    public AdEmojiView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.funEmojiViewStyle);
    }

 
    /**
     * initViews must run first, because everything after it uses rootView and the two buttons it
     * looks up. Attribute values fall back to the FuncationEmoji style and to built-in drawables.
     */
    public AdEmojiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FuncationEmoji, defStyle,
                R.style.FuncationEmoji);
        // background layout
        int ime_bg = typedArray.getResourceId(R.styleable.FuncationEmoji_emojiBackground,
                R.drawable.foto_emoji_ime_bg);
        int ime_bg_color = typedArray.getColor(R.styleable.FuncationEmoji_emojiBackgroundColor, getResources()
                .getColor(R.color.emoji_background));
        // background tab
        int bg_tab = typedArray.getResourceId(R.styleable.FuncationEmoji_emojiTabBackground,
                R.drawable.foto_background_tab);

        int keyboardDrawable = typedArray.getResourceId(R.styleable.FuncationEmoji_emojiKeyboardIcon,
                R.drawable.foto_keyboard_icon_white);
        int deleteDrawable = typedArray.getResourceId(R.styleable.FuncationEmoji_emojiDeleteIcon,
                R.drawable.foto_sym_keyboard_delete_holo);
        int foto_cross_spec = typedArray.getResourceId(R.styleable.FuncationEmoji_emojiCrossLine,
                R.drawable.foto_line_cross_spec);
        underlineColor = typedArray.getColor(R.styleable.FuncationEmoji_emojiUnderlineColor,
                getResources().getColor(R.color.new_gif_underline_color));

        int drawables[] = {
                typedArray.getResourceId(R.styleable.FuncationEmoji_emojiPeopleIcon, R.drawable.ic_emoji_people_light),
                typedArray.getResourceId(R.styleable.FuncationEmoji_emojiObjectsIcon, R.drawable.ic_emoji_objects_light),
                typedArray.getResourceId(R.styleable.FuncationEmoji_emojiNatureIcon, R.drawable.ic_emoji_nature_light),
                typedArray.getResourceId(R.styleable.FuncationEmoji_emojiPlacesIcon, R.drawable.ic_emoji_places_light),
                typedArray.getResourceId(R.styleable.FuncationEmoji_emojiSymbolsIcon, R.drawable.ic_emoji_symbols_light) };

        // Recycled only after every attribute has been read, because the TypedArray must not be
        // used afterwards.
        typedArray.recycle();

        // A result of 0 is treated as "no themed color", so the attribute color is kept in that
        // case.
        int themeColor = ApkResourceManager.getThemeColor("underlineColor");
        if (themeColor != 0) {
            underlineColor = themeColor;
        }

        Drawable peopleIcon = ApkResourceManager.getThemeDrawable("ic_emoji_people_light");
        Drawable objectsIcon = ApkResourceManager.getThemeDrawable("ic_emoji_objects_light");
        Drawable natureIcon = ApkResourceManager.getThemeDrawable("ic_emoji_nature_light");
        Drawable placesIcon = ApkResourceManager.getThemeDrawable("ic_emoji_places_light");
        Drawable symbolsIcon = ApkResourceManager.getThemeDrawable("ic_emoji_symbols_light");
        // Themed icons are used only when all five resolve. If any one is missing, every tab falls
        // back to the attribute resource ids, so themed and default icons are never mixed.
        if (peopleIcon != null && objectsIcon != null && natureIcon != null && placesIcon != null && symbolsIcon != null) {
            iconDrawables = new Drawable[]{
                    peopleIcon,
                    objectsIcon,
                    natureIcon,
                    placesIcon,
                    symbolsIcon
            };
        }
        else {
            iconDrawables = new Integer[]{
                    drawables[0],
                    drawables[1],
                    drawables[2],
                    drawables[3],
                    drawables[4]
            };

        }

        // A background drawable set through the style wins. When the attribute still equals the
        // default drawable id, the plain background color is applied instead.
        if (ime_bg != R.drawable.foto_emoji_ime_bg)
            rootView.setBackgroundResource(ime_bg);
        else {
            rootView.setBackgroundColor(ime_bg_color);
        }
        rootView.findViewById(R.id.foto_line_cross_spec_emoji).setBackgroundResource(foto_cross_spec);
        backKeyboardButton.setBackgroundResource(bg_tab);
        backSpaceButton.setBackgroundResource(bg_tab);

        Drawable themeKeyboardIcon = ApkResourceManager.getThemeDrawable("back_keyboard_icon");
        if (themeKeyboardIcon != null) {
            backKeyboardButton.setImageDrawable(themeKeyboardIcon);
        }
        else {
            backKeyboardButton.setImageResource(keyboardDrawable);
        }
        // Themed delete icon from ApkResourceManager. When that returns null, the attribute or
        // default delete drawable is used.
        Drawable themeDeleteIcon = ApkResourceManager.getDrawable(6);
        if (themeDeleteIcon != null) {
            backSpaceButton.setImageDrawable(themeDeleteIcon);
        }
        else {
            backSpaceButton.setImageResource(deleteDrawable);

        }
    }

    private void initViews() {
        preferences = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Inflates with this view as the parent, so the layout's views become its children and the
        // lookups below search them. The empty click listener that follows makes the panel
        // clickable, so taps between cells are consumed here and do not pass through to views
        // behind it.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.foto_emoji_layout, this);
        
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

        // Page setup is deferred so that it runs after the constructor has filled iconDrawables,
        // whose length setupPages reads. Calling it directly here would find that array unset on
        // the first instance.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setupPages();
            }
        }, 50);
    }

    /**
     * Builds page i from categoryArrayIds[i] for each icon, then wires the pager, tab strip and
     * buttons. Button listeners are attached only here, so the buttons do nothing until this post
     * has run.
     */
    private void setupPages() {

        pageViews = new ArrayList<RecyclerView>();

        int size = iconDrawables.length;

        String[] emoji_arr = null;
        RecyclerView rv = null;

        for (int i = 0; i < size; i++) {
            emoji_arr = getResources().getStringArray(categoryArrayIds[i]);

            rv = (RecyclerView) View.inflate(getContext(), R.layout.foto_emoji_page_layout, null);

            // Seven columns per row. The first page's span lookup relies on the same 7.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 7);
            rv.setLayoutManager(layoutManager);

            //add ad to the first page
            if (i == 0) {
                // On the first page, adapter position 0 takes all 7 spans, so the header fills its
                // own row. Positions 1 to 7 form the first emoji row, and position 8 starts the
                // second.
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        //the ad header spans the whole row
                        return position == 0 ? 7 : 1;
                    }
                });
                rv.setAdapter(new AdPageAdapter(emoji_arr, true));
            }
            else {
                rv.setAdapter(new AdPageAdapter(emoji_arr, false));
            }

            pageViews.add(rv);
        }

        pagerAdapter = new AdPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        // Tab selections reach pageChangeListener through the strip. That listener persists the
        // index that is restored just below, which defaults to 0 on first run.
        tabStrip.setViewPager(viewPager);
        tabStrip.setIndicatorColor(underlineColor);
        // choose the correct tab
        viewPager.setCurrentItem(preferences.getInt(LAST_TAB_KEY, 0));
        // setup buttons
        backSpaceButton.setOnClickListener(clickListener);
        // A long press starts the repeating delete. The touch listener is needed to stop it,
        // because the long-click callback has no release event.
        backSpaceButton.setOnLongClickListener(longClickListener);
        backSpaceButton.setOnTouchListener(touchListener);
        backKeyboardButton.setOnClickListener(backKeyboardClickListener);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Null-checked because setEventListener may not have been called yet.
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
            if (listener == null)
                return false;
            // Returning true consumes the long click, so releasing the button does not also fire
            // the plain click's single backspace.
            longPressing = true;
            handler.post(repeatRunnable);
            return true;
        }
    };
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            // Stops the repeat on release or cancel. Returning false leaves click and long-click
            // detection to the button itself.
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
     * Deletes once, then re-posts itself after 50 ms. A further one-second hold after the long
     * press fires gives about 20 more backspaces (1000 / 50).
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

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // commit writes synchronously on the UI thread. The stored index becomes the starting
            // tab the next time pages are built.
            preferences.edit().putInt(LAST_TAB_KEY, position).commit();
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Serves the prebuilt pages by position. The count follows pageViews, so this adapter is set
     * only after setupPages has filled that list.
     */
    private class AdPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconPagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored page and returns the view itself as the page key, which
            // isViewFromObject matches by identity.
            View v = pageViews.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page from the pager but keeps it in pageViews, so instantiateItem can
            // add the same instance again later.
            container.removeView(pageViews.get(position));
        }

        // tab icon of the page
        @Override
        public Object getPageIcon(int position) {
            // Either a Drawable or an Integer resource id, depending on which branch the
            // constructor took.
            return iconDrawables[position];
        }
    }

    /**
     * Adapter for RecyclerView that renders the ad item and emoji items
     */
    class AdPageAdapter extends RecyclerView.Adapter<AdPageAdapter.AdPageViewHolder> {

        // ad block view
        public LinearLayout adContainer;
        /**
         * Hex code point strings from one category array, in display order.
         */
        private String[] emojis;
        /**
         * When true, adapter position 0 is the header and every emoji sits one position later.
         */
        private boolean hasAdHeader;
        private final int EMOJI_VIEW_TYPE = 0;
        private final int AD_VIEW_TYPE = 1;

        public AdPageAdapter(String[] emojis, boolean hasAdHeader) {
            this.emojis = emojis;
            this.hasAdHeader = hasAdHeader;
        }

        @Override
        public AdPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            // Header cells inflate the ad layout and record its container in adContainer. That
            // field holds the container of the most recent header created.
            switch (viewType) {
                case EMOJI_VIEW_TYPE:
                    v = inflate(getContext(), R.layout.foto_emoji_cell, null);
                    break;
                case AD_VIEW_TYPE:
                    v = inflate(getContext(), R.layout.foto_emoji_ad_layout, null);
                    adContainer = (LinearLayout) v.findViewById(R.id.foto_emoji_ad_container);
                    break;
            }
            AdPageViewHolder holder = new AdPageViewHolder(v, viewType);
            return holder;
        }

        @Override
        public void onBindViewHolder(AdPageViewHolder viewHolder, int position) {

            if (viewHolder.viewType == EMOJI_VIEW_TYPE) {
                // Shifts the position back past the header, so with a header, position 1 maps to
                // emojis[0].
                if (hasAdHeader)
                    position -= 1;
                // Parses the hex string as a code point and converts it to UTF-16. For example,
                // "1f600" becomes 0x1F600, which needs two chars. A non-hex entry throws
                // NumberFormatException.
                String savedStr = String.valueOf(Character.toChars(Integer.decode("0x" + emojis[position]).intValue()));
                viewHolder.emojiText.setText(savedStr);
                // give the view a tag to identify which emoji was clicked
                viewHolder.emojiText.setTag(emojis[position]);
                // The click handler reads the view's tag instead of capturing the position, so it
                // reports the raw hex string of whatever emoji the recycled cell shows now.
                viewHolder.emojiText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onEmojiPicked((String) v.getTag());
                    }
                });
            }
            else if (viewHolder.viewType == AD_VIEW_TYPE) {

            }

        }

        public int getItemViewType(int position) {

            if (hasAdHeader && position == 0)
                return AD_VIEW_TYPE;

            return EMOJI_VIEW_TYPE;
        }

        @Override
        public int getItemCount() {
            // With a header the count is one larger, so 80 emojis give 81 items.
            if (hasAdHeader)
                return emojis.length + 1;
            return emojis.length;
        }

        /**
         * A ViewHolder that is used for emoji items and the ad header
         */
        class AdPageViewHolder extends RecyclerView.ViewHolder {

            public TextView emojiText;
            /**
             * The type given at creation. emojiText is set only for emoji cells and stays null for
             * the header.
             */
            public int viewType;

            public AdPageViewHolder(View itemView, int viewType) {
                super(itemView);
                this.viewType = viewType;
                if (viewType == EMOJI_VIEW_TYPE) {
                    this.emojiText = (TextView) itemView.findViewById(R.id.imageView);
                }
            }
        }
    }

    public AdEmojiListener getEventListener() {
        return listener;
    }

    /**
     * Can be set at any time. While it is null, taps and backspaces are dropped and a long press
     * does not start repeating.
     */
    public void setEventListener(AdEmojiListener listener) {
        this.listener = listener;
    }

    public interface AdEmojiListener {
        void onEmojiPicked(String code);

        void onBackspace();

        void onKeyboardBack();
    }

}
