/*
 * Shows a string array as a grid of text cells and reports taps to a FaceEmojiListener. The
 * protected constructor inflates the layout, styles it from the FuncationArtEmoji attributes,
 * fills the grid and wires the buttons; subclasses pass their own array and column count through
 * it. A long press on backspace sets longPressing and posts repeatRunnable, which calls
 * onBackspace and reposts itself every 50 ms until a touch up or cancel clears the flag and
 * removes it. The listener can be set at any time, and taps before that are ignored.
 */
package com.vellaria.simplekeyboard.ui.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.vellaria.simplekeyboard.R;

/**
 * Grid of text faces; a tap types the face. Backspace deletes, and repeats every 50 ms while held;
 * the keyboard button goes back.
 */
public class FaceEmojiView extends LinearLayout {

    private FaceEmojiListener listener;
    private GridView gridView;
    private ImageButton backSpaceButton;
    private ImageButton backKeyboardButton;
    private boolean longPressing;
    /**
     * Bound to the main looper so the repeat runs on the UI thread, the same thread as the touch
     * events that stop it.
     */
    private Handler handler = new Handler(getContext().getMainLooper());

    public FaceEmojiView(Context context) {
        this(context, null);
    }

    public FaceEmojiView(Context context, AttributeSet attrs) {
        // Uses the same default style attribute as ArtEmojiView, so both views resolve the same
        // styling unless a caller passes another.
        this(context, attrs, R.attr.funArtEmojiViewStyle);
    }

    public FaceEmojiView(Context context, AttributeSet attrs, int defStyle) {
        // The face list in three columns; ArtEmojiView calls the protected constructor with its
        // own array and two columns.
        this(context, attrs, defStyle, R.array.face_emoji_list, 3);
    }

    /**
     * Shows the texts of the given string array in a grid of the given number of columns.
     */
    protected FaceEmojiView(Context context, AttributeSet attrs, int defStyle, int textArrayId, int columns) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.foto_text_emoji_layout, this);
        gridView = (GridView) findViewById(R.id.text_emoji_gridview);
        backSpaceButton = (ImageButton) findViewById(R.id.text_emoji_back_space);
        backKeyboardButton = (ImageButton) findViewById(R.id.text_emoji_back_keyboard);

        // Same styleable as the sticker panel.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FuncationArtEmoji, defStyle,
                R.style.FuncationArtEmoji);
        int keyboardIcon = a.getResourceId(R.styleable.FuncationArtEmoji_artKeyboardIcon, R.drawable.foto_keyboard_icon_white);
        int background = a.getResourceId(R.styleable.FuncationArtEmoji_artBackground, R.color.emoji_background);
        int backgroundColor = a.getColor(R.styleable.FuncationArtEmoji_artBackgroundColor, getResources().getColor(R.color.emoji_background));
        int buttonBackground = a.getResourceId(R.styleable.FuncationArtEmoji_artTabBackground, R.drawable.foto_background_tab);
        int deleteIcon = a.getResourceId(R.styleable.FuncationArtEmoji_artDeleteIcon, R.drawable.foto_sym_keyboard_delete_holo);
        int crossLine = a.getResourceId(R.styleable.FuncationArtEmoji_artCrossLine, R.drawable.foto_line_cross_spec);
        a.recycle();

        // Comparing the id to the default tells whether the style supplied a background resource;
        // if it did not, the colour attribute is used, which itself defaults to the
        // emoji_background colour.
        if (background != R.color.emoji_background) {
            setBackgroundResource(background);
        } else {
            setBackgroundColor(backgroundColor);
        }
        findViewById(R.id.text_emoji_line_cross_spec).setBackgroundResource(crossLine);
        backKeyboardButton.setBackgroundResource(buttonBackground);
        backSpaceButton.setBackgroundResource(buttonBackground);
        backKeyboardButton.setImageResource(keyboardIcon);
        backSpaceButton.setImageResource(deleteIcon);

        final String[] texts = getResources().getStringArray(textArrayId);
        gridView.setNumColumns(columns);
        gridView.setAdapter(new ArrayAdapter<String>(context, R.layout.foto_text_emoji_item, texts));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // position indexes the same array the adapter shows, so the reported text is
                    // exactly the tapped cell's text.
                    listener.onEmojiPicked(texts[position]);
                }
            }
        });

        backKeyboardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onKeyboardBack();
                }
            }
        });
        backSpaceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackspace();
                }
            }
        });
        backSpaceButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener == null) {
                    return false;
                }
                // The flag is raised before the first post, and the runnable checks it on each
                // run, so clearing it stops the loop even if a post is already queued.
                longPressing = true;
                handler.post(repeatRunnable);
                // Returning true consumes the long click, so the plain click handler does not also
                // fire when the finger lifts.
                return true;
            }
        });
        backSpaceButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // This only stops the repeat. Returning false lets the button still process the
                // touch for its own click and long-click detection.
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && longPressing) {
                    longPressing = false;
                    handler.removeCallbacks(repeatRunnable);
                }
                return false;
            }
        });
    }

    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (longPressing) {
                // The first run comes right away from the long click and later runs every 50 ms,
                // so holding one second after the long press sends about 20 backspaces.
                listener.onBackspace();
                handler.postDelayed(this, 50);
            }
        }
    };

    /**
     * The handlers read this field on each event, so a listener set or replaced later takes effect
     * at once.
     */
    public void setEventListener(FaceEmojiListener listener) {
        this.listener = listener;
    }

    public interface FaceEmojiListener {
        void onEmojiPicked(String text);

        void onBackspace();

        void onKeyboardBack();
    }
}
