/*
 * Builds the bar above the keyboard and switches it between three panels: the word suggestion
 * strip, a row of feature tabs (emoji, face, gif, clipboard, picture, heart, gift) and a back
 * panel. The constructor reads themed drawable IDs from styled attributes and inflates the layout.
 * onFinishInflate then binds the child views, applies those drawables, picks a random asset GIF
 * for the gift view and registers this view as touch listener. Touches act on ACTION_DOWN: every
 * tab icon is reset to its off image, the touched tab is switched on, and the matching
 * CandidatesListener callback runs. The menuOpen flag ties the logo's rotation to the open or
 * closed menu state reported to the listener.
 */
package com.vellaria.simplekeyboard.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;
import com.vellaria.simplekeyboard.utils.AppConstants;
import com.vellaria.simplekeyboard.utils.AppPreferences;
import com.vellaria.simplekeyboard.utils.DisplayUtils;
import com.vellaria.simplekeyboard.utils.NetworkUtils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Random;

/**
 * Implements VisibilityListener so its owner can report visibility changes, and serves as the
 * touch listener for every tab except the close button.
 */
public class CandidatesContainer extends RelativeLayout implements View.OnTouchListener,VisibilityListener {

    private static final String LOG_TAG = "CandidatesContainer";
    /**
     * True while the logo is rotated to 45 degrees; rotateIcon toggles it, resetMenuIcon clears
     * it, and onTouch passes its value from before the toggle to the listener.
     */
    private boolean menuOpen = false;

    private FrameLayout containerFrame;
    private ImageView logoView;
    private ImageButton emojiBtn;
    private ImageButton faceBtn;
    private ImageButton gifBtn;
    private ImageButton clipboardBtn;
    private ImageButton picBtn;
    private ImageButton heartBtn;
    private ImageButton closeBtn;

    private ImageButton candidateBackBtn;
    private ImageButton arrowRightBtn;
    private RelativeLayout funContainer;
    private RelativeLayout wordContainer;
    private RelativeLayout backContainer;
    private SuggestionStripView suggestionStrip;

    private SimpleDraweeView adGifView;

    private View giftRedCircle;

    /**
     * Drawable IDs for the bar's backgrounds and separators, resolved in loadAttributes from the
     * theme style, with built-in fallbacks.
     */
    private int containerBgRes ;
    private int suggestionBtnRes ;
    private int rightLineRes ;
    private int collapseRes ;
    private int crossSpecRes ;
    private int tabBackgroundRes;
    private int moreBtnSelectRes;
    private int verticalLineRes;
    /**
     * Asset paths of the gift GIFs; onFinishInflate picks one at random, so the list must be
     * non-empty by then.
     */
    public ArrayList<String> gifAssets;

    /**
     * Paired off and on icons for each tab: resetIcons restores the off image, and onTouch sets
     * the on image to mark the touched tab.
     */
    private int picOffRes;
    private int picOnRes;
    private int gifOffRes;
    private int gifOnRes;
    private int clipboardOffRes;
    private int clipboardOnRes;
    private int smileOffRes;
    private int smileOnRes;
    private int faceKeyboardOffRes;
    private int faceKeyboardOnRes;
    private int heartOffRes;
    private int heartOnRes;
    private int closeIconRes;
    private int closeIconSelectedRes;
    private int redDotRes;
    private int giftRes;


    /**
     * Receives tab actions; only the close handler checks it for null, so it must be set before
     * the user can touch a tab.
     */
    private CandidatesListener listener;

    public CandidatesContainer(Context context) {
        super(context);

    }

