package com.android.inputmethod.latin;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.inputmethod.accessibility.AccessibilityHelper;
import com.android.inputmethod.keyboard.BuiltinTheme;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.candidate.CandidateAdapter;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;
import com.vellaria.simplekeyboard.ui.CandidatesContainer;
import com.vellaria.simplekeyboard.ui.ContentViewManager;
import com.vellaria.simplekeyboard.ui.SettingIndex.SettingIndexView;
import com.vellaria.simplekeyboard.ui.VisibilityListener;
import com.vellaria.simplekeyboard.ui.clipboard.ClipboardView;
import com.vellaria.simplekeyboard.ui.emoji.AdEmojiView;
import com.vellaria.simplekeyboard.ui.emoji.ArtEmojiView;
import com.vellaria.simplekeyboard.ui.emoji.FaceEmojiView;
import com.vellaria.simplekeyboard.ui.emoji.KeyboardEditorView;
import com.vellaria.simplekeyboard.ui.gif.GifNewShowView;
import com.vellaria.simplekeyboard.ui.picture.PictureShowView;
import com.vellaria.simplekeyboard.ui.stickers.NewEmojiView;
import com.vellaria.simplekeyboard.utils.AppPreferences;
import com.vellaria.simplekeyboard.utils.DebugLog;
import com.vellaria.simplekeyboard.utils.DisplayUtils;
import com.vellaria.simplekeyboard.utils.KeyboardThemeHelper;

import java.util.List;

public final class InputView extends FrameLayout {
    private String logTag = "InputView-mee";

    private SharedPreferences prefs;

    private MainKeyboardView mainKeyboardView;
    private ListView candidatesList;
    private RelativeLayout emojiViewContainer;
    private CandidatesContainer candidatesContainer;
    private KeyboardEditorView keyboardEditorView;

    private TopTouchForwarder topTouchForwarder;
    private StripTouchForwarder stripTouchForwarder;
    /**
     * Set in onInterceptTouchEvent and read in onTouchEvent. It is null when no forwarder claimed
     * the current gesture.
     */
    private TouchForwarder<?, ?> activeTouchForwarder;

    /**
     * Reused for every touch event, so no new Rect is allocated per event.
     */
    private final Rect touchBounds = new Rect();

    private final int labelColorRes;
    private LinearLayout mainKeyboardFrame;
    private SuggestionStripView suggestionStrip;
    private int defaultBackgroundRes;
    private final int containerBackgroundRes = R.drawable.foto_skb_container_bg;
    private LatinIME latinIme;
    /**
     * The length of the last text committed from the face or art panel. 0 means a backspace sends
     * a plain DEL key; any positive value is used once and then reset to 0, and only while that
     * text (pendingDeleteText) is still just before the cursor.
     */
    private int pendingDeleteCount = 0;
    private String pendingDeleteText = "";
    private int candidatesBackgroundRes = 0;

    private int suggestedColor = 0;

    private VisibilityListener settingIndexListener = null;

