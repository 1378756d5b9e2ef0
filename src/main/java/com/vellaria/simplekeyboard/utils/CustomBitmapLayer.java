/*
 * Builds a three-row panel of labelled SeekBars for saturation, hue and brightness, and turns the
 * slider values into color-matrix filters drawn over a bitmap. The caller mounts getRootView(),
 * attaches listeners to the bars from getSeekBars(), passes each new progress to the setter for
 * that effect, and then calls applyFilter with the matching mode. applyFilter rebuilds only the
 * matrix for the mode it is given. It keeps the other two matrices from earlier calls and draws
 * through all three, so the effects add up across modes.
 */
package com.vellaria.simplekeyboard.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * @description 自定义背景图调整界面
 * <ol>
 * <li>创建此对象</li>
 * <li>获取根布局并挂载</li>
 * <li>{@link #getSeekBars()} 注册SeekBar callback.</li>
 * </ol>
 */
public class CustomBitmapLayer {
    public static final int MODE_SATURATION = 0; //饱和度
    public static final int MODE_HUE = 1; //色相
    public static final int MODE_BRIGHTNESS = 2; //亮度

    private static final int LABEL_WIDTH_DP = 50; //TextView 的宽度
    /**
     * 127 is the neutral value, giving saturation 1, hue 0° and brightness 1, so a fresh bar
     * leaves the image unchanged. At 0 the factors are 0 and hue is −180°; at 255 they are 255/127
     * ≈ 2.008 and hue is 128/127 × 180 ≈ 181.4°.
     */
    private static final int SEEKBAR_MAX = 255; //SeekBar 滚动条最大值
    private static final int SEEKBAR_CENTER = 127; //SeekBar 滚动条中间值


    private LinearLayout rootLayout;

    //饱和度相关
    private ColorMatrix saturationMatrix;
    /**
     * Factor for ColorMatrix.setSaturation: 0 gives grey and 1 keeps the colours as they are.
     */
    private float saturation = 1f;

    //色相相关
    private ColorMatrix hueMatrix;
    private float hueDegrees = 0f;

    //亮度相关
    private ColorMatrix brightnessMatrix;
    private float brightness = 1f;

    /**
     * Rebuilt from the three effect matrices on every applyFilter call; keeping it as a field only
     * saves making a new one each time.
     */
    private ColorMatrix combinedMatrix;

    private SeekBar brightnessSeekBar;
    private SeekBar hueSeekBar;
    private SeekBar saturationSeekBar;

    /**
     * Holds saturation, hue and brightness in that order, as filled in by initViews.
     */
    private ArrayList<SeekBar> seekBars;

    private TextView saturationLabel;
    private TextView hueLabel;
    private TextView brightnessLabel;

    /**
     * Screen density that turns LABEL_WIDTH_DP into pixels, for example 50 dp × 2.0 = 100 px.
     */
    private float density;

    //如果之后需要增加新的特效 请在这里添加对应的标题TextView, 在其余地方出现NPE的地方进行添加相应处理


    public CustomBitmapLayer(Context context) {
        // The list must exist before initViews runs, because initViews adds the bars to it.
        seekBars = new ArrayList<>();
        this.initViews(context);
    }

    /**
     * 初始化界面 将各个SeekBar合并到LinearLayout 中.
     *
     * @param context
     */
    private void initViews(Context context) {
        density = context.getResources().getDisplayMetrics().density;

        saturationLabel = new TextView(context);
        saturationLabel.setText("饱和度");

        hueLabel = new TextView(context);
        hueLabel.setText("色相");

        brightnessLabel = new TextView(context);
        brightnessLabel.setText("亮度");

        saturationSeekBar = new SeekBar(context);
        hueSeekBar = new SeekBar(context);
        brightnessSeekBar = new SeekBar(context);

        seekBars.add(saturationSeekBar);
        seekBars.add(hueSeekBar);
        seekBars.add(brightnessSeekBar);

        int size = seekBars.size();

        for (int i = 0; i < size; i++) {
            SeekBar sb = seekBars.get(i);
            sb.setMax(SEEKBAR_MAX);
            sb.setProgress(SEEKBAR_CENTER);
            // The tag is the bar's index, 0 to 2, which equals MODE_SATURATION, MODE_HUE and
            // MODE_BRIGHTNESS, so a listener can pass it straight to applyFilter.
            sb.setTag(i);
        }


        LinearLayout saturationLayout = new LinearLayout(context);
        saturationLayout.setOrientation(LinearLayout.HORIZONTAL);
        saturationLayout.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        // This one LayoutParams object is shared by all three labels, as seekBarLp is by all three
        // bars, so a change to either affects every row.
        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams
                ((int) (LABEL_WIDTH_DP * density), ViewGroup.LayoutParams.MATCH_PARENT);

        saturationLabel.setGravity(Gravity.CENTER);
        saturationLayout.addView(saturationLabel, labelLp);

        // MATCH_PARENT width after the fixed-width label lets the bar take the rest of the row's
        // width.
        LinearLayout.LayoutParams seekBarLp = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        saturationLayout.addView(saturationSeekBar, seekBarLp);


        LinearLayout hueLayout = new LinearLayout(context);
        hueLayout.setOrientation(LinearLayout.HORIZONTAL);
        hueLayout.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        hueLabel.setGravity(Gravity.CENTER);
        hueLayout.addView(hueLabel, labelLp);
        hueLayout.addView(hueSeekBar, seekBarLp);


        LinearLayout brightnessLayout = new LinearLayout(context);
        brightnessLayout.setOrientation(LinearLayout.HORIZONTAL);
        brightnessLayout.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        brightnessLabel.setGravity(Gravity.CENTER);
        brightnessLayout.addView(brightnessLabel, labelLp);
        brightnessLayout.addView(brightnessSeekBar, seekBarLp);


        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        rootLayout.addView(saturationLayout);
        rootLayout.addView(hueLayout);
        rootLayout.addView(brightnessLayout);

    }


    /**
     * 获取根布局
     *
     * @return
     */
    public View getRootView() {
        return rootLayout;
    }


    /**
     * 设置饱和度
     *
     * @param newValue [0 ~ 255] 最大值255
     */
    public void setSaturation(int newValue) {
        // Worked values: 0 gives 0 (grey), 127 gives 1.0 (unchanged), 255 gives about 2.01
        // (stronger colour). Only the factor is stored; the image changes only on the next
        // applyFilter call.
        saturation = newValue * 1.0f / SEEKBAR_CENTER;
    }

    /**
     * 设置亮度
     *
     * @param newValue [0 ~ 255] 最大值255
     */
    public void setBrightness(int newValue) {
        // 0 makes the image black, 127 leaves it unchanged, and 255 roughly doubles each of R, G
        // and B, with results capped at full intensity.
        brightness = newValue * 1.0f / SEEKBAR_CENTER;
    }


    /**
     * 设置色相
     *
     * @param newValue [0 ~ 255] 最大值255
     */
    public void setHue(int newValue) {
        //色相逆时针 旋转 180 - > 0 ; 顺时针旋转 0 -> 180
        hueDegrees = (newValue - SEEKBAR_CENTER) * 1.0f / SEEKBAR_CENTER * 180;
    }

    /**
     * Returns the internal list itself, not a copy, so changes to it affect this object.
     */
    public ArrayList<SeekBar> getSeekBars() {
        return seekBars;
    }


    /**
     * 对给定的bitmap进行相应的效果处理
     *
     * @param bmp  原始位图
     * @param mode 传递对应的MODE_x
     * @return 需要显示的效果位图
     */
    public Bitmap applyFilter(Bitmap bmp, int mode) {
        // A new ARGB_8888 bitmap the size of the source is made on each call and the source is
        // only read, so the caller ends up with both bitmaps.
        Bitmap resultBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The matrices are created on the first call; a new ColorMatrix is the identity, so any
        // effect not yet adjusted leaves the colours as they are.
        if (combinedMatrix == null) {
            combinedMatrix = new ColorMatrix();
        }
        if (hueMatrix == null) {
            hueMatrix = new ColorMatrix();
        }
        if (saturationMatrix == null) {
            saturationMatrix = new ColorMatrix();
        }
        if (brightnessMatrix == null) {
            brightnessMatrix = new ColorMatrix();
        }


        switch (mode) {
            case MODE_SATURATION:
                saturationMatrix.reset();
                saturationMatrix.setSaturation(saturation);
                break;
            case MODE_HUE:
                hueMatrix.reset();
                // Axis 0 is red; axes 1 and 2 below are green and blue, each turned by the same
                // hueDegrees.
                hueMatrix.setRotate(0, hueDegrees);
                // setRotate resets its matrix, so each further axis is concatenated.
                ColorMatrix axisMatrix = new ColorMatrix();
                axisMatrix.setRotate(1, hueDegrees);
                hueMatrix.postConcat(axisMatrix);
                axisMatrix.setRotate(2, hueDegrees);
                hueMatrix.postConcat(axisMatrix);
                break;
            case MODE_BRIGHTNESS:
                brightnessMatrix.reset();
                // The alpha scale stays 1, so transparency is kept; for example, brightness 0.5
                // halves R, G and B.
                brightnessMatrix.setScale(brightness, brightness, brightness, 1);
                break;
            // An unknown mode leaves every matrix as it is but still redraws with the three stored
            // ones.
            default:
                break;
        }

        // All three matrices are applied to the result
        combinedMatrix.reset();
        // postConcat places each matrix after the previous ones, so saturation is applied first,
        // then hue, then brightness.
        combinedMatrix.postConcat(saturationMatrix);
        combinedMatrix.postConcat(hueMatrix);
        combinedMatrix.postConcat(brightnessMatrix);


        paint.setColorFilter(new ColorMatrixColorFilter(combinedMatrix));

        canvas.drawBitmap(bmp, 0, 0, paint);

        return resultBitmap;
    }
}
