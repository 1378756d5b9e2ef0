/*
 * Lets the user build a custom keyboard theme from a camera shot or a gallery image. The image is
 * cropped with UCrop to the screen width by a 259dp preview height, can be blurred at one of four
 * levels, and is tinted with a translucent white or black overlay picked on a brightness bar. The
 * chosen bitmap lives in the static AccessibilityHelper.customBitmap with its hasCustomBitmap
 * flag, so it is shared beyond this activity: applySelectedBitmap and applyBlur read it, and the
 * crop result handlers replace and recycle it. Control runs from onClick through launchCamera or
 * launchAlbum, back through onActivityResult to startCrop and then to the crop result, which
 * refreshes the preview and enables the use button. saveTheme then runs saveCustomTheme on a
 * worker thread, which renders 321 by 228 images, stores them, records the theme in preferences
 * and sends an update broadcast.
 */
package com.vellaria.simplekeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.accessibility.AccessibilityHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.vellaria.simplekeyboard.theme.ThemeDataManager;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;
import com.vellaria.simplekeyboard.ui.ContentViewManager;
import com.vellaria.simplekeyboard.ui.LoadingDialog;
import com.vellaria.simplekeyboard.utils.AppPreferences;
import com.vellaria.simplekeyboard.utils.BitmapUtils;
import com.vellaria.simplekeyboard.utils.DisplayUtils;
import com.vellaria.simplekeyboard.utils.PhotoFileUtils;
import com.yalantis.ucrop.UCrop;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;

public class CustomThemeActivity extends Activity implements View.OnClickListener {
    /**
     * The derived request codes work out to 4 + 999 = 1003 for REQUEST_CROP_SOURCE and 4 + 1002 =
     * 1006 for REQUEST_ALBUM_PICK; the second switch in onActivityResult matches them alongside 2
     * and UCrop.REQUEST_CROP, and a clash there would not compile.
     */
    public static final int REQUEST_CODE_BASE = 0x4;

    public static final int REQUEST_CROP_SOURCE = REQUEST_CODE_BASE + 999;

    public static final int REQUEST_ALBUM_PICK = REQUEST_CODE_BASE + 1002;
    private LinearLayout infoLayout;
    private TextView infoText;
    private RelativeLayout blurSeekBarContainer;
    private ImageView blurPreview;
    private TextView blurBrightnessText;
    private SeekBar blurBrightnessSeekBar;
    /**
     * Cached blur results for levels 1, 3 and 2, filled lazily by blurListener; level 0 uses
     * originalBitmap instead of a cache.
     */
    private Bitmap blurBitmap1;
    private Bitmap blurBitmap3;
    private Bitmap blurBitmap2;
    /**
     * Image that startCrop hands to UCrop: set by launchCamera, by the album result or by
     * startCropFromUri, and cleared once the crop has been launched.
     */
    private Uri sourceUri;
    private SharedPreferences preferences;
    /**
     * Image drawn as the preview background and read by composePreview and saveCustomTheme; it
     * holds a fresh blur, a cached blur, originalBitmap or the bitmap restored in onCreate.
     */
    private Bitmap currentBitmap;
    /**
     * Unblurred selection, restored when the blur bar drops into its lowest band.
     */
    private Bitmap originalBitmap;
    private RelativeLayout rootLayout;
    private ImageView contentView;
    private RelativeLayout useButton;
    private TextView userTextColorView = null;
    /**
     * Set only by showUserButton; the use button ignores clicks until it is true.
     */
    private boolean backgroundChosen;
    private RelativeLayout chooseAgainButton;


    private RelativeLayout adsLayout;

