package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;
import com.vellaria.simplekeyboard.utils.AppPreferences;
import com.vellaria.simplekeyboard.utils.KeyboardThemeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The keys: three rows of letters (those of the subtype's layout: Latin, Cyrillic or Hangul jamo)
 * with delete, then the edit key, the language key (with two or more languages added), space and
 * enter. They are drawn with the current theme's key backgrounds (a theme package's key
 * background, when one is loaded), key colour and font, and each tap goes to the keyboard service,
 * as does a slide over the letter keys.
 */
public class MainKeyboardView extends View {
    public static final int CODE_DELETE = -5;
    public static final int CODE_ENTER = '\n';
    public static final int CODE_SPACE = ' ';
    /** Opens the editor panel. */
    public static final int CODE_EDIT = -6;
    /** Makes the next added language current. */
    public static final int CODE_LANGUAGE = -7;

    private static final String[] LATIN_ROWS = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    private static final String[] HANGUL_ROWS = {"ㅂㅈㄷㄱㅅㅛㅕㅑㅐㅔ", "ㅁㄴㅇㄹㅎㅗㅓㅏㅣ", "ㅋㅌㅊㅍㅠㅜㅡ"};
    private static final String[] CYRILLIC_ROWS = {"йцукенгшщзх", "фывапролджэ", "ячсмитьбю"};
    private static final String[] QWERTZ_ROWS = {"qwertzuiop", "asdfghjkl", "yxcvbnm"};
    private static final String[] AZERTY_ROWS = {"azertyuiop", "qsdfghjklm", "wxcvbn"};
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] NORMAL = {};

    private final List<Key> keys = new ArrayList<>();
    /** Backgrounds of letter, function and space keys, as KeyboardThemeHelper numbers them. */
    private final Drawable[] keyBackgrounds = new Drawable[3];
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int keyHeight;
    private final int keyGap;
    private String[] letterRows = LATIN_ROWS;
    /** The language key's label, null when there is no language key. */
    private String languageLabel;
    private Key pressedKey;
    /** Where the finger went down, whether it has slid more than a key's width, the letters it passed. */
    private float downX;
    private float downY;
    private boolean slid;
    private final StringBuilder slideKeys = new StringBuilder();
    private LatinIME latinIme;

    private static class Key {
        final int code;
        final Rect bounds;

        Key(int code, Rect bounds) {
            this.code = code;
            this.bounds = bounds;
        }
    }

    public MainKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        keyHeight = getResources().getDimensionPixelSize(R.dimen.key_height);
        keyGap = getResources().getDimensionPixelSize(R.dimen.key_gap);
        Drawable packageBackground = ApkResourceManager.getStateListDrawable();
        for (int type = 0; type < keyBackgrounds.length; type++) {
            keyBackgrounds[type] = packageBackground != null ? packageBackground
                    : KeyboardThemeHelper.getKeyBackground(context, type);
            if (keyBackgrounds[type] == null) {
                keyBackgrounds[type] = getResources().getDrawable(R.drawable.key_background);
            }
        }
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(keyHeight * 0.4f);
        labelPaint.setColor(KeyboardThemeHelper.keyColor != 0
                ? KeyboardThemeHelper.keyColor : getResources().getColor(R.color.key_text_color));
        // The font chosen on the font screen, else the theme's.
        String fontPath = AppPreferences.getFontStylePath();
        if (TextUtils.isEmpty(fontPath)) fontPath = KeyboardThemeHelper.fontPath;
        if (!TextUtils.isEmpty(fontPath) && new File(fontPath).isFile()) {
            labelPaint.setTypeface(Typeface.createFromFile(fontPath));
        }
    }

    public void setLatinIme(LatinIME latinIme) {
        this.latinIme = latinIme;
    }

    /**
     * The letters of a subtype's KeyboardLayoutSet: korean, jcuken, qwertz, azerty or qwerty; and
     * the language key's label, or null for none.
     */
    public void setLayout(String layoutSet, String languageLabel) {
        this.languageLabel = languageLabel;
        letterRows = "korean".equals(layoutSet) ? HANGUL_ROWS
                : "jcuken".equals(layoutSet) ? CYRILLIC_ROWS
                : "qwertz".equals(layoutSet) ? QWERTZ_ROWS
                : "azerty".equals(layoutSet) ? AZERTY_ROWS : LATIN_ROWS;
        layoutKeys(getWidth());
        invalidate();
    }

    /** The keys have no popup of more keys. */
    public boolean isShowingMoreKeysPanel() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                keyHeight * (letterRows.length + 1) + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutKeys(w);
    }

    /**
     * Rows are centred on a grid of ten key widths, or as many as the longest row takes; delete,
     * edit and language take 1.5, enter 2.5 and space the rest.
     */
    private void layoutKeys(int width) {
        keys.clear();
        float columns = 10;
        for (int row = 0; row < letterRows.length; row++) {
            columns = Math.max(columns, letterRows[row].length() + (row == letterRows.length - 1 ? 1.5f : 0));
        }
        float unit = width / columns;
        for (int row = 0; row < letterRows.length; row++) {
            String letters = letterRows[row];
            boolean last = row == letterRows.length - 1;
            float x = (columns - letters.length() - (last ? 1.5f : 0)) * unit / 2;
            for (int i = 0; i < letters.length(); i++) {
                x = addKey(letters.charAt(i), x, unit, row);
            }
            if (last) addKey(CODE_DELETE, x, 1.5f * unit, row);
        }
        float x = addKey(CODE_EDIT, 0, 1.5f * unit, letterRows.length);
        if (languageLabel != null) x = addKey(CODE_LANGUAGE, x, 1.5f * unit, letterRows.length);
        x = addKey(CODE_SPACE, x, (columns - 2.5f) * unit - x, letterRows.length);
        addKey(CODE_ENTER, x, 2.5f * unit, letterRows.length);
    }

    private float addKey(int code, float x, float width, int row) {
        int top = getPaddingTop() + row * keyHeight;
        keys.add(new Key(code, new Rect(Math.round(x), top, Math.round(x + width), top + keyHeight)));
        return x + width;
    }

    private String labelOf(int code) {
        switch (code) {
            case CODE_DELETE: return getResources().getString(R.string.key_label_delete);
            case CODE_ENTER: return getResources().getString(R.string.key_label_enter);
            case CODE_SPACE: return getResources().getString(R.string.key_label_space);
            case CODE_EDIT: return getResources().getString(R.string.key_label_edit);
            case CODE_LANGUAGE: return languageLabel;
            default: return String.valueOf((char) code);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Key key : keys) {
            int type = key.code == CODE_SPACE ? 2 : key.code < 0 || key.code == CODE_ENTER ? 1 : 0;
            Drawable background = keyBackgrounds[type];
            background.setState(key == pressedKey ? PRESSED : NORMAL);
            background.setBounds(key.bounds.left + keyGap, key.bounds.top + keyGap,
                    key.bounds.right - keyGap, key.bounds.bottom - keyGap);
            background.draw(canvas);
            float baseline = key.bounds.exactCenterY() - (labelPaint.descent() + labelPaint.ascent()) / 2;
            canvas.drawText(labelOf(key.code), key.bounds.exactCenterX(), baseline, labelPaint);
        }
    }

    /**
     * A key types when the finger that pressed it lifts; a finger that went down on a letter key
     * and slid more than a key's width away hands the letter keys it passed to the service.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedKey = keyAt(me);
                downX = me.getX();
                downY = me.getY();
                slid = false;
                slideKeys.setLength(0);
                addSlideKey(pressedKey);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                slideTo(me);
                break;
            case MotionEvent.ACTION_UP:
                slideTo(me);
                Key key = pressedKey;
                pressedKey = null;
                invalidate();
                if (key == null || latinIme == null) break;
                if (slid && Character.isLetter(key.code)) {
                    latinIme.onGesture(slideKeys.toString(), key.code);
                } else {
                    latinIme.onKey(key.code);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressedKey = null;
                invalidate();
                break;
        }
        return true;
    }

    private Key keyAt(MotionEvent me) {
        Key found = null;
        for (Key key : keys) {
            if (key.bounds.contains((int) me.getX(), (int) me.getY())) found = key;
        }
        return found;
    }

    private void slideTo(MotionEvent me) {
        if (pressedKey != null && Math.hypot(me.getX() - downX, me.getY() - downY) > pressedKey.bounds.width()) {
            slid = true;
        }
        addSlideKey(keyAt(me));
    }

    /** A letter key passed, unless the finger is still on the last one. */
    private void addSlideKey(Key key) {
        if (key != null && Character.isLetter(key.code) && (slideKeys.length() == 0
                || slideKeys.charAt(slideKeys.length() - 1) != key.code)) {
            slideKeys.append((char) key.code);
        }
    }
}
