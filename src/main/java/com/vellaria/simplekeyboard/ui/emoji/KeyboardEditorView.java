package com.vellaria.simplekeyboard.ui.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.ui.emoji.adapter.GroupedAdapter;
import com.vellaria.simplekeyboard.ui.emoji.holder.FooterHolder;
import com.vellaria.simplekeyboard.ui.emoji.holder.HeaderHolder;
import com.vellaria.simplekeyboard.ui.emoji.holder.ItemHolder;
import com.vellaria.simplekeyboard.ui.emoji.recycler.GridSpanSizeLookup;
import com.vellaria.simplekeyboard.ui.emoji.recycler.ItemClickListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.LinkedList;

public class KeyboardEditorView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "KeyboardEditorView";
    private static final String COPY_CACHE_FILE = "copyCache";
    private RecyclerView clipboardList;
    private CopyCacheAdapter adapter;
    private Context context;
    private Resources resources;
    private View rootView;
    private RelativeLayout copyButton;
    private RelativeLayout keyboardButton;
    private RelativeLayout selectAllButton;
    private RelativeLayout cutButton;
    private RelativeLayout pasteButton;
    private RelativeLayout deleteButton;
    private LinearLayout selectorPanel;
    private RelativeLayout clipboardPanel;
    private LinearLayout selectorTab;
    private LinearLayout clipboardTab;
    private TextView selectorText;
    private TextView clipboardText;
    private View selectorIndicator;
    private View clipboardIndicator;
    private ImageView pasteIcon;
    private TextView pasteText;
    private View leftTab;
    private View rightTab;
    private View topTab;
    private View bottomTab;
    private ImageButton button;
    private TextView selectText;
    private static EditorListener listener;
    private LinkedList<CharSequence> copyHistory;
    private int textColor;
    private int textColorSelected;

    // 每条记录在缓存文件中以此结尾
    private final String separator = "*";

    /**
     * Field initializers such as clickListener, longClickListener, touchListener and handler run
     * after super() but before this body, so they are already set when initViews() wires them.
     * touchHandler is not, and is only read once touch events arrive.
     */
    public KeyboardEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.resources = this.context.getResources();
        // History must be loaded before initViews(), because initAdapter() attaches an adapter
        // whose item count reads copyHistory.
        getDatas();
        initViews();

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.FuncationArtEmoji, defStyleAttr, R.style.FuncationArtEmoji);
        a.getResourceId(0, R.drawable.foto_keyboard_icon_white);
        a.getResourceId(4, R.drawable.foto_sym_keyboard_delete_holo);
        a.getResourceId(3, R.drawable.foto_background_tab);
        a.getResourceId(5, R.drawable.foto_line_cross_spec);

        int bgResId = a.getResourceId(1, R.color.emoji_background);
        int bgColor = a.getColor(2, getResources().getColor(R.color.emoji_background));

        a.recycle();

        // A background resource other than the default color resource wins. Otherwise the color
        // attribute is used, falling back to the emoji background color.
        if (bgResId != R.color.emoji_background) {
            rootView.setBackgroundResource(bgResId);
        } else {
            rootView.setBackgroundColor(bgColor);
        }

        touchHandler = new ClickRepeatHandler();
    }

    /**
     * The listener is static, so setting it here also redirects any other instance. It starts out
     * of selection mode with all arrow tabs cleared, and the paste look follows canPaste(). An
     * exception from canPaste() is only logged.
     */
    public void setEventListener(EditorListener listener) {
        this.listener = listener;
        if (this.listener != null){
            this.listener.setSelectionMode(false);
        }
        if (selectText != null) {
            selectText.setTextColor(textColor);
            leftTab.setSelected(false);
            rightTab.setSelected(false);
            topTab.setSelected(false);
            bottomTab.setSelected(false);
            if (this.listener != null){
                try {
                    setPasteState(this.listener.canPaste());
                } catch (Exception e){
                    e.printStackTrace();
                }

            }

        }
    }

    public KeyboardEditorView(Context context) {
        this(context, null);
    }

    /**
     * Falls back to the funArtEmojiViewStyle theme attribute for default styling.
     */
    public KeyboardEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.funArtEmojiViewStyle);
    }

    /**
     * Keeps the most recent copy first and each text at most once. A match is found by string
     * content, so an entry with different spans but the same characters is replaced. text must not
     * be null.
     */
    public void addToHistory(CharSequence text) {
        for (int i = 0; i < copyHistory.size(); i++){
            CharSequence item = copyHistory.get(i);
            if (text.toString().equals(item.toString())){
                copyHistory.remove(i);
                break;
            }
        }
        copyHistory.addFirst(text);

        if (adapter != null) {
            adapter.notifyDataSetChanged();




        }


    }

    /**
     * Returns the most recent entry, or null when the history is empty.
     */
    public CharSequence getFirstText() {
        if (copyHistory != null && copyHistory.size() > 0) {
            return copyHistory.get(0);
        } else {
            return null;
        }
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        textColor = getResources().getColor(R.color.btn_editor_text);
        textColorSelected = getResources().getColor(R.color.btn_editor_text_selected);

        // The layout is attached to this view, so rootView is this view itself.
        rootView = View.inflate(getContext(), R.layout.foto_emoji_edit_layout, this);
        // An empty click listener makes the root clickable, so taps on its blank areas are
        // consumed here rather than passing through.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        leftTab = rootView.findViewById(R.id.tv_left);
        rightTab = rootView.findViewById(R.id.tv_right);
        topTab = rootView.findViewById(R.id.tv_top);
        bottomTab = rootView.findViewById(R.id.tv_bottom);
        // 区域移动
        leftTab.setOnTouchListener(this);
        rightTab.setOnTouchListener(this);
        topTab.setOnTouchListener(this);
        bottomTab.setOnTouchListener(this);

        selectText = (TextView) rootView.findViewById(R.id.tv_select);
        selectText.setOnClickListener(this);

        copyButton = (RelativeLayout) rootView.findViewById(R.id.copy);
        copyButton.setOnClickListener(this);
        selectAllButton = (RelativeLayout) rootView.findViewById(R.id.select_all);
        selectAllButton.setOnClickListener(this);

        keyboardButton = (RelativeLayout) rootView.findViewById(R.id.keyboard);
        // Closing the editor also puts the keyboard button back in the copy slot.
        keyboardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.closeEditor();
                    setCopyVisible(false);
                }
            }
        });

        pasteButton = (RelativeLayout) rootView.findViewById(R.id.paste);
        pasteButton.setOnClickListener(this);
        pasteIcon = (ImageView) findViewById(R.id.iv_paste);
        pasteText = (TextView) findViewById(R.id.tv_paste);
        deleteButton = (RelativeLayout) findViewById(R.id.delete);
        // 此监听随即被 clickListener 替换
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.closeEditor();
                    setCopyVisible(false);
                    setCutVisible(false);
                    resetSelection();
                }
            }
        });
        deleteButton.setOnClickListener(clickListener);
        deleteButton.setOnLongClickListener(longClickListener);
        deleteButton.setOnTouchListener(touchListener);

        cutButton = (RelativeLayout) findViewById(R.id.cut);
        cutButton.setOnClickListener(this);

        selectorText = (TextView) findViewById(R.id.tv_selector);
        clipboardText = (TextView) findViewById(R.id.tv_clipboard);

        selectorIndicator = findViewById(R.id.indicator_selector);
        clipboardIndicator = findViewById(R.id.indicator_clipboard);

        selectorPanel = (LinearLayout) findViewById(R.id.selector);
        clipboardPanel = (RelativeLayout) findViewById(R.id.clipboard);
        clipboardList = (RecyclerView) findViewById(R.id.clipboard_rv);

        selectorTab = (LinearLayout) findViewById(R.id.selector_ll);
        clipboardTab = (LinearLayout) findViewById(R.id.clipboard_ll);

        initAdapter();
        selectorTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing if this tab is already showing. Otherwise it shows the selector
                // panel and hides the clipboard panel.
                if (selectorIndicator.getVisibility() != View.VISIBLE) {
                    selectorIndicator.setVisibility(View.VISIBLE);
                    clipboardIndicator.setVisibility(View.INVISIBLE);
                    selectorPanel.setVisibility(View.VISIBLE);
                    clipboardPanel.setVisibility(View.GONE);
                }
            }
        });
        clipboardTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing if this tab is already showing. Otherwise it shows the clipboard
                // panel and hides the selector panel.
                if (clipboardIndicator.getVisibility() != View.VISIBLE) {
                    clipboardIndicator.setVisibility(View.VISIBLE);
                    selectorIndicator.setVisibility(View.INVISIBLE);
                    clipboardPanel.setVisibility(View.VISIBLE);
                    selectorPanel.setVisibility(View.GONE);
                }

            }
        });


    }
    /**
     * Paste look: drawable level 1 with the plain text color when nothing can be pasted, level 10
     * with the selected color when it can. The icon's drawable must react to these levels.
     */
    private void setPasteState(boolean isSelect) {
        if (!isSelect){
            pasteIcon.getDrawable().setLevel(1);
            pasteText.setTextColor(context.getResources().getColor(R.color.paste_tv_color));
        } else {
            pasteIcon.getDrawable().setLevel(10);
            pasteText.setTextColor(context.getResources().getColor(R.color.paste_tv_color_select));
        }

    }
    private void initAdapter() {
        adapter = new CopyCacheAdapter();
        clipboardList.setAdapter(adapter);

        // A two-column grid; the span of each row comes from the adapter through
        // GridSpanSizeLookup.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        GridSpanSizeLookup spanSizeLookup = new GridSpanSizeLookup(adapter, layoutManager);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        clipboardList.setLayoutManager(layoutManager);



    }

    // 保存数据
    private void saveCopyCache() {
        File file = new File(context.getCacheDir(), COPY_CACHE_FILE);
        if (copyHistory.size() > 0) {
            PrintWriter printWriter = null;
            try {
                printWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file)));
                for (CharSequence history : copyHistory) {
                    printWriter.println(history.toString().replace(separator, separator + separator) + separator);
                }
                printWriter.flush();
                printWriter.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (printWriter != null) {
                    printWriter.flush();
                    printWriter.close();
                }
            }
        } else if (file.exists()) {
            file.delete();
        }
    }

    // 获取数据
    private void getDatas() {
        copyHistory = new LinkedList<CharSequence>();
        File file = new File(context.getCacheDir(), COPY_CACHE_FILE);
        if (file.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String line;
                // An entry may run over several lines, and each separator in it is doubled; the
                // line that ends with an odd number of separators ('*') closes it.
                String entry = "";
                while ((line = bufferedReader.readLine()) != null) {
                    if ((line.length() - line.replaceAll("\\*+$", "").length()) % 2 == 1) {
                        copyHistory.add((entry + line.substring(0, line.length() - separator.length()))
                                .replace(separator + separator, separator));
                        entry = "";
                    } else {
                        entry += line + "\n";
                    }
                }
                bufferedReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * History is written to disk only when the window is hidden, so additions and removals made
     * while visible reach the file only then.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // History is reloaded only if it was never loaded; otherwise the list in memory is kept
        // and just redrawn.
        if (visibility == VISIBLE) {
            if (copyHistory == null) {
                getDatas();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();

            }
            Log.e(TAG, "onWindowVisibilityChanged: " + copyHistory.size() );


        } else if (visibility == INVISIBLE || visibility == GONE) {
            saveCopyCache();
            Log.e(TAG, "onWindowVisibilityChanged1: " + copyHistory.size() );

        }
    }

    /**
     * Nothing changes unless the listener reports a copy was possible; afterwards paste is shown
     * as available.
     */
    private void copySelection() {
        if (listener != null && listener.canCopy()) {
            setPasteState(true );

            setCopyVisible(false);
            setCutVisible(false);
            resetSelection();
        }

    }
    /**
     * listener must be non-null; every caller checks it first.
     */
    private void resetSelection() {
        listener.setSelectionMode(false);
        selectText.setTextColor(textColor);
        leftTab.setSelected(false);
        rightTab.setSelected(false);
        topTab.setSelected(false);
        bottomTab.setSelected(false);
    }
    /**
     * Copy and cut are offered after select-all. Selection mode and the arrow highlight follow the
     * inverse of isAllSelected() as reported after selecting.
     */
    private void selectAll() {
        if (listener != null) {
            listener.selectAll();
            setCopyVisible(true);
            setCutVisible(true);
            boolean isAll = listener.isAllSelected();

            listener.setSelectionMode(!isAll);
            selectText.setTextColor(!isAll ? textColorSelected : textColor);
            leftTab.setSelected(!isAll);
            rightTab.setSelected(!isAll);
            topTab.setSelected(!isAll);
            bottomTab.setSelected(!isAll);
        }
    }
    /**
     * A failing paste is only logged, so the panel still leaves selection mode.
     */
    private void pasteSelection() {
        if (listener != null) {
            try {
                listener.paste();
            } catch (Exception e){
                e.printStackTrace();
            }
            setCopyVisible(false);
            setCutVisible(false);
            resetSelection();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copy:
                copySelection();
                break;
            case R.id.select_all:
                selectAll();
                break;
            case R.id.paste:
                pasteSelection();
                break;
            case R.id.cut:
                cutSelection();
                break;
            // Toggles selection mode against isAllSelected(). Copy and cut appear only when the
            // mode is turned on; otherwise keyboard and select-all return.
            case R.id.tv_select:
                if (listener != null) {
                    boolean isAll = listener.isAllSelected();
                    listener.setSelectionMode(!isAll);
                    selectText.setTextColor(!isAll ? textColorSelected : textColor);
                    leftTab.setSelected(!isAll);
                    rightTab.setSelected(!isAll);
                    topTab.setSelected(!isAll);
                    bottomTab.setSelected(!isAll);

                    if (isAll) {
                        setCopyVisible(false);
                        setCutVisible(false);
                    } else {
                        setCopyVisible(true);
                        setCutVisible(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Paste is shown as available whatever cut() returns.
     */
    private void cutSelection() {
        if (listener != null) {
            listener.cut();
            setPasteState(true );
            setCopyVisible(false);
            resetSelection();
            setCutVisible(false);


        }
    }
    /**
     * Copy and keyboard share one slot: exactly one of them is visible.
     */
    private void setCopyVisible(boolean isSelect){
        if (isSelect){

            copyButton.setVisibility(View.VISIBLE);
            keyboardButton.setVisibility(View.GONE);
        } else {
            copyButton.setVisibility(View.GONE);
            keyboardButton.setVisibility(View.VISIBLE);


        }
    }
    /**
     * Cut and select-all share one slot: exactly one of them is visible.
     */
    private void setCutVisible(boolean isSelect){
        if (isSelect){

            cutButton.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.GONE);
        } else {
            cutButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.VISIBLE);


        }
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.deleteChar();
            }
        }
    };

    private boolean longPressing;
    private Handler handler = new Handler(getContext().getMainLooper());
    private ClickRepeatHandler touchHandler;

    /**
     * Starts repeated deletion at the 50ms pace of repeatRunnable. touchListener stops it on
     * release or cancel.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                longPressing = true;
                handler.post(repeatRunnable);
                return true;
            } else {
                return false;
            }
        }
    };
    // 长按删除时每 50ms 重复删除一次
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Checking the flag lets a run that is already queued end quietly after release.
            if (longPressing) {
                listener.deleteChar();
                handler.postDelayed(this, 50);
            }

        }
    };
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (longPressing) {
                        longPressing = false;
                        handler.removeCallbacks(repeatRunnable);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchHandler.scheduleClick(350, v.getId());
                break;
            case MotionEvent.ACTION_UP:
                touchHandler.scheduleRepeat(20, v.getId());
                touchHandler.cancelClick();
                break;
            // CANCEL only stops the chain; unlike UP it adds no final move.
            case MotionEvent.ACTION_CANCEL:
                touchHandler.cancelClick();
                break;

        }
        return true;
    }

    /**
     * Uses the no-argument Handler constructor, so it runs on the looper of the thread that builds
     * the view. dispatchClick reads the static listener, which is why that field is shared by
     * every instance.
     */
    protected static class ClickRepeatHandler extends Handler {
        private static final int MSG_CLICK = 3;
        private static final int MSG_REPEAT = 4;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLICK:
                    dispatchClick(msg);
                    // Re-arming after each click is what makes a held key repeat; cancelClick() is
                    // the only thing that ends it.
                    scheduleClick(50, msg.arg1);
                    break;
                case MSG_REPEAT:
                    dispatchClick(msg);
                    break;
            }
        }

        private void dispatchClick(Message msg) {
            switch (msg.arg1) {
                case R.id.tv_left:
                    if (listener != null) {
                        listener.onLeftClick();
                    }
                    break;
                case R.id.tv_right:
                    if (listener != null) {
                        listener.onRightClick();
                    }
                    break;
                case R.id.tv_top:
                    if (listener != null) {
                        listener.onTopClick();
                    }
                    break;
                case R.id.tv_bottom:
                    if (listener != null) {
                        listener.onBottomClick();
                    }
                    break;
            }
        }

        public void scheduleClick(long delay, int arg) {
            sendMessageDelayed(obtainMessage(MSG_CLICK, arg, 0), delay);
        }

        public void scheduleRepeat(long delay, int arg) {
            // Replaces any pending repeat, so two releases within 20ms yield a single move.
            removeMessages(MSG_REPEAT);
            sendMessageDelayed(obtainMessage(MSG_REPEAT, arg, 0), delay);
        }

        public void cancelClick() {
            removeMessages(MSG_CLICK);
        }
    }

    public interface EditorListener {
        void deleteChar();

        void insertText(CharSequence item);

        void undo();

        void selectAll();

        void paste();

        boolean cut();

        boolean isAllSelected();

        void closeEditor();

        void onLeftClick();

        void onRightClick();

        void onTopClick();

        void onBottomClick();

        void setSelectionMode(boolean enabled);

        boolean canCopy();

        boolean canPaste();
    }

    public class CopyCacheAdapter extends GroupedAdapter {

        private ItemClickListener itemClickListener;

        @Override
        protected void bindFooterHolder(RecyclerView.ViewHolder holder, int group) {
            bindFooter((FooterHolder) holder, group);
        }

        @Override
        protected void bindItemHolder(RecyclerView.ViewHolder holder, int group, int index) {
            bindItem((ItemHolder) holder, group, index);
        }

        @Override
        protected void bindHeaderHolder(RecyclerView.ViewHolder holder, int group) {
            bindHeader((HeaderHolder) holder, group);
        }

        @Override
        protected RecyclerView.ViewHolder createItem(ViewGroup parent, int viewType) {
            return newItemHolder(parent, viewType);
        }

        @Override
        protected RecyclerView.ViewHolder createFooter(ViewGroup parent, int viewType) {
            return newFooterHolder(parent, viewType);
        }

        @Override
        protected RecyclerView.ViewHolder createHeader(ViewGroup parent, int viewType) {
            return newHeaderHolder(parent, viewType);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        protected LayoutInflater inflater() {
            return LayoutInflater.from(context);
        }

        @Override
        protected int getSpanCount() {
            return 1;
        }

        @Override
        protected boolean isFullSpan(int viewType) {
            return false;
        }

        /**
         * Reports the full history size whatever the argument.
         */
        @Override
        protected int getItemCount(int position) {
            return copyHistory.size();
        }


        protected HeaderHolder newHeaderHolder(ViewGroup parent, int viewType) {
            View itemView = inflater().inflate(R.layout.copy_cache_item_header, parent, false);
            return new HeaderHolder(itemView);
        }

        protected FooterHolder newFooterHolder(ViewGroup parent, int viewType) {
            return null;
        }

        protected ItemHolder newItemHolder(ViewGroup parent, int viewType) {
            View itemView = inflater().inflate(R.layout.copy_cache_item, parent, false);
            return new ItemHolder(itemView);
        }

        protected void bindHeader(HeaderHolder holder, int group) {

        }

        /**
         * index is fixed when the row is bound. The long-click handler checks it against the
         * current size because earlier removals can leave it past the end.
         */
        protected void bindItem(ItemHolder holder, int group, final int index) {
            holder.bind(copyHistory.get(index));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the chosen entry to the front. Setting the adapter again rebinds every
                    // row, so the indices captured by these listeners match the new order.
                    if (listener != null) {
                        CharSequence insertText = copyHistory.get(index);
                        copyHistory.remove(index);
                        copyHistory.addFirst(insertText);
                        clipboardList.setAdapter(adapter);
                        listener.insertText(insertText);
                        listener.closeEditor();


                    }

                }
            });
            holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (index < copyHistory.size()) {
                        copyHistory.remove(index);
                        Log.e(TAG, "onLongClick: " + copyHistory.size() );
                        adapter.notifyDataSetChanged();

                    }
                    return true;
                }
            });
        }

        protected void bindFooter(FooterHolder holder, int group) {

        }


    }

}