    /**
     * Inflation from XML uses candidateViewStyle as the default style attribute.
     */
    public CandidatesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, R.attr.candidateViewStyle);
    }

    public CandidatesContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs, defStyle);

    }

    /**
     * Reads every themed drawable ID, inflates the bar's layout into this view and fills
     * gifAssets; onFinishInflate depends on all three.
     */
    public void loadAttributes(Context context, AttributeSet attrs, int defStyle) {

        // Each value is taken from the XML attributes first, then from defStyle, then from the
        // CandidatesContainer style.
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.CandidatesContainer, defStyle, R.style.CandidatesContainer);

        containerBgRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesContainerBackground,R.drawable.foto_skb_container_bg);
        suggestionBtnRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesSuggestionButton, R.drawable.btn_suggestion_klp);
        rightLineRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesRightLine,R.drawable.foto_candidates_right_line);
        collapseRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesCollapse,R.drawable.foto_candidates_collapse);
        crossSpecRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesCrossSpec,R.drawable.foto_line_cross_spec);
        tabBackgroundRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesTabBackground,R.drawable.foto_background_tab);
        moreBtnSelectRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesMoreButton,R.drawable.foto_more_btn_select);
        verticalLineRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesVerticalLine,R.drawable.foto_line_vertical);

        picOffRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesPicOff,R.drawable.foto_pic_normal_off_icon);
        picOnRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesPicOn,R.drawable.foto_pic_normal_on_icon);
        gifOffRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesGifOff,R.drawable.foto_gif_normal_off_icon);
        gifOnRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesGifOn,R.drawable.foto_gif_normal_on_icon);

        clipboardOffRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesClipboardOff,R.drawable.foto_clipboard_normal_off_icon);
        clipboardOnRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesClipboardOn,R.drawable.foto_clipboard_normal_on_icon);
        smileOffRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesSmileOff,R.drawable.foto_smile_off_klp_five);
        smileOnRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesSmileOn,R.drawable.foto_smile_on_klp_five);
        faceKeyboardOffRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesFaceOff,R.drawable.foto_facekeyboard_off_klp_five);
        faceKeyboardOnRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesFaceOn,R.drawable.foto_facekeyboard_on_klp_five);
        heartOffRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesHeartOff,R.drawable.foto_heart_off_klp_five);
        heartOnRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesHeartOn,R.drawable.foto_heart_on_klp_five);
        closeIconRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesCloseIcon,R.drawable.foto_close_icon_off_white);
        // When the theme has no selected close icon, the plain close icon is reused.
        closeIconSelectedRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesCloseIconSelected,closeIconRes);
        redDotRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesRedDot,R.drawable.gif_red_dot);
        giftRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesGift,R.drawable.gift);

        // Releases the typed array once every ID has been copied into a field; no attribute is
        // read after this.
        a.recycle();

        // With attachToRoot set to true, the layout's views are added directly under this
        // container, which lets findViewById in bindViews find them.
        LayoutInflater.from(getContext()).inflate(R.layout.foto_candidates_container, this,true);

        gifAssets = new ArrayList<String>();
        gifAssets.add("gif/gif_bubble_red.gif");
        gifAssets.add("gif/gif_eye_red.gif");
        gifAssets.add("gif/gif_light_red.gif");

    }



    /**
     * Caches the child views and decides whether the gift red dot is shown.
     */
    public void bindViews()
    {
        containerFrame = (FrameLayout)findViewById(R.id.candidates_container);

        logoView = (ImageView) findViewById(R.id.imageButton_logo);
        emojiBtn = (ImageButton) findViewById(R.id.imageButton_emoj);
        faceBtn = (ImageButton) findViewById(R.id.imageButton_face);
        gifBtn = (ImageButton) findViewById(R.id.imageButton_gif);
        clipboardBtn = (ImageButton) findViewById(R.id.imageButton_clipboard);
        picBtn = (ImageButton) findViewById(R.id.imageButton_pic);
        heartBtn = (ImageButton) findViewById(R.id.imageButton_heart);
        closeBtn = (ImageButton) findViewById(R.id.imageButton_close);

        candidateBackBtn = (ImageButton)findViewById(R.id.candidate_back_btn) ;
        wordContainer = (RelativeLayout)findViewById(R.id.candidates_container_word);
        funContainer = (RelativeLayout)findViewById(R.id.candidates_container_fun);
        backContainer = (RelativeLayout)findViewById(R.id.candidates_back_ll);
        suggestionStrip = (SuggestionStripView)findViewById(R.id.suggestion_strip_view);
        arrowRightBtn = (ImageButton)findViewById(R.id.arrow_right_btn);
        adGifView = (SimpleDraweeView)findViewById(R.id.imageButton_ad_gif);
        giftRedCircle = findViewById(R.id.foto_gift_red_circle);

        // show the red dot again once a day has passed since the last gift click
        long time = AppPreferences.getPanelGiftClickTime();
        // A stored time later than the current clock gives a negative difference, so the dot
        // stays hidden.
        if(System.currentTimeMillis() - time > AppConstants.ONE_DAY_MILLIS){
            giftRedCircle.setVisibility(VISIBLE);
        }else{
            giftRedCircle.setVisibility(GONE);
        }
    }

    /**
     * Called after a gift click, so the dot stays off until bindViews finds that a day has passed.
     */
    private void setShowRedCircle(boolean show) {
        giftRedCircle.setVisibility(show ? VISIBLE : GONE);
    }


    public void setFunVisible(boolean visible)
    {
        if (visible)
        {
            funContainer.setVisibility(VISIBLE);
        }
        else
        {
            funContainer.setVisibility(GONE);
        }

    }


    /**
     * Runs after the constructor's inflate, so bindViews can find the children; it then applies
     * theme images and backgrounds and wires the listeners.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindViews();

        // The arrow and back buttons share the selected close icon and the tab background.
        ApkResourceManager.setButtonImageFromTheme(arrowRightBtn, closeIconSelectedRes, 24);
        arrowRightBtn.setBackgroundResource(tabBackgroundRes);
        containerFrame.setBackgroundResource(containerBgRes);
        // The back panel and word strip get the same background as the frame, so every panel
        // shares one background.
        containerFrame.findViewById(R.id.candidates_back_ll).setBackgroundResource(containerBgRes);
        suggestionStrip.findViewById(R.id.candidates_container_word).setBackgroundResource(containerBgRes);

        ApkResourceManager.setButtonImageFromTheme(candidateBackBtn, closeIconSelectedRes, 24);
        candidateBackBtn.setBackgroundResource(tabBackgroundRes);

        // If this drawable cannot be resolved, only a stack trace is printed and setup continues
        // with the next step.
        try {
            containerFrame.findViewById(R.id.candidates_container_right_line).setBackgroundResource(rightLineRes);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        try {
            containerFrame.findViewById(R.id.foto_line_cross_spec_bt).setBackgroundResource(crossSpecRes);

        } catch (Resources.NotFoundException e) {
            // The missing drawable is logged to Crashlytics only when Fabric is initialized; setup
            // continues in either case.
            if (Fabric.isInitialized()) {
                CrashlyticsCore.getInstance().log("CandidatesCantainer not found .9.png picture");
            }
        }

        ApkResourceManager.setImageViewFromTheme(logoView,moreBtnSelectRes, 11);
        ApkResourceManager.setImageViewFromTheme((ImageView)containerFrame.findViewById(R.id.imageView_left_lv),verticalLineRes, 12);
        picBtn.setBackgroundResource(tabBackgroundRes);
        ApkResourceManager.setButtonImageFromTheme(picBtn, picOffRes,20);

        clipboardBtn.setImageResource(clipboardOffRes);
        clipboardBtn.setBackgroundResource(tabBackgroundRes);
        gifBtn.setImageResource(gifOffRes);

        gifBtn.setBackgroundResource(tabBackgroundRes);
        ApkResourceManager.setButtonImageFromTheme(emojiBtn, smileOffRes,14);
        emojiBtn.setBackgroundResource(tabBackgroundRes);
        faceBtn.setBackgroundResource(tabBackgroundRes);

        ApkResourceManager.setButtonImageFromTheme(faceBtn, faceKeyboardOffRes,15);
        ApkResourceManager.setButtonImageFromTheme(heartBtn, heartOffRes,18);

        heartBtn.setBackgroundResource(tabBackgroundRes);
        closeBtn.setBackgroundResource(tabBackgroundRes);
        ApkResourceManager.setButtonImageFromTheme(closeBtn, closeIconRes,5);

        adGifView.setBackgroundResource(tabBackgroundRes);

        // nextInt(size) returns an index from 0 to size minus 1, so with three paths the result is
        // 0, 1 or 2.
        int gifIndex = new Random().nextInt(gifAssets.size());
        String gifAsset = gifAssets.get(gifIndex) ;
        String uri = "asset:///" + gifAsset ;

        // Auto-play starts the GIF animation as soon as it is loaded.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        adGifView.setController(controller);
        try {
            containerFrame.findViewById(R.id.fun_line_cross_spec_bt).setBackgroundResource(crossSpecRes);
            containerFrame.findViewById(R.id.candidates_line_cross_spec_bt).setBackgroundResource(crossSpecRes);
        } catch (Resources.NotFoundException e) {
            if (Fabric.isInitialized()) {
                CrashlyticsCore.getInstance().log("CandidatesCantainer not found .9.png picture");
            }
        }


        // Every tab except the close button reacts on touch-down through onTouch.
        logoView.setOnTouchListener(this);
        emojiBtn.setOnTouchListener(this);
        faceBtn.setOnTouchListener(this);
        gifBtn.setOnTouchListener(this);
        picBtn.setOnTouchListener(this);
        heartBtn.setOnTouchListener(this);
        candidateBackBtn.setOnTouchListener(this);

        clipboardBtn.setOnTouchListener(this);

        // The close button uses a click listener, so onClose fires on release and is null-checked,
        // unlike the touch tabs.
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                {
                    listener.onClose();
                }

            }
        });
        arrowRightBtn.setOnTouchListener(this);
        adGifView.setOnTouchListener(this);
    }


    public void setListener(CandidatesListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the suggestions and the tab row with the back panel, and spins its arrow from 0 to
     * 180 degrees in 100 ms.
     */
    private void showBackPanel() {

        suggestionStrip.setVisibility(GONE);
        backContainer.setVisibility(VISIBLE);
        funContainer.setVisibility(GONE);
        ImageButton arrowBtn = (ImageButton)backContainer.findViewById(R.id.candidate_back_btn);
        ObjectAnimator a = ObjectAnimator.ofFloat(arrowBtn , "rotation", 0, 180);
        a.setDuration(100L);
        a.start() ;
    }
    /**
     * Shows the suggestion strip when it holds at least one word, otherwise the tab row; for
     * example, with 0 suggestions the tab row comes back.
     */
    public void hideBackPanel()
    {
        backContainer.setVisibility(GONE);
        if (suggestionStrip != null && suggestionStrip.getSuggestedWords().size() > 0)
        {
            suggestionStrip.setVisibility(VISIBLE);
            funContainer.setVisibility(GONE);
        }
        else
        {
            suggestionStrip.setVisibility(GONE);
            funContainer.setVisibility(VISIBLE);
        }

    }



    /**
     * Shows only the tab row, hiding the suggestions and the back panel.
     */
    public void showFunPanel()
    {
        suggestionStrip.setVisibility(GONE);
        backContainer.setVisibility(GONE);
        funContainer.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE keeps the tab row's space in the layout, unlike the GONE used elsewhere.
     */
    public void hideFunPanel()
    {
        funContainer.setVisibility(INVISIBLE);
    }

    /**
     * Puts every tab back to its off image and restores the frame background; onTouch calls this
     * first, so only the touched tab ends up on.
     */
    public void resetIcons() {



        containerFrame.setBackgroundResource(containerBgRes);

        // Clears any view Animation on the logo before its image is reset.
        logoView.clearAnimation();
        ApkResourceManager.setImageViewFromTheme(logoView,moreBtnSelectRes, 11);

        ApkResourceManager.setButtonImageFromTheme(emojiBtn, smileOffRes,14);
        ApkResourceManager.setButtonImageFromTheme(faceBtn, faceKeyboardOffRes,15);
        gifBtn.setImageResource(gifOffRes);
        ApkResourceManager.setButtonImageFromTheme(picBtn, picOffRes,20);
        ApkResourceManager.setButtonImageFromTheme(heartBtn, heartOffRes,18);
        ApkResourceManager.setButtonImageFromTheme(clipboardBtn, clipboardOffRes,38);
    }



    /**
     * Shows the tab row with the emoji tab highlighted, without calling the listener.
     */
    public void showSmilePanel() {
        suggestionStrip.setVisibility(GONE);

        funContainer.setVisibility(VISIBLE);
        ApkResourceManager.setButtonImageFromTheme(emojiBtn, smileOnRes,13);
    }


    /**
     * Acts only on ACTION_DOWN; returning false lets the view's own touch handling, such as the
     * pressed state, still run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();




        if (action == MotionEvent.ACTION_DOWN) {
            // Because every icon is reset first, each branch below only has to switch on the
            // touched tab.
            resetIcons();
            // Touching any other view closes the menu icon; the logo handles its own toggle in
            // rotateIcon.
            if (v != logoView)
            {
                resetMenuIcon();
            }

            if (v == arrowRightBtn)
            {
                showBackPanel();
                listener.onShowBackPanel();
            }
            else if (v == candidateBackBtn)
            {
                hideBackPanel();
                listener.onHideBackPanel();
            }
            else if (v == logoView)
            {
                // The listener gets menuOpen before rotateIcon flips it: from closed, it receives
                // false, then the logo turns from 0 to 45 degrees and menuOpen becomes true.
                listener.onMenuClick(menuOpen,this);
                rotateIcon(logoView);
                DisplayUtils.logEvent("PANEL_MENU_CLICK");
            }
            else if (v == emojiBtn)
            {
                listener.onEmojiClick();
                ApkResourceManager.setButtonImageFromTheme(emojiBtn, smileOnRes,13);
            }
            else if (v == faceBtn)
            {
                listener.onFaceClick();
                ApkResourceManager.setButtonImageFromTheme(faceBtn, faceKeyboardOnRes,16);
            }
            else if (v == gifBtn)
            {
                listener.onGifClick();

                gifBtn.setImageResource(gifOnRes);
            }
            else if (v == clipboardBtn)
            {
                listener.onClipboardClick();
                clipboardBtn.setImageResource(clipboardOnRes);
            }
            else if (v == picBtn)
            {
                // Without a network only a toast appears; the listener is not called and the icon
                // keeps the off image set by resetIcons.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    listener.onPicClick();
                    ApkResourceManager.setButtonImageFromTheme(picBtn, picOnRes,19);
                } else {
                    Toast.makeText(getContext(), R.string.notification_network_set, Toast.LENGTH_LONG).show();
                }
            }
            else if (v == heartBtn)
            {
                listener.onHeartClick();
                ApkResourceManager.setButtonImageFromTheme(heartBtn, heartOnRes,17);
            }
            else if (v == adGifView)
            {
                Log.e(LOG_TAG, "click imageButton_ad_gift");
                // The click time is stored and the dot hidden only after showGiftPopup returns; if
                // the popup throws, the exception is logged and the dot stays.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    try {
                        GiftPopupManager.getInstance().showGiftPopup(v,getContext());
                        AppPreferences.setPanelGiftClickTime(System.currentTimeMillis());
                        setShowRedCircle(false);
                    } catch (Exception e) {
                        if (Fabric.isInitialized()) {
                            CrashlyticsCore.getInstance().logException(e);
                        }
                    }
                }else {
                    Toast.makeText(getContext(), R.string.notification_network_set, Toast.LENGTH_LONG).show();
                }

                // The event is logged whether or not the popup was shown.
                DisplayUtils.logEvent("PANEL_GIFT_CLICK");
            }
        }

        return false;
    }

    /**
     * Toggles menuOpen and animates the logo over 200 ms, from 0 to 45 degrees when opening and
     * from 45 back to 0 when closing.
     */
    private void rotateIcon(ImageView logoView)
    {

        if(!menuOpen) {
            menuOpen = true;

            ObjectAnimator a = ObjectAnimator.ofFloat(logoView , "rotation", 0, 45);

            a.setDuration(200);
            a.start() ;

        } else {
            menuOpen = false;

            ObjectAnimator a = ObjectAnimator.ofFloat(logoView , "rotation", 45, 0);
            a.setDuration(200);
            a.start() ;

        }
    }

    /**
     * Does nothing when the menu is already closed, so repeated calls start no animation.
     */
    public void resetMenuIcon() {
        if (menuOpen)
        {
            menuOpen = false;
            ObjectAnimator a = ObjectAnimator.ofFloat(logoView , "rotation", 45, 0);
            a.setDuration(200);
            a.start() ;
        }
    }

    /**
     * Shows or hides the emoji, face and heart tabs, with INVISIBLE keeping their space; the gif
     * tab is GONE in both cases.
     */
    public void setKeyButtonsVisible(boolean visible)
    {
        if (visible) {
            emojiBtn.setVisibility(VISIBLE);
            gifBtn.setVisibility(GONE);
            faceBtn.setVisibility(VISIBLE);
            heartBtn.setVisibility(VISIBLE);
        }
        else
        {
            emojiBtn.setVisibility(INVISIBLE);
            faceBtn.setVisibility(INVISIBLE);
            gifBtn.setVisibility(GONE);
            heartBtn.setVisibility(INVISIBLE);
        }
    }


    /**
     * When the bar becomes visible, the menu icon is returned to closed; hiding changes nothing.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {

        if (visible)
        {
            resetMenuIcon();
        }


    }
}