    public InputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.CandidatesContainer,
                defStyle,
                R.style.CandidatesContainer);
        // The second argument is used when the style does not set this attribute.
        defaultBackgroundRes = a.getResourceId(
                25,
                R.drawable.foto_transparent_bg);

        candidatesBackgroundRes = a.getResourceId(
                5,
                R.color.candidates_list_background);

        labelColorRes = a.getResourceId(
                6,
                R.color.label_color);

        // The array is recycled only after the last attribute read.
        a.recycle();

        int suggestedColorLocal = this.getResources().getColor(labelColorRes);

        // A nonzero value from ApkResourceManager replaces the color from the styled attributes; 0
        // keeps the local color.
        int suggestedColorApk = ApkResourceManager.getResourceId("colorSuggested");
        if (suggestedColorApk != 0) suggestedColor = suggestedColorApk;
        else suggestedColor = suggestedColorLocal;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public InputView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.candidateViewStyle);
    }

    public void setLatinIme(LatinIME latinIme) {
        this.latinIme = latinIme;
    }


    @SuppressLint("MissingSuperCall")
    @Override
    protected void onFinishInflate() {
        // Consider choosing the mainKeyboardView dynamically in case we have multiple
        // mainKeyboardView.
        suggestionStrip = (SuggestionStripView)findViewById(
                R.id.suggestion_strip_view);
        mainKeyboardView = (MainKeyboardView)findViewById(
                R.id.keyboard_view);
        topTouchForwarder = new TopTouchForwarder(mainKeyboardView, suggestionStrip);

        stripTouchForwarder = new StripTouchForwarder(mainKeyboardView, suggestionStrip);

        candidatesList = (ListView) findViewById(R.id.listview_candidate);

        emojiViewContainer = (RelativeLayout) findViewById(R.id.emoji_view_container);
        candidatesContainer = (CandidatesContainer) findViewById(R.id.candidates_container_view);

        // The container has to be registered before showPanel asks ContentViewManager to show
        // views in it.
        ContentViewManager.getInstance().setContainer(emojiViewContainer);
        // When no list background resource is set, the list gets a plain color. The emoji
        // container still calls setBackgroundResource with the same value, and a value of 0 clears
        // its background.
        if(candidatesBackgroundRes != 0) candidatesList.setBackgroundResource(candidatesBackgroundRes);
        else{
            candidatesList.setBackgroundColor(context.getResources().getColor(R.color.candidates_list_background));
        }
        emojiViewContainer.setBackgroundResource(candidatesBackgroundRes);

        mainKeyboardFrame = (LinearLayout)findViewById(R.id.main_keyboard_frame);
        // Must be registered before layout; child heights are 0 until the first layout pass.
        fitMainFrameHeight();

        String backgroundPath = prefs.getString("diy_background_path", "");

        // An empty stored path means no custom image, so the theme background is used. If that
        // runs out of memory, the frame gets the fixed container drawable.
        if(backgroundPath.equals("")){
            try {
                applyBackground();
            }catch (OutOfMemoryError error){
                mainKeyboardFrame.setBackgroundResource(R.drawable.foto_skb_container_bg);
            }
        }else{
            // A custom image is tried first. On OutOfMemoryError it falls back to the theme
            // background, then to the fixed drawable.
            try{
                Bitmap bg = DisplayUtils.loadBitmap(backgroundPath);
                Drawable drawable = new BitmapDrawable(bg);
                mainKeyboardFrame.setBackgroundDrawable(drawable);
            }catch (OutOfMemoryError error){
                try {
                    applyBackground();
                }catch (OutOfMemoryError err){
                    mainKeyboardFrame.setBackgroundResource(R.drawable.foto_skb_container_bg);
                }
            }
        }

    }

    private void fitMainFrameHeight() {
        mainKeyboardFrame.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //这里获取各子视图的高度之和，动态设置键盘的高度

                        mainKeyboardFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        int count = mainKeyboardFrame.getChildCount();

                        int h = 0;
                        for(int i=0;i<count;i++){
                            int tmpH = mainKeyboardFrame.getChildAt(i).getHeight();
                            DebugLog.log(logTag, "height" + i +": " + tmpH);
                            h+=tmpH;
                        }

                        DebugLog.log(logTag, "totalHeight: " + h);

                        ViewGroup.LayoutParams layoutParams = mainKeyboardFrame.getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        // The frame's height becomes the sum of its children's heights after the
                        // first layout. Children of 40, 0 and 220 px give 260.
                        layoutParams.height = h;

                        mainKeyboardFrame.setLayoutParams(layoutParams);
                    }
                });
    }

    private void applyBackground(){
        int themeId = BuiltinTheme.getCurrentThemeId(context);
        // Ids of 1000000 and above take the theme-file path and return early. Other ids use
        // drawable 10 from ApkResourceManager, or defaultBackgroundRes when that is null.
        if(themeId >= 1000000){
            String tmp = String.valueOf(ApkResourceManager.normalizeThemeId(themeId));
            int defaultIndex = AppPreferences.getSkinBackgroundPosition(tmp);
            Drawable drawable = null;
            // Position 0 uses the packaged resource named "theme_first_bg_" plus the normalized
            // id. Other positions load from theme files, together with the last stored name.
            if(defaultIndex == 0){
                String firstName = "theme_first_bg_" + tmp;
                int resId = ThemeFileHelper.getDrawableResId(context, firstName);
                if (resId == 0) resId = R.drawable.theme_first_bg_1000000;
                drawable = getResources().getDrawable(resId);
            }else{
                drawable = ThemeFileHelper.loadTemplateBackgroundDrawable(tmp, defaultIndex, AppPreferences.getSkinBackgroundLastName(tmp));
            }
            KeyboardThemeHelper.applyBackground(context, mainKeyboardFrame, drawable, KeyboardThemeHelper.backgroundName);

            return;
        }

        Drawable drawable = ApkResourceManager.getDrawable(10);
        if(drawable != null) mainKeyboardFrame.setBackgroundDrawable(drawable);
        else mainKeyboardFrame.setBackgroundResource(defaultBackgroundRes);
    }

    public void setCandidatesVisible(boolean what) {
        candidatesContainer.setFunVisible(what);
    }

    public void setmSettingIndexListener(VisibilityListener listener) {
        this.settingIndexListener = listener;
    }

    public VisibilityListener getmSettingIndexListener() {
        return this.settingIndexListener;
    }

    public void setCandidatesInteractive(boolean what) {
        candidatesContainer.setKeyButtonsVisible(what);
    }

    private void matchEmojiHeight() {
        // Copies the keyboard view's current height to the emoji container; this is 0 before the
        // keyboard has been laid out. Each panel calls this before hiding the keyboard.
        int viewH = mainKeyboardView.getHeight();
        ViewGroup.LayoutParams layoutParams = emojiViewContainer.getLayoutParams();
        layoutParams.height = viewH;
        // The params object is changed in place, so requestLayout is needed for the new height to
        // apply.
        emojiViewContainer.requestLayout();
    }

    public void clearCandidates() {
        candidatesContainer.showSmilePanel();
    }

    /**
     *
     * @param which 1: main keyboardView
     *              2: emoji view
     *              3: face emoji view
     *              4: gif view
     *              5: new emoji view
     *              6: art emoji view
     *              7: setting index view
     *              8: keyboard editor view
     *              9: clipboard view
     */
    public void showPanel(int which) {
        // For panels 2 to 8, a current view of the wrong type, or no view, falls back to panel 1.
        // An unknown value changes no visibility. resetIcons runs in every case, twice after a
        // fallback.
        View emojiViewObj;
        switch (which) {
            //main panel
            case 1:
                matchEmojiHeight();
                emojiViewContainer.setVisibility(View.GONE);
                candidatesList.setVisibility(View.GONE);
                mainKeyboardView.setVisibility(View.VISIBLE);
                break;
            case 2:
                //ad emoji layout
                try{
                    matchEmojiHeight();
                    mainKeyboardView.setVisibility(View.GONE);
                    candidatesList.setVisibility(View.GONE);
                    emojiViewContainer.setVisibility(View.VISIBLE);

                    ContentViewManager.getInstance().showView(AdEmojiView.class);
                    emojiViewObj = ContentViewManager.getInstance().getCurrentView();
                    if(emojiViewObj != null && emojiViewObj instanceof AdEmojiView){
                        AdEmojiView adEmojiView = (AdEmojiView)emojiViewObj;
                        adEmojiView.setEventListener(adEmojiListener);
                    }else{
                        showPanel(1);
                    }
                }finally{
                }
                break;
            //face emoji layout
            case 3:
                matchEmojiHeight();
                mainKeyboardView.setVisibility(GONE);
                candidatesList.setVisibility(GONE);
                emojiViewContainer.setVisibility(VISIBLE);
                ContentViewManager.getInstance().showView(FaceEmojiView.class);
                emojiViewObj = ContentViewManager.getInstance().getCurrentView();
                if(emojiViewObj != null && emojiViewObj instanceof FaceEmojiView){
                    FaceEmojiView faceEmojiView = (FaceEmojiView)emojiViewObj;
                    faceEmojiView.setEventListener(faceEmojiListener);
                }else{
                    showPanel(1);
                }
                break;
            case 4:
                matchEmojiHeight();
                mainKeyboardView.setVisibility(GONE);
                candidatesList.setVisibility(GONE);
                emojiViewContainer.setVisibility(VISIBLE);

                //gif keyboardView
                ContentViewManager.getInstance().showView(GifNewShowView.class);
                emojiViewObj = ContentViewManager.getInstance().getCurrentView();
                if(emojiViewObj != null && emojiViewObj instanceof GifNewShowView){
                    GifNewShowView gifShowView = (GifNewShowView)emojiViewObj;
                    gifShowView.setmListener(gifNewListener);
                }else{
                    showPanel(1);
                }
                break;
            case 5:
                matchEmojiHeight();
                mainKeyboardView.setVisibility(GONE);
                candidatesList.setVisibility(GONE);
                emojiViewContainer.setVisibility(VISIBLE);

                //new emoji keyboardView
                ContentViewManager.getInstance().showView(NewEmojiView.class);
                emojiViewObj = ContentViewManager.getInstance().getCurrentView();
                if(emojiViewObj != null && emojiViewObj instanceof NewEmojiView){
                    NewEmojiView emojiView = (NewEmojiView)emojiViewObj;
                    emojiView.setEventListener(newEmojiListener);
                }else{
                    showPanel(1);
                }
                break;
            case 6:
                matchEmojiHeight();
                mainKeyboardView.setVisibility(GONE);
                candidatesList.setVisibility(GONE);
                emojiViewContainer.setVisibility(VISIBLE);
                ContentViewManager.getInstance().showView(ArtEmojiView.class);
                emojiViewObj = ContentViewManager.getInstance().getCurrentView();
                if(emojiViewObj != null && emojiViewObj instanceof ArtEmojiView){
                    ArtEmojiView artEmojiView = (ArtEmojiView)emojiViewObj;
                    artEmojiView.setmEventListener(artEmojiListener);
                }else{
                    showPanel(1);
                }
                break;
            case 7:
                matchEmojiHeight();
                mainKeyboardView.setVisibility(GONE);
                candidatesList.setVisibility(GONE);
                emojiViewContainer.setVisibility(VISIBLE);
                ContentViewManager.getInstance().showView(SettingIndexView.class);
                emojiViewObj = ContentViewManager.getInstance().getCurrentView();
                if(emojiViewObj!=null && emojiViewObj instanceof SettingIndexView){
                    SettingIndexView settingIndexView = (SettingIndexView)emojiViewObj;
                    settingIndexView.setEventListener(settingIndexEventListener);
                    settingIndexView.setmSettingIndexListener(settingIndexListener);
                    settingIndexView.setLatinIME(latinIme);
                }else{
                    showPanel(1);
                }
                break;
            case 8:
                //editor layout
                matchEmojiHeight();
                mainKeyboardView.setVisibility(GONE);
                candidatesList.setVisibility(GONE);
                emojiViewContainer.setVisibility(VISIBLE);

                ContentViewManager.getInstance().showView(KeyboardEditorView.class);
                emojiViewObj = ContentViewManager.getInstance().getCurrentView();
                if(emojiViewObj != null && emojiViewObj instanceof KeyboardEditorView){
                    keyboardEditorView = (KeyboardEditorView) emojiViewObj;
                    keyboardEditorView.setEventListener(keyboardEditorListener);
                }else{
                    showPanel(1);
                }
                break;
            case 9:
                matchEmojiHeight();
                mainKeyboardView.setVisibility(GONE);
                candidatesList.setVisibility(GONE);
                emojiViewContainer.setVisibility(VISIBLE);
                ContentViewManager.getInstance().showView(ClipboardView.class);
                emojiViewObj = ContentViewManager.getInstance().getCurrentView();
                if(emojiViewObj != null && emojiViewObj instanceof ClipboardView){
                    ((ClipboardView)emojiViewObj).setEventListener(clipboardListener);
                }else{
                    showPanel(1);
                }
                break;

        }//end switch

        candidatesContainer.resetIcons();

    }

    public void showSuggestionList(List<String> candidates) {
        mainKeyboardView.setVisibility(View.GONE);
        emojiViewContainer.setVisibility(View.GONE);
        candidatesList.setVisibility(View.VISIBLE);

        // While the list is showing, every touch on the candidates container is consumed.
        // showKeyboard installs a listener that passes touches on again.
        candidatesContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ViewGroup.LayoutParams layoutParams = candidatesList.getLayoutParams();
        // The list takes the keyboard view's current height, so it fills the same area.
        layoutParams.height = mainKeyboardView.getHeight();
        candidatesList.setLayoutParams(layoutParams);
        candidatesList.setDivider(getResources().getDrawable(R.drawable.suggestions_strip_divider_holo));
        candidatesList.setDividerHeight(2);
        // The adapter gets this view and the suggested color chosen in the constructor.
        CandidateAdapter candidateAdapter = new CandidateAdapter(candidates, this, suggestedColor);
        candidatesList.setAdapter(candidateAdapter);
    }



    public void resetCandidates() {
        candidatesContainer.showFunPanel();
    }




    public void collapseCandidates() {
        candidatesContainer.hideFunPanel();
    }


    // Updates the suggestion strip and shows the main keyboard view again.
    public void showSuggestionStrip(int type) {
        suggestionStrip.setStripType(type);
        candidatesList.setVisibility(View.GONE);
        emojiViewContainer.setVisibility(View.GONE);
        mainKeyboardView.setVisibility(View.VISIBLE);

        candidatesContainer.resetMenuIcon();
    }

    public void showKeyboard() {
        mainKeyboardView.setVisibility(View.VISIBLE);
        emojiViewContainer.setVisibility(View.GONE);
        candidatesList.setVisibility(View.GONE);

        candidatesContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * The padding is used as the height of the top band whose down events go to the suggestion
     * strip.
     */
    public void setKeyboardTopPadding(int padding) {
        topTouchForwarder.setTopOffset(padding);
    }


    /**
     * Sends down events in the top band of the keyboard view to the suggestion strip. The band
     * height comes from setKeyboardTopPadding and is 0 until that is called.
     */
    private static class TopTouchForwarder
            extends TouchForwarder<MainKeyboardView, SuggestionStripView> {
        private int topOffset;

        public TopTouchForwarder(MainKeyboardView sender, SuggestionStripView receiver) {
            super(sender, receiver);
        }

        public void setTopOffset(int topOffset) {
            this.topOffset = topOffset;
        }

        private boolean isInTopZone(int y) {
            // x and y are in screen coordinates. The top zone is the first topOffset pixels of the
            // keyboard view's visible rect. With senderBounds.top = 800 and topOffset = 40, only y
            // below 840 counts.
            return y < senderBounds.top + topOffset;
        }

        @Override
        protected int toLocalY(int y) {
            final int localY = super.toLocalY(y);
            if (isInTopZone(y))
                return Math.min(localY, receiverBounds.height() - 1);
            return localY;
        }

        @Override
        protected boolean hitTest(int x, int y) {
            // Checks the visibility of the keyboard view's parent, not only the keyboard view
            // itself. shouldIntercept has already checked the sender and receiver.
            final View parent = (View) sender.getParent();
            final boolean isAreaVisible = parent.getVisibility() == VISIBLE;
            return isAreaVisible && isInTopZone(y);
        }
    }

    private static class StripTouchForwarder
            extends TouchForwarder<MainKeyboardView, SuggestionStripView> {
        public StripTouchForwarder(MainKeyboardView sender, SuggestionStripView receiver) {
            super(sender, receiver);
        }

        @Override
        protected boolean hitTest(int x, int y) {
            // Applies only while the more-suggestions panel is showing. Any down event inside the
            // keyboard view is then sent to the strip.
            final boolean isAreaVisible = receiver.isShowingMoreSuggestionPanel();
            return isAreaVisible && senderBounds.contains(x, y);
        }

        @Override
        protected void onDispatchEvent(MotionEvent me) {
            switch (me.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Runs after the event has been dispatched to the strip, so the strip sees the
                    // down event before its panel is dismissed.
                    receiver.dismissMoreSuggestionsPanel();
                    break;
            }
        }
    }

    /**
     * Sends touches that land on the sender view to the receiver view. All bounds are screen rects
     * from getGlobalVisibleRect. They are refreshed on each call and are not valid before the
     * first one.
     */
    private static abstract class TouchForwarder<SenderView extends View, ReceiverView extends View> {
        protected final Rect senderBounds = new Rect();
        protected final Rect receiverBounds = new Rect();
        protected final SenderView sender;
        protected final ReceiverView receiver;

        public TouchForwarder(SenderView sender, ReceiverView receiver) {
            this.sender = sender;
            this.receiver = receiver;
        }

        protected int toLocalX(int x) {
            return x - receiverBounds.left;
        }

        protected int toLocalY(int y) {
            return y - receiverBounds.top;
        }

        /**
         * Only ACTION_DOWN starts forwarding, and only when both views are visible. The gesture's
         * later events then reach onTouchEvent through activeTouchForwarder. senderBounds must be
         * refreshed here, before hitTest, because the subclasses read it there.
         */
        public boolean shouldIntercept(int x, int y, MotionEvent me) {
            if (sender.getVisibility() != VISIBLE || receiver.getVisibility() != VISIBLE) {
                return false;
            }
            sender.getGlobalVisibleRect(senderBounds);
            if (!senderBounds.contains(x, y)) {
                return false;
            }
            final int action = me.getActionMasked();
            return action == MotionEvent.ACTION_DOWN && hitTest(x, y);
        }

        public boolean forwardTouch(int x, int y, MotionEvent me) {
            // receiverBounds must be refreshed before toLocalX and toLocalY, which subtract its
            // origin.
            receiver.getGlobalVisibleRect(receiverBounds);
            // Rewrites the coordinates of the event that was passed in. onDispatchEvent and any
            // later reader of me see the strip-local location, not the original one.
            me.setLocation(toLocalX(x), toLocalY(y));
            receiver.dispatchTouchEvent(me);
            onDispatchEvent(me);
            return true;
        }

        protected abstract boolean hitTest(int x, int y);

        protected void onDispatchEvent(MotionEvent me) {
            // Do nothing.
        }
    }


    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // Hover events are consumed here while accessibility is enabled and the keyboard view
        // shows its more-keys panel.
        if (AccessibilityHelper.getInstance().isAccessibilityEnabled() && mainKeyboardView.isShowingMoreKeysPanel()) {
            // Hover events stop here only while accessibility is on and the more-keys panel is
            // open; otherwise normal dispatch applies.
            return true;
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent me) {
        final Rect bounds = touchBounds;
        getGlobalVisibleRect(bounds);
        final int index = me.getActionIndex();
        // Turns the pointer's view-local coordinates into screen coordinates by adding this view's
        // visible origin. The forwarders compare them with getGlobalVisibleRect results.
        // getActionIndex picks the pointer that caused this action.
        final int x = (int)me.getX(index) + bounds.left;
        final int y = (int)me.getY(index) + bounds.top;
        // The top band is tested before the strip check, so a down event that qualifies for both
        // goes to topTouchForwarder.
        if (topTouchForwarder.shouldIntercept(x, y, me)) {
            activeTouchForwarder = topTouchForwarder;
            return true;
        }

        if (stripTouchForwarder.shouldIntercept(x, y, me)) {
            activeTouchForwarder = stripTouchForwarder;
            return true;
        }
        // Cleared on every intercept pass, so onTouchEvent falls back to default handling unless a
        // forwarder claimed this gesture.
        activeTouchForwarder = null;
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // No forwarder claimed the gesture in onInterceptTouchEvent, so default handling applies.
        if (activeTouchForwarder == null) {
            return super.onTouchEvent(me);
        }
        final Rect bounds = touchBounds;
        getGlobalVisibleRect(bounds);
        final int index = me.getActionIndex();
        final int x = (int)me.getX(index) + bounds.left;
        final int y = (int)me.getY(index) + bounds.top;
        return activeTouchForwarder.forwardTouch(x, y, me);
    }


    /** Whether the last text picked from the face or art panel is still just before the cursor. */
    private boolean pickBeforeCursor(InputConnection ic) {
        return pendingDeleteCount > 0 && TextUtils.equals(pendingDeleteText, ic.getTextBeforeCursor(pendingDeleteCount, 0));
    }

    private KeyboardEditorView.EditorListener keyboardEditorListener = new KeyboardEditorView.EditorListener() {
        // While on, the arrow callbacks move the selection end instead of sending arrow keys.
        // isAllSelected reports this flag.
        private boolean selectionMode;

        @Override
        public void onBottomClick() {
            if(selectionMode){
                InputConnection ic = latinIme.getCurrentInputConnection();
                if(ic != null){
                    // Moves only the selection end, 34 chars forward; the start stays where it
                    // was.
                    ic.setSelection(latinIme.getSelectionStart(), latinIme.getSelectionEnd() + 34);
                }
            }else{
                latinIme.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
            }
        }

        @Override
        public void onTopClick() {
            if(selectionMode){
                InputConnection ic = latinIme.getCurrentInputConnection();
                if(ic != null){
                    final int st = latinIme.getSelectionStart();

                    final int ed = latinIme.getSelectionEnd();
                    // Moves the selection end back by 34 but not below 0. An end of 20 becomes 0;
                    // an end of 50 becomes 16.
                    if(ed < 34){
                        ic.setSelection(st, 0);
                    }else{
                        ic.setSelection(st, ed - 34);
                    }

                }


            }else{
                latinIme.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
            }
        }

        @Override
        public void onRightClick() {
            if(selectionMode){
                InputConnection ic = latinIme.getCurrentInputConnection();
                if(ic != null){
                    final int st = latinIme.getSelectionStart();
                    final int ed = latinIme.getSelectionEnd() + 1;
                    ic.setSelection(st, ed);
                }
            }else{
                latinIme.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
            }
        }

        @Override
        public void onLeftClick() {
            if(selectionMode){
                InputConnection ic = latinIme.getCurrentInputConnection();
                if(ic != null){

                    final int ed = latinIme.getSelectionEnd();
                    // Moves the selection end back by one, stopping at 0, while the start stays
                    // put.
                    final int leftEd = ed < 1?0:ed-1;

                    ic.setSelection(latinIme.getSelectionStart(), leftEd);
                }
            }else{
                latinIme.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
            }
        }

        @Override
        public void closeEditor() {
            showPanel(1);
        }

        @Override
        public void deleteChar() {
            deleteOne();
        }

        // Does nothing when there is no input connection.
        private void deleteOne(){
            InputConnection ic = latinIme.getCurrentInputConnection();
            if(ic == null) return;

            // Uses the shared count from the face and art panels, so a delete from the editor
            // right after such a pick removes that whole text.
            if(pickBeforeCursor(ic)){
                ic.deleteSurroundingText(pendingDeleteCount, 0);
                pendingDeleteCount = 0;
            }else{
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        }

        @Override
        public void paste() {
            ClipboardManager clipboard = (ClipboardManager)latinIme
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence clipboardContent = clipboard.getText();

            if(!TextUtils.isEmpty(clipboardContent)){
                latinIme.commitText(clipboardContent.toString());
            }else{
                // If the system clipboard is empty, falls back to the first entry of the editor's
                // own history. keyboardEditorView is assigned only when panel 8 is shown.
                CharSequence internalContent = keyboardEditorView.getFirstText();
                if(!TextUtils.isEmpty(internalContent)){
                    latinIme.commitText(internalContent.toString());
                }
            }
        }

        @Override
        public void selectAll() {
            InputConnection ic = latinIme.getCurrentInputConnection();
            if (ic != null) {
                // At most 10240 chars are read on each side of the selection, plus the selected
                // text. With 5 chars before, 2 selected and 7 after, the selection becomes 0 to 14.
                CharSequence beforeCursor = ic.getTextBeforeCursor(10240, 0); 
                CharSequence afterCursor = ic.getTextAfterCursor(10240, 0);
                CharSequence selected = ic.getSelectedText(0);
                
                int beforeLength = beforeCursor == null ? 0 : beforeCursor.length();
                int selectedLength = selected == null ? 0 : selected.length();
                int afterLength = afterCursor == null ? 0 : afterCursor.length();
                
                // When the connection returns no text on either side, the selection is left as it
                // is.
                if (beforeLength != 0 || afterLength != 0) {
                    ic.setSelection(0, beforeLength + selectedLength + afterLength);
                }
            }
        }

        @Override
        public boolean canCopy() {
            InputConnection ic = latinIme.getCurrentInputConnection();
            if (ic != null) {
                ClipboardManager clipboard = (ClipboardManager)latinIme
                    .getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence selText = ic.getSelectedText(1);

                if(!TextUtils.isEmpty(selText)){
                    clipboard.setText(selText);
                    keyboardEditorView.addToHistory(selText);
                    // Committing the selected text over itself keeps the content unchanged and
                    // collapses the selection to a cursor after it.
                    ic.commitText(selText, 1);
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean cut() {
            InputConnection ic = latinIme.getCurrentInputConnection();
            if (ic != null) {
                ClipboardManager clipboard = (ClipboardManager) latinIme
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence selText = ic.getSelectedText(1);

                if (!TextUtils.isEmpty(selText)) {
                    clipboard.setText(selText);
                    keyboardEditorView.addToHistory(selText);
                    // Committing an empty string over the selection deletes it; the removed text
                    // has already gone to the clipboard and the editor history.
                    ic.commitText("", 1);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void setSelectionMode(boolean on) {
            if( !on ){
                InputConnection ic = latinIme.getCurrentInputConnection();
                if (ic != null) {
                    CharSequence selText = ic.getSelectedText(1);
                    if(!TextUtils.isEmpty(selText)){
                        // Leaving selection mode recommits the selected text, so the selection
                        // collapses to a cursor after it. The mode flag changes only after this
                        // step.
                        ic.commitText(selText, 1);
                    }
                }
            }

            selectionMode = on;
        }

        @Override
        public boolean isAllSelected() {
            return selectionMode;
        }

        @Override
        public void undo() {
            InputConnection ic = latinIme.getCurrentInputConnection();
            if (ic != null) ic.performContextMenuAction(android.R.id.undo);
        }

        @Override
        public void insertText(CharSequence text) {
            if(!TextUtils.isEmpty(text)){
                latinIme.commitText(text.toString());
            }
        }

        @Override
        public boolean canPaste() {
            ClipboardManager clipboard = (ClipboardManager)latinIme
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence clipboardContent = clipboard.getText();
            if(!TextUtils.isEmpty(clipboardContent)) return true;

            // Uses the same two sources, in the same order, as paste().
            CharSequence internalContent = keyboardEditorView.getFirstText();
            if(!TextUtils.isEmpty(internalContent)) return true;

            return false;
        }

    };

    private SettingIndexView.OnIndexActionListener settingIndexEventListener = new SettingIndexView.OnIndexActionListener() {
        @Override
        public void onCloseRequested() {
            InputConnection ic = latinIme.getCurrentInputConnection();
            if(ic == null)
                return;
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));

        }

        @Override
        public void onThemeSelected(String unicode) {
            // The string is read as a hexadecimal code point. Character.toChars returns two chars
            // for code points above 0xFFFF, for example 0x1F600. A non-hex string makes
            // Integer.decode throw NumberFormatException.
            String c = String.valueOf(Character.toChars(Integer.decode("0x" + unicode)));
            latinIme.commitText(c);

        }

        @Override
        public void onKeyboardBackRequested() {
            showPanel(1);
        }
    };


    private AdEmojiView.AdEmojiListener adEmojiListener = new AdEmojiView.AdEmojiListener() {
        @Override
        public void onBackspace() {
            InputConnection ic = latinIme.getCurrentInputConnection();
            if(ic == null)
                return;
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));

        }

        @Override
        public void onEmojiPicked(String unicode) {

            // Same hex code point decoding as in the setting panel; input that is not valid hex
            // throws before anything is committed.
            String c = String.valueOf(Character.toChars(Integer.decode("0x" + unicode)));
            latinIme.commitText(c);

        }

        @Override
        public void onKeyboardBack() {
            showPanel(1);
        }
    };

    private ClipboardView.ClipboardListener clipboardListener = new ClipboardView.ClipboardListener() {
        @Override
        public void onItemSelected(String txt) {
            // Commits the chosen text, then returns to the main keyboard.
            latinIme.commitText(txt);
            showPanel(1);
        }

        @Override
        public void onItemRemoved() {
            showPanel(1);
        }

        @Override
        public void onDeleteClick() {
            InputConnection ic = latinIme.getCurrentInputConnection();
            if(ic == null)
                return;
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }

        @Override
        public void onBackClick() {
            showPanel(1);
        }
    };


    private FaceEmojiView.FaceEmojiListener faceEmojiListener = new FaceEmojiView.FaceEmojiListener() {
        @Override
        public void onBackspace() {

            InputConnection ic = latinIme.getCurrentInputConnection();
            if(ic == null)
                return;

            // Deletes the whole last-picked text once, if it is still just before the cursor, then
            // resets the count to 0. Later presses fall back to single DEL key events until another
            // pick sets the count again.
            if(pickBeforeCursor(ic)){
                ic.deleteSurroundingText(pendingDeleteCount, 0);
                pendingDeleteCount = 0;
            }else{
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

        }

        @Override
        public void onEmojiPicked(String txt) {
            // Remembers how many chars the picked text had, so the next backspace from this panel
            // deletes the whole string in one call instead of one char. For a 3-char text,
            // backspace calls deleteSurroundingText(3, 0). The count lives on the outer view, so
            // the art panel and the editor read and clear the same value.
            pendingDeleteCount = txt.length();
            pendingDeleteText = txt;
            latinIme.commitText(txt);

        }

        @Override
        public void onKeyboardBack() {
            showPanel(1);

        }
    };


    private GifNewShowView.GifActionListener gifNewListener = new GifNewShowView.GifActionListener() {
        @Override
        public void onTextCommit(String txt) {
            latinIme.commitText(txt + " ");
        }

        @Override
        public void onBackKeyboard() {
            showPanel(1);
        }

        @Override
        public void onBackspace() {
            InputConnection ic = latinIme.getCurrentInputConnection();
            if(ic == null)
                return;
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
    };


    private NewEmojiView.EmojiEventListener newEmojiListener = new NewEmojiView.EmojiEventListener() {
        @Override
        public void onEmojiSelected(String txt) {
            // A space is appended after the picked text, unlike the face and art panels, which
            // commit the text as is.
            latinIme.commitText(txt + " ");
        }

        @Override
        public void onKeyboardBackClick() {
            showPanel(1);
        }

        @Override
        public void onBackSpace() {
            InputConnection ic = latinIme.getCurrentInputConnection();
            if(ic == null)
                return;
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
    };



    private PictureShowView.PictureListener pictureListener = new PictureShowView.PictureListener() {
        @Override
        public void onPictureSelected(String url) {
            latinIme.commitText(url);
        }

        @Override
        public void onKeyboardBack() {
            showPanel(1);
        }

        @Override
        public void onBackspace() {
            InputConnection ic = latinIme.getCurrentInputConnection();
            if(ic == null)
                return;
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
    };


    private ArtEmojiView.ArtEmojiListener artEmojiListener = new ArtEmojiView.ArtEmojiListener() {
        @Override
        public void onEmojiPicked(String txt) {

            // Same rule as the face panel: a picked text of length n makes the next backspace
            // delete n chars before the cursor.
            pendingDeleteCount = txt.length();
            pendingDeleteText = txt;
            latinIme.commitText(txt);
        }

        @Override
        public void onKeyboardBack() {

            showPanel(1);

        }

        @Override
        public void onBackspace() {

            InputConnection ic = latinIme.getCurrentInputConnection();
            if(ic == null)
                return;

            if(pickBeforeCursor(ic)){
                ic.deleteSurroundingText(pendingDeleteCount, 0);
                pendingDeleteCount = 0;
            }else{
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

        }
    };
        /**
         * Set in the constructor and used in onFinishInflate and applyBackground.
         */
        private Context context;

}