    private SeekBar brightnessSeekBar;
    private TextView brightnessText;
    private LinearLayout photoOption;
    private LinearLayout albumOption;
    /**
     * Brightness runs from 0 to 510 with 255 as neutral; buildColorHex turns the distance from 255
     * into an overlay alpha.
     */
    private final int maxBrightness = 510; //brightest -> white
    private final int neutralBrightness = 255; //255 - neutral, no effect
    private final String defaultProgressText = "0";
    private final int minBlurLevel = 0;
    private final int singleDigitHexMax = 0xF;
    private final String blackHex = "000000";
    private final String whiteHex = "FFFFFF";
    private final int midBlurLevel = 2;
    private final int maxBlurLevel = 3;
    /**
     * Converted to pixels by getPreviewHeight and paired with the screen width as the crop aspect
     * ratio and maximum output size.
     */
    private final float previewHeightDp = 259;
    /**
     * Built with the no-argument Handler constructor while the activity is created on the main
     * thread, so handleMessage runs there; the saving thread posts to it to close the loading
     * dialog, and an IllegalArgumentException from dismiss is caught and printed.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    };
    private LoadingDialog loadingDialog = null;
    /**
     * Starts neutral, so the preview begins untinted.
     */
    private int brightness = neutralBrightness;

    /**
     * Band picked by blurListener, 0 to 3; applySelectedBitmap reuses it when a new image arrives.
     */
    private int blurLevel = minBlurLevel;

    private String brightnessLabel = "";

    private SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            brightness = progress;
            try {
                // The overlay is set as the image drawable, so it sits above the background
                // bitmap; a parse failure is only logged.
                contentView.setImageDrawable(new ColorDrawable(Color.parseColor(buildColorHex(brightness))));
            } catch (IllegalArgumentException e){
                Log.i("wrong_color","color");
            }
            // The label is a signed percentage of the distance from neutral using integer
            // division: progress 300 gives 100 * 45 / 255 = 17, shown as +17, and progress 0 gives
            // -100.
            if (progress > neutralBrightness) {
                brightnessLabel = "+" + Integer.toString((100 * (progress - neutralBrightness))/neutralBrightness);
            } else if (progress < neutralBrightness) {
                brightnessLabel = "-" + Integer.toString((100 * (neutralBrightness - progress))/neutralBrightness);
            } else {
                brightnessLabel = defaultProgressText;
            }
            brightnessText.setText(brightnessLabel);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Maps brightness to an #AARRGGBB string: at or above 255 the alpha is brightness - 255 over
     * white, below 255 it is 255 - brightness over black. For 300 that is 45, hex 2d, giving
     * #2dFFFFFF; for 250 it is 5, padded to 05, giving #05000000; 255 gives a fully transparent
     * #00FFFFFF. Only inputs from 0 to 510 produce a color.
     */
    private String buildColorHex(int brightness) {
        String fullHex = "";

        if (brightness >= neutralBrightness && brightness <= maxBrightness) {
            int realBrightness = brightness - neutralBrightness;
            fullHex = "#";
            // Values up to 0xF would print as one hex digit, so the leading zero keeps the alpha
            // two characters long and the whole color eight digits.
            if (realBrightness >= 0 && realBrightness <= singleDigitHexMax) {
                fullHex += "0" + Integer.toHexString(realBrightness);
            } else {
                fullHex += Integer.toHexString(realBrightness);
            }
            fullHex += whiteHex;
        } else if (brightness < neutralBrightness && brightness >= 0) {
            int realBrightness = neutralBrightness - brightness;
            fullHex = "#";
            if (realBrightness >= 0 && realBrightness <= singleDigitHexMax) {
                fullHex += "0" + Integer.toHexString(realBrightness);
            } else {
                fullHex += Integer.toHexString(realBrightness);
            }
            fullHex += blackHex;
        }
        return fullHex;
    }

