/*
 * Shows clipboard history as a grid inside the keyboard, with buttons to go back to the keyboard
 * and to delete. The constructor inflates the layout, applies styled colors and icons, and lets
 * theme drawables override the icons. It also posts loadClipboard 50 ms later. loadClipboard
 * merges the system's current clip into a history that AppPreferences keeps as one string joined
 * by "_CLIPBOARD_SPLIT_". It then builds the grid adapter over the shared clipboardItems list and
 * wires every click and touch handler to the ClipboardListener. Holding backspace repeats deletes
 * through a Handler until the finger lifts.
 */
package com.vellaria.simplekeyboard.ui.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;
import com.vellaria.simplekeyboard.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClipboardView extends  LinearLayout {
    private GridView gridView;
    private ClipboardAdapter adapter;
    private ClipboardListener listener;
    private List<String> clipboardItems = new ArrayList<>();
    private List<String> savedItems = new ArrayList<>();
    private ClipboardManager clipboardManager;
    private ImageView backKeyboardButton;
    private ImageView backSpaceButton;

    private View rootView;
    private TextView lineCrossView;
    private TextView longPressHint;
    private int textColor;
    private int backgroundColor;
    private int hintTextColor;

    private Handler handler = new Handler();
    private boolean deleting;
    /**
     * Repeats a delete every 50 ms while deleting stays true; the long-click handler starts it and
     * the touch handler clears the flag and the pending callback.
     */
    private Runnable deleteRunnable = new Runnable() {
        @Override
        public void run() {
            if(deleting) {
                listener.onDeleteClick();
                handler.postDelayed(this, 50);
            }
        }
    };
    /**
     * clipboardItems is cleared first because loadClipboard only appends to it.
     */
    public void setEventListener(ClipboardListener listener) {
        this.listener = listener;
        // The panel is kept between openings; each opening lists the clip of the moment.
        if (adapter != null) {
            clipboardItems.clear();
            loadClipboard();
        }
    }
    public ClipboardView(Context context) {
        this(context, null);
    }

    public ClipboardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.funClipboardViewStyle);
    }

    public ClipboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views are inflated before the styled attributes are read, since those attributes are
        // applied straight onto the inflated children.
        initViews();
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.FunctionClipboard, defStyleAttr, R.style.FunctionClipboard);

        // If the background drawable is still the default, the themed color is used instead.
        int backgroundDrawableId = a.getResourceId(R.styleable.FunctionClipboard_clipboardBackground, R.drawable.foto_emoji_ime_bg);
        int funBgColor = a.getColor(R.styleable.FunctionClipboard_clipboardBackgroundColor,
                getResources().getColor(R.color.emoji_background));
        if (backgroundDrawableId != R.drawable.foto_emoji_ime_bg) {
            rootView.setBackgroundResource(backgroundDrawableId);
        } else {
            rootView.setBackgroundColor(funBgColor);
        }

        textColor = a.getColor(R.styleable.FunctionClipboard_clipboardItemTextColor,getResources().getColor(R.color.white));

        backgroundColor = a.getColor(R.styleable.FunctionClipboard_clipboardItemBackgroundColor,getResources().getColor(R.color.colorPrimary));

        int lineCrossId = a.getResourceId(R.styleable.FunctionClipboard_clipboardCrossLine,R.drawable.foto_line_cross_spec_klp_transparent);
        lineCrossView.setBackgroundResource(lineCrossId);

        hintTextColor = a.getColor(R.styleable.FunctionClipboard_clipboardHintColor,getResources().getColor(R.color.white));
        longPressHint.setTextColor(hintTextColor);

        int backKeyboardIconId = a.getResourceId(R.styleable.FunctionClipboard_clipboardKeyboardIcon,R.drawable.foto_keyboard_icon_white);
        int backspaceIconId = a.getResourceId(R.styleable.FunctionClipboard_clipboardBackspaceIcon,R.drawable.foto_sym_keyboard_delete_holo);

        Drawable backKeyboardIconDrawable = ApkResourceManager.getThemeDrawable("back_keyboard_icon");
        if(backKeyboardIconDrawable!=null){
            backKeyboardButton.setImageDrawable(backKeyboardIconDrawable);
        }else {
            backKeyboardButton.setImageResource(backKeyboardIconId);
        }

        // The theme drawable wins when present; otherwise the styled backspace icon is used.
        Drawable backKeySpaceIconDrawable = ApkResourceManager.getDrawable(6);
        if(backKeySpaceIconDrawable!=null) {
            backSpaceButton.setImageDrawable(backKeySpaceIconDrawable);
        }else {
            backSpaceButton.setImageResource(backspaceIconId);
        }

        // The TypedArray is recycled only after every attribute has been read.
        a.recycle();
    }

    private void initViews() {
        rootView=View.inflate(getContext(), R.layout.foto_clipboard_layout, this);
        // The empty listener makes the panel clickable, so taps on its background are consumed
        // rather than passing to views behind it.
        rootView.findViewById(R.id.clipboard_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing;
            }
        });
        lineCrossView=(TextView)findViewById(R.id.clipboard_line_cross_spec);
        longPressHint=(TextView)findViewById(R.id.clipboard_long_press);
        gridView=(GridView)rootView.findViewById(R.id.clipboard_layout_gridview);
        backKeyboardButton=(ImageView)rootView.findViewById(R.id.back_keyboard);
        backSpaceButton=(ImageView)rootView.findViewById(R.id.back_space);

        // Loading runs after a 50 ms delay rather than inside the constructor, so the grid fills
        // after construction has finished.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loadClipboard();
            }
        },50);
    }

    private void loadClipboard() {
        clipboardManager=(ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        //add the clipboard's current item;
        String clipText = null;
        // Only the text of the first clip item is taken; non-text clips leave clipText null and
        // add nothing.
        ClipData clipData = clipboardManager.getPrimaryClip();

        if (clipData != null) {
            ClipData.Item itemAt = clipData.getItemAt(0);
            if (itemAt != null) {
                if (itemAt.getText() != null) {
                    clipText = itemAt.getText().toString();
                }
            }
        }
        //get the saved items
        String items=AppPreferences.getClipboardStrings();
        // Example: stored "b_CLIPBOARD_SPLIT_c" with clip "a" gives the list [a, b, c] and stores
        // "a_CLIPBOARD_SPLIT_b_CLIPBOARD_SPLIT_c"; a clip of "b" is already saved and only [b, c]
        // is shown.
        if(!"".equals(items)){
            //append the scanned clipboard strings to the saved string.
            savedItems= Arrays.asList(items.split("_CLIPBOARD_SPLIT_"));
            if(clipText!=null&&!"".equals(clipText)) {
                if (!savedItems.contains(clipText)) {
                    clipboardItems.add(clipText);
                    String joinStr=clipText+ "_CLIPBOARD_SPLIT_"+items;
                    AppPreferences.setClipboardStrings(joinStr);
                }
            }
            clipboardItems.addAll(savedItems);
        }else{
            //initiate write the clipboard's
            if(clipText!=null&&!"".equals(clipText)) {
                AppPreferences.setClipboardStrings(clipText);
                clipboardItems.add(clipText);
            }
        }

        // The adapter holds the same list object as clipboardItems, so later removals show up
        // after notifyDataSetChanged.
        adapter=new ClipboardAdapter(clipboardItems,getContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A grid tap needs a listener already set, since the listener is called without a
                // null check.
                String text=clipboardItems.get(position);
                listener.onItemSelected(text);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored string is rebuilt from the remaining entries with a trailing
                // separator; String.split drops the trailing empty piece on the next load, e.g.
                // [a, c] is stored as "a_CLIPBOARD_SPLIT_c_CLIPBOARD_SPLIT_".
                clipboardItems.remove(position);
                String str="";
                for(String s:clipboardItems){
                    str+=s+"_CLIPBOARD_SPLIT_";
                }
                AppPreferences.setClipboardStrings(str);
                //clear the clipboard.
                ClipData clip = ClipData.newPlainText("text", "");
                clipboardManager.setPrimaryClip(clip);
                //call listener
                listener.onItemRemoved();
                adapter.notifyDataSetChanged();
                // Consumed, so the release doesn't also tap the entry that moved into this place.
                return true;
            }
        });

        backKeyboardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onBackClick();
            }
        });

        backSpaceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onDeleteClick();
            }
        });
        backSpaceButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false without a listener leaves the long press unconsumed and starts
                // no repeat.
                if (listener == null) {
                    return false;
                }
                deleting = true;
                handler.post(deleteRunnable);
                return true;
            }
        });
        backSpaceButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                // Lifting or cancelling the touch ends the repeat; returning false lets the click
                // and long-click handlers still receive the events.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (deleting) {
                        deleting = false;
                        handler.removeCallbacks(deleteRunnable);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Callbacks for picking an entry, deleting a character, going back to the keyboard and
     * removing an entry.
     */
    public interface ClipboardListener {
        void onItemSelected(String text);

        void onDeleteClick();

        void onBackClick();

        void onItemRemoved();
    }
    public class ClipboardAdapter  extends BaseAdapter{

        private List<String> items;
        private Context context;
        public ClipboardAdapter(List<String> items, Context context) {
            this.items=items;
            this.context=context;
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
            if(convertView==null){
                convertView=View.inflate(context,R.layout.foto_clipboard_item,null);
                ClipboardItemHolder holder=new ClipboardItemHolder();
                holder.textView=(TextView)convertView.findViewById(R.id.tv_clipboard);
                holder.background=(RelativeLayout)convertView.findViewById(R.id.ll_clipboard_bg);
                convertView.setTag(holder);
            }
            ClipboardItemHolder viewHolder = (ClipboardItemHolder)convertView.getTag();
            viewHolder.background.setBackgroundColor(backgroundColor);
            // A position past the end falls back to the last entry.
            viewHolder.textView.setText(items.size()>position?items.get(position):items.get(items.size()-1));
            viewHolder.textView.setTextColor(textColor);
            return convertView;
        }
    }
    class ClipboardItemHolder{
        TextView textView;
        RelativeLayout background;
    }


}