    private SeekBar.OnSeekBarChangeListener blurListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Progress is split into bands of 127: 0 to 126 is level 0, 127 to 253 level 1, 254 to
            // 380 level 2, and 381 upward level 3; for example 300 picks level 2.
            if (progress < 127) {
                blurLevel = 0;
                // With no image chosen originalBitmap is null and currentBitmap keeps its value,
                // such as the bitmap restored in onCreate.
                if (originalBitmap != null) {
                    currentBitmap = originalBitmap;
                }
            } else if (progress < 254) {
                blurLevel = 1;
                // Levels 1..3 call applyBlur with the same level. Each result is cached, so moving
                // back to a band reuses the bitmap instead of blurring again. applySelectedBitmap
                // clears these caches when a new image is chosen.
                if (blurBitmap1 == null) {
                    applyBlur(blurLevel);
                    blurBitmap1 = currentBitmap;
                } else {
                    currentBitmap = blurBitmap1;
                }
            } else if (progress < 381) {
                blurLevel = 2;
                if (blurBitmap2 == null) {
                    applyBlur(blurLevel);
                    blurBitmap2 = currentBitmap;
                } else {
                    currentBitmap = blurBitmap2;
                }

            } else {
                blurLevel = 3;
                if (blurBitmap3 == null) {
                    applyBlur(blurLevel);
                    blurBitmap3 = currentBitmap;
                } else {
                    currentBitmap = blurBitmap3;
                }
            }

            // The bar already holds this value, so setProgress does not fire the listener again
            // and cannot recurse.
            blurBrightnessSeekBar.setProgress(progress);
            // The chosen bitmap goes in as the view background, beneath the brightness overlay
            // held as the image drawable.
            contentView.setBackgroundDrawable(new BitmapDrawable(currentBitmap));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, hence before setContentView;
        // setFeatureInt then installs the custom title layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_theme_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.custom_theme_show);

        getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.bkcolor));

        rootLayout = findViewById(R.id.custom_theme_rl);
        rootLayout.setOnClickListener(this);
        contentView = findViewById(R.id.custom_theme_content_view);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        adsLayout = findViewById(R.id.custom_theme_ads);

        brightnessSeekBar = findViewById(R.id.bg_brightness_seekbar);
        brightnessSeekBar.setOnSeekBarChangeListener(brightnessListener);
        brightnessText = findViewById(R.id.custom_theme_bright_num);

        chooseAgainButton = findViewById(R.id.custom_theme_choose_bg_again);
        chooseAgainButton.setOnClickListener(this);

        useButton = findViewById(R.id.custom_theme_choose_bg_use);
        useButton.setOnClickListener(this);

        userTextColorView = findViewById(R.id.custom_theme_user_txt_color);

        photoOption = findViewById(R.id.custom_theme_photo);
        albumOption = findViewById(R.id.custom_theme_album);

        infoLayout = findViewById(R.id.custom_ll_info);
        infoText = findViewById(R.id.custom_tv_info);

        blurSeekBarContainer = findViewById(R.id.custom_theme_seekbar_bg_blur);
        blurPreview = findViewById(R.id.brighness_item_imageview_bg_blur);
        blurBrightnessText = findViewById(R.id.custom_theme_bright_num_bg_blur);
        blurBrightnessSeekBar = findViewById(R.id.bg_brightness_seekbar_bg_blur);
        blurBrightnessSeekBar.setOnSeekBarChangeListener(blurListener);

        photoOption.setOnClickListener(this);
        albumOption.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        infoText.setOnClickListener(this);

        // diy_background_path is written by saveCustomTheme, so a previously saved background
        // reappears as the preview and enables the use button; an OutOfMemoryError while loading
        // is swallowed and the preview stays empty.
        String bgPath = preferences.getString("diy_background_path", "");
        if (!TextUtils.isEmpty(bgPath)) {
            try {
                Bitmap bgBitmap = DisplayUtils.loadBitmap(bgPath);
                currentBitmap = bgBitmap;
                contentView.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
                showUserButton();
            } catch (OutOfMemoryError ex) {

            }


        }

        // Runs after the restore, so an image still held in AccessibilityHelper replaces the saved
        // background.
        applySelectedBitmap();
    }


    @Override
    protected void onDestroy() {
        // The dialog is closed here only when finishing, which also covers the save thread's error
        // path that finishes without posting the dismiss message.
        if (loadingDialog != null && this.isFinishing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Once the hint has been dismissed in onClick, this flag keeps it hidden on every later
        // start.
        if (preferences.getBoolean("custom_first_reminder_info", false)) {
            infoLayout.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(final View view) {
        Intent intent = null;
        switch (view.getId()) {
            // Tapping the root layout closes the screen reporting success with
            // custom_theme_result, without saving anything.
            case R.id.custom_theme_rl:
                intent = new Intent();
                intent.putExtra("custom_theme_result", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.custom_theme_choose_bg_again:
                // Resets only the brightness overlay; the chosen image and blur stay. setProgress
                // may fire brightnessListener, and the transparent drawable set afterwards wins
                // either way.
                brightness = neutralBrightness;
                brightnessSeekBar.setProgress(neutralBrightness);
                brightnessText.setText(defaultProgressText);
                contentView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                break;
            case R.id.custom_theme_choose_bg_use:
                // Saving waits until showUserButton has marked a background as chosen.
                if (backgroundChosen) {
                    saveTheme();
                }
                break;
            case R.id.custom_theme_photo:
                // Both sources first reset custom.jpg and clear the shared selection before the
                // external app opens.
                prepareCustomImageFile();
                launchCamera();
                break;
            case R.id.custom_theme_album:
                prepareCustomImageFile();
                launchAlbum();
                break;
            case R.id.custom_ll_info:
            case R.id.custom_tv_info:
                infoLayout.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);
                preferences.edit().putBoolean("custom_first_reminder_info", true).apply();
                break;
            default:
                break;
        }
    }

    /**
     * Leaves an empty custom.jpg in place, replacing any old file. If a non-directory occupies the
     * folder path, it is deleted and the directory is recreated. IOExceptions are logged only when
     * Fabric.isInitialized() returns true.
     */
    private void prepareCustomImageFile() {
        File customBg = new File("/mnt/sdcard/com.vellaria.simplekeyboard/files/share/custom/custom.jpg");
        if (!customBg.exists()) {
            File customDir = new File("/mnt/sdcard/com.vellaria.simplekeyboard/files/share/custom");
            if (!customDir.exists()) {
                // mkdirs creates any missing parent folders as well.
                customDir.mkdirs();
            } else if (customDir.exists() && !customDir.isDirectory()) {
                customDir.delete();
                customDir.mkdirs();
            }

            try {
                customBg.createNewFile();
            } catch (IOException e) {
                if (Fabric.isInitialized()) {
                    Answers.getInstance().logCustom(new CustomEvent("one IOException:/mnt/sdcard/com.vellaria.simplekeyboard/files/share/custom"));
                }
            }

        } else {
            customBg.delete();

            try {
                customBg.createNewFile();
            } catch (IOException e) {
                if (Fabric.isInitialized()) {
                    Answers.getInstance().logCustom(new CustomEvent("two IOException:/mnt/sdcard/com.vellaria.simplekeyboard/files/share/custom"));
                }
            }

        }

        // This drops the static reference without recycling it, and the selection with it.
        AccessibilityHelper.customBitmap = null;
        AccessibilityHelper.hasCustomBitmap = false;
    }

    private void launchCamera() {
        // sourceUri is kept after the intent goes out, because the result for request code 3 crops
        // this same file.
        sourceUri = PhotoFileUtils.createDefaultPhotoUri(this);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION
        );
        try {
            // The file URI is turned into a File through java.net.URI and exposed under the
            // FileProvider authority so the camera app can write to it; if the conversion throws,
            // the intent is sent without EXTRA_OUTPUT.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, "com.vellaria.simplekeyboard.fileProvider",
                            new File(new URI(sourceUri.toString()))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Request code 3 is matched by the first switch in onActivityResult.
            startActivityForResult(intent, 3);
        } catch (Exception e) {
            // The camera could not be started; ignore.
        }
    }

    private int getScreenWidth() {
        // The width is measured once and cached in the shared AccessibilityHelper.screenWidth; a
        // negative value means it has not been measured yet.
        if (AccessibilityHelper.screenWidth < 0) {
            WindowManager windowManager = (WindowManager) getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            AccessibilityHelper.screenWidth = windowManager.getDefaultDisplay().getWidth();
        }
        return AccessibilityHelper.screenWidth;
    }

    private int getPreviewHeight() {
        return DisplayUtils.dpToPx(getApplicationContext(), previewHeightDp);
    }

    private void launchAlbum() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The result returns under REQUEST_ALBUM_PICK with the picked image as the intent data.
        startActivityForResult(photoPickerIntent, REQUEST_ALBUM_PICK);
    }

    private void startCrop() {
        // Without a source nothing is launched.
        if (sourceUri == null) {
            return;
        }

        try {
            Uri imageUri = PhotoFileUtils.createPhotoUri(this);
            UCrop.Options options = new UCrop.Options();
            options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            // Aspect ratio and maximum size are both screen width by preview height, so a 1080 px
            // wide screen yields a crop no larger than 1080 by the pixel height of 259dp. The
            // output arrives under UCrop.REQUEST_CROP.
            UCrop.of(sourceUri, imageUri)
                    .withAspectRatio(getScreenWidth(), getPreviewHeight())
                    .withMaxResultSize(getScreenWidth(), getPreviewHeight())
                    .withOptions(options)
                    .start(CustomThemeActivity.this)
            ;
            // Cleared only after the crop has started, so a failure leaves the source set;
            // exceptions are reported to Answers only when Fabric is initialized.
            sourceUri = null;
        } catch (Exception e) {
            if (Fabric.isInitialized()) {
                Answers.getInstance().logCustom(new CustomEvent("ActivityNotFoundException:CROP"));
            }
        }
    }

    /**
     * Returns null when data or its output URI is null, the file cannot be opened, or decoding
     * runs out of memory; callers must check.
     */
    private Bitmap getCroppedBitmap(Intent data) {
        Bitmap bitmap = null;
        if (data != null) {
            Uri uri = UCrop.getOutput(data);
            if (uri != null) {
                try {
                    InputStream is = getApplicationContext().getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (FileNotFoundException e) {
                } catch (OutOfMemoryError e) {
                }
            }
        }
        return bitmap;
    }

    private void applySelectedBitmap() {
        // Nothing happens unless a bitmap has been stored in AccessibilityHelper.
        if (AccessibilityHelper.hasCustomBitmap) {
            showUserButton();
            // The caches belong to the previous image and are dropped so blurListener recomputes
            // them from the new one.
            blurBitmap1 = null;
            blurBitmap2 = null;
            blurBitmap3 = null;
            originalBitmap = AccessibilityHelper.customBitmap;

            // 191 falls in the 127..253 band, so the listener selects blur level 1 and refills
            // blurBitmap1 from the new image. If the bar already sits at 191, the listener does
            // not fire and blurLevel keeps its previous value; the preview is set here either way.
            blurBrightnessSeekBar.setProgress(191);
            // applyBlur rebuilds currentBitmap from the shared image, so even level 0 passes it
            // through BitmapUtils.blur with a value of 0 instead of using originalBitmap.
            applyBlur(blurLevel);
            contentView.setBackgroundDrawable(new BitmapDrawable(currentBitmap));
        }
    }

    /**
     * Blurs the shared image into currentBitmap. On API 17 and later the level is scaled as 25 *
     * level / 3 with integer division: level 1 gives 8, level 2 gives 16, level 3 gives 25; older
     * versions pass the raw level. Without a shared image currentBitmap is left unchanged.
     */
    private void applyBlur(int blurLevel) {
        if (AccessibilityHelper.hasCustomBitmap) {
            currentBitmap = AccessibilityHelper.customBitmap;
            // API jellybean up
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                currentBitmap = BitmapUtils.blur(AccessibilityHelper.customBitmap, contentView, this, 25 * blurLevel / maxBlurLevel);
            } else {
                currentBitmap = BitmapUtils.blur(AccessibilityHelper.customBitmap, contentView, this, blurLevel);
            }
        }
    }

    private void startCropFromUri(Uri uri) {
        // Entry point for REQUEST_CROP_SOURCE results; startCrop does the rest.
        sourceUri = uri;
        startCrop();
    }

    private void handleCropResult(int resultCode, Intent data) {
        // The flag is set and the old bitmap recycled only after getBitmap has decoded the new
        // image; applySelectedBitmap then runs whether or not the read succeeded.
        if (resultCode == RESULT_OK) {
            try {
                Bitmap photoBmp =
                        MediaStore.Images.Media.getBitmap(getContentResolver(), UCrop.getOutput(data));
                AccessibilityHelper.hasCustomBitmap = true;
                recycleSelectedBitmap();
                AccessibilityHelper.customBitmap = photoBmp;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError | SecurityException e) {
                // The cropped image could not be read; keep the previous state.
            }
            applySelectedBitmap();
        } else {
            // A cancelled or failed crop shows a short toast.
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
        }
    }

    private void recycleSelectedBitmap() {
        // Absent or already recycled bitmaps are skipped; System.gc only hints that the freed
        // memory can be reclaimed.
        if (AccessibilityHelper.customBitmap != null && !AccessibilityHelper.customBitmap.isRecycled()) {
            AccessibilityHelper.customBitmap.recycle();
            AccessibilityHelper.customBitmap = null;
            System.gc();
        }
    }

    private void saveTheme() {
        // The dialog is shown on the main thread while the work runs on a new thread, so its
        // dismissal is routed through dismissHandler back to the main thread.
        loadingDialog = new LoadingDialog(this, R.string.foto_custom_theme_using, R.animator.frame);

        loadingDialog.show();
        new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    saveCustomTheme();
                    dismissHandler.sendEmptyMessage(0);
                    Intent intent = new Intent();
                    intent.putExtra("custom_theme_result", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    ApkResourceManager.getInstance().releaseResourceUtil();
                    ContentViewManager.getInstance().clear();
                } catch (Exception e) {
                    // An exception skips the dismiss message; onDestroy closes the dialog as the
                    // activity finishes.
                    e.printStackTrace();
                    finish();
                }
            }

        }.start();
    }

    /**
     * Fills a 321 by 228 bitmap with the brightness overlay color, matching the frame that
     * composePreview and saveCustomTheme draw into.
     */
    private Bitmap createColorLayer(){
        Bitmap colorBackground = Bitmap.createBitmap(321, 228,
                currentBitmap.getConfig());
        Canvas colorCanvas = new Canvas(colorBackground);
        Drawable dr = new ColorDrawable(Color.parseColor(buildColorHex(brightness)));
        dr.setBounds(0, 0, 321, 228);
        dr.draw(colorCanvas);
        return colorBackground;
    }

    /**
     * Renders currentBitmap stretched to exactly 321 by 228 with the brightness overlay on top; a
     * 1080 by 760 source gets scales of about 0.297 and 0.3, so the aspect ratio is not kept. The
     * intermediates are recycled before returning, the composed bitmap belongs to the caller, and
     * out of memory yields null.
     */
    private Bitmap composePreview() {
        Bitmap composedView = null;
        ArrayList<Bitmap> drawnBitmaps = new ArrayList<>();
        try {
            composedView = Bitmap.createBitmap(321, 228,
                    currentBitmap.getConfig());
            final Canvas canvas = new Canvas(composedView);

            float xScale = (float) 321 / currentBitmap.getWidth();
            float yScale = (float) 228 / currentBitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(xScale, yScale);
            Bitmap resizedTargetColorBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
            drawnBitmaps.add(resizedTargetColorBitmap);
            canvas.drawBitmap(resizedTargetColorBitmap, new Matrix(), null);

            Bitmap colorLayer = createColorLayer();
            drawnBitmaps.add(colorLayer);
            canvas.drawBitmap(colorLayer, new Matrix(), null);
        } catch (OutOfMemoryError e) {
            recycleBitmaps(drawnBitmaps);
            if (Fabric.isInitialized()) {
                Answers.getInstance().logCustom(new CustomEvent("insertCustomTheme:OutOfMemoryError"));
            }
            return null;
        }
        recycleBitmaps(drawnBitmaps);


        return composedView;
    }

    private void recycleBitmaps(ArrayList<Bitmap> bitmaps) {
        // Null or already recycled entries are skipped, so a list holding a null is handled; an
        // empty list does nothing, not even the gc hint.
        if (bitmaps != null && bitmaps.size() > 0) {
            for (Bitmap b : bitmaps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            System.gc();
        }
    }

    /**
     * Builds two images from currentBitmap: a thumbnail with the custom_theme_src_0 drawable drawn
     * over the tinted image, and a background without it from composePreview. Both are saved under
     * the value 20001, the second with a _bg suffix, then recorded as a CustomThemeItem, stored
     * through ThemeDataManager and preferences, and announced by broadcast. A memory or IO failure
     * returns early after recycling what was drawn.
     */
    private void saveCustomTheme() {
        String thumbUri = "";
        String themeBgPath = "";
        ArrayList<Bitmap> drawnBitmaps = new ArrayList<>();

        Bitmap customThemeIcon;
        try {
            customThemeIcon = Bitmap.createBitmap(321, 228,
                    currentBitmap.getConfig());
            // Every bitmap drawn here goes into drawnBitmaps, so one recycleBitmaps call frees
            // them all, the saved icon included, after the files are written.
            drawnBitmaps.add(customThemeIcon);
            final Canvas canvas = new Canvas(customThemeIcon);

            float xScale = (float) 321 / currentBitmap.getWidth();
            float yScale = (float) 228 / currentBitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(xScale, yScale);
            Bitmap resizedTargetColorBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
            drawnBitmaps.add(resizedTargetColorBitmap);
            canvas.drawBitmap(resizedTargetColorBitmap, new Matrix(), null);

            Bitmap colorLayer = createColorLayer();
            drawnBitmaps.add(colorLayer);
            canvas.drawBitmap(colorLayer, new Matrix(), null);

            Bitmap srcBitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.custom_theme_src_0);
            drawnBitmaps.add(srcBitmap);


            // The drawable is stretched to the same 321 by 228 frame whatever its own size, and
            // drawn last so it lies above the tint.
            float xScale3 = (float) 321 / srcBitmap.getWidth();
            float yScale3 = (float) 228 / srcBitmap.getHeight();
            Matrix matrix3 = new Matrix();
            matrix3.postScale(xScale3, yScale3);
            Bitmap resizedTargetSourceBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix3, true);
            drawnBitmaps.add(resizedTargetSourceBitmap);
            canvas.drawBitmap(resizedTargetSourceBitmap, new Matrix(), null);
        } catch (OutOfMemoryError e) {
            recycleBitmaps(drawnBitmaps);
            if (Fabric.isInitialized()) {
                Answers.getInstance().logCustom(new CustomEvent("insertCustomTheme:OutOfMemoryError"));
            }
            return;
        }

        try {
            thumbUri = DisplayUtils.saveThemeBitmap(getApplicationContext(),
                    customThemeIcon, 20001, Integer.toString(20001));
            // composePreview returns null on low memory; the null still enters the list, which
            // recycleBitmaps tolerates, and themeBgPath then stays empty.
            Bitmap composedPreview = composePreview();
            drawnBitmaps.add(composedPreview);
            if (composedPreview != null) {
                themeBgPath = DisplayUtils
                        .saveThemeBitmap(getApplicationContext(), composedPreview, 20001,
                                Integer.toString(20001) + "_bg");
            }
        } catch (IOException e) {
            recycleBitmaps(drawnBitmaps);
            if (Fabric.isInitialized()) {
                Answers.getInstance().logCustom(new CustomEvent("saveCustomBgFile:IOException"));
            }
            return;
        }

        CustomThemeItem bgTheme = new CustomThemeItem(thumbUri,
                thumbUri, getString(R.string.foto_theme_customize),
                2, 20001, 5);
        bgTheme.setBackgroundPhotoPath(themeBgPath);
        AppPreferences.setCustomShow(true);
        ThemeDataManager.getInstance().saveDiyTheme(bgTheme);


        // The theme id is stored as a string under pref_keyboard_layout_20110916, and the item's
        // background path under diy_background_path, which onCreate reloads the next time this
        // screen opens.
        preferences.edit()
                .putString("pref_keyboard_layout_20110916", "" + bgTheme.getThemeId()).apply();

        preferences.edit()

                .putString("diy_background_path",
                        bgTheme.getBackgroundPhotoPath()).apply();

        ContentViewManager.getInstance().clear();

        // 更新皮肤列表
        sendBroadcast(new Intent(
                "com.vellaria.simplekeyboard.update.theme.action"));

        // Recycled only now, after saveThemeBitmap has written both files.
        recycleBitmaps(drawnBitmaps);

        // The working file prepared by prepareCustomImageFile is removed once the theme is saved.
        File customBg =  new File("/mnt/sdcard/com.vellaria.simplekeyboard/files/share/custom/custom.jpg");
        if(customBg.exists()) {
            customBg.delete();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The camera result has its own switch and returns at once: a successful capture crops the
        // file chosen in launchCamera.
        switch (requestCode) {
            case 3:
                if (resultCode != Activity.RESULT_OK)
                    return;
                startCrop();

                return;
            default:
                break;
        }
        switch (requestCode) {

            // The picked image goes to the crop; the cropped image arrives under UCrop.REQUEST_CROP.
            case REQUEST_ALBUM_PICK:
                if (resultCode == RESULT_OK && data != null) {
                    sourceUri = data.getData();
                    startCrop();
                }
                break;
            // Accepts the cropped image only if it differs from the current one and its height is
            // at most the screen width: a 1080 by 900 crop on a 1080 px screen passes, a 1080 by
            // 1200 crop does not.
            case 2:
                if (resultCode == RESULT_OK) {
                    showUserButton();
                    Bitmap photoBmp = getCroppedBitmap(data);
                    if (photoBmp != null
                            && !photoBmp.equals(AccessibilityHelper.customBitmap)
                            && photoBmp.getHeight() <= getScreenWidth()) {
                        // Mirrors handleCropResult: the old shared bitmap is recycled and
                        // replaced, then applySelectedBitmap rebuilds the preview and blur caches.
                        AccessibilityHelper.hasCustomBitmap = true;
                        recycleSelectedBitmap();
                        AccessibilityHelper.customBitmap = photoBmp;
                        applySelectedBitmap();
                    }
                }

                break;
            case REQUEST_CROP_SOURCE:
                if (resultCode == RESULT_OK && data != null) {
                    startCropFromUri(data.getData());
                }
                break;
            case UCrop.REQUEST_CROP:
                // UCrop returns the output URI inside data; without data nothing happens, not even
                // the error toast.
                if (data != null)
                    handleCropResult(resultCode, data);
                break;
        }
    }

    /**
     * Swaps in the active background for the use button and sets backgroundChosen, which onClick
     * requires before calling saveTheme.
     */
    public void showUserButton() {
        useButton.setBackgroundResource(R.drawable.custom_theme_user_bg);
        backgroundChosen = true;
    }
}
