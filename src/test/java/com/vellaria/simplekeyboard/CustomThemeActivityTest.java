/*
 * Covers the screen that builds a custom keyboard theme from a picture. The picture comes from the
 * album or the camera, is cropped with uCrop, previewed with blur and brightness bars, and then
 * saved. The chosen picture travels through the static AccessibilityHelper.customBitmap and
 * hasCustomBitmap fields: the activity reads them on creation and the crop result sets them, and
 * an @After step clears them between tests. Results are fed back with
 * ShadowActivity.receiveResult, and background work is awaited with waitUntil. A saved theme
 * appears in the default preferences, in a file they name, in ThemeDataManager's DIY list and as a
 * broadcast.
 */
package com.vellaria.simplekeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.inputmethod.accessibility.AccessibilityHelper;
import com.vellaria.simplekeyboard.theme.ThemeDataManager;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;
import com.vellaria.simplekeyboard.utils.BitmapUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomThemeActivityTest {

    @After
    public void clearSharedPicture() {
        // Static fields outlive the test, so without this reset a later activity would start with
        // this test's picture.
        AccessibilityHelper.customBitmap = null;
        AccessibilityHelper.hasCustomBitmap = false;
    }

    /** Runs the main looper until the condition holds (background threads and tasks included). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms each, about 10 s. Each round drains the main looper, so that
        // callbacks posted from background threads get to run.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checked once more after the loop, so running out of rounds fails the test instead of
        // returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** A picture, left half black and right half white. */
    static Bitmap picture(int width, int height) {
        // White first, then the left width / 2 columns turned black; for example, at width 640,
        // columns 0 to 319 are black.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width / 2; x++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        return bitmap;
    }

    static void writePng(Bitmap bitmap, File file) throws IOException {
        // The parent folder is made first, since FileOutputStream cannot create missing folders.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so decoding gives back the exact
            // pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs uCrop's own activity on the crop request and returns its result. */
    private static Intent crop(Intent request) throws InterruptedException {
        // The activity's crop request starts uCrop's own activity, taken through create, start and
        // resume.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, request).setup().get();
        ImageView image = cropper.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        // The picture loads in the background, so cropping waits until the crop view has a
        // drawable.
        waitUntil(() -> image.getDrawable() != null);
        // One more idle runs whatever was posted right after the drawable was set, before the crop
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the crop menu item is what starts the crop and the writing of its output.
        cropper.onOptionsItemSelected(new RoboMenuItem(com.yalantis.ucrop.R.id.menu_crop));
        // The activity finishes once the crop is done; only then are the result code and the
        // intent read.
        waitUntil(cropper::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        return shadowOf(cropper).getResultIntent();
    }

    @Test
    public void albumPictureIsCroppedShownAndSavedAsTheDiyTheme() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The album pick is answered with this file's URI as the chosen picture.
        File source = new File(app.getCacheDir(), "album/picture.png");
        writePng(picture(640, 400), source);
        CustomThemeActivity activity = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.custom_theme_album).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The activity answers the pick by starting uCrop for result, which the next lines pick
        // up.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));

        ShadowActivity.IntentForResult cropRequest = shadow.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, cropRequest.requestCode);
        // uCrop is asked for the screen width by 259 dp, and its crop comes back in that ratio.
        float density = app.getResources().getDisplayMetrics().density;
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // For example, at density 1.5, 259 dp is 388.5 px, which Math.round makes 389.
        int height = Math.round(259 * density);
        assertEquals(width, cropRequest.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        assertEquals(height, cropRequest.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
        Intent cropped = crop(cropRequest.intent);
        Bitmap croppedPicture = BitmapFactory.decodeFile(UCrop.getOutput(cropped).getPath());
        // The cropped size is rounded to whole pixels, so the ratio is compared with 0.02 of
        // slack.
        assertEquals((float) width / height, (float) croppedPicture.getWidth() / croppedPicture.getHeight(), 0.02f);
        // Handing uCrop's result back sets AccessibilityHelper.customBitmap to the cropped
        // picture, which the preview then uses.
        shadow.receiveResult(cropRequest.intent, Activity.RESULT_OK, cropped);

        // The preview shows the new picture at once, at the first blur level.
        Bitmap shown = ((BitmapDrawable) activity.findViewById(R.id.custom_theme_content_view)
                .getBackground()).getBitmap();
        // The preview background must equal the shared picture blurred at radius 8, which is blur
        // level 1.
        assertTrue(BitmapUtils.blur(AccessibilityHelper.customBitmap, null, activity, 8).sameAs(shown));

        // "Use" saves the theme and then finishes the activity, so the test waits for it to
        // finish.
        activity.findViewById(R.id.custom_theme_choose_bg_use).performClick();
        waitUntil(activity::isFinishing);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The keyboard layout preference now holds 20001, the id the DIY theme carries in the list
        // below.
        assertEquals("20001", prefs.getString("pref_keyboard_layout_20110916", ""));
        // The background file's path comes from the preferences; decoding it proves the file was
        // written.
        Bitmap background = BitmapFactory.decodeFile(prefs.getString("diy_background_path", ""));
        assertEquals(321, background.getWidth());
        // The manager lives as long as the test process, so earlier tests' themes may be listed.
        CustomThemeItem diy = ThemeDataManager.getInstance().getDiyThemes().stream()
                .filter(theme -> theme.getThemeId() == 20001).findFirst().get();
        // The DIY theme's preview photo must be a decodable image file.
        assertNotNull(BitmapFactory.decodeFile(diy.getPreviewPhotoPath()));
        // Robolectric records every broadcast sent by the application, so the save must have sent
        // the theme update action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.vellaria.simplekeyboard.update.theme.action".equals(i.getAction())));
    }

    @Test
    public void cameraPhotoGoesThroughTheFileProviderToTheCrop() throws Exception {
        // FileProvider caches its roots statically, and each test has its own data folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        CustomThemeActivity activity = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.custom_theme_photo).performClick();
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture intent names, in EXTRA_OUTPUT, the content URI the camera should write its
        // photo to.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.vellaria.simplekeyboard.fileProvider", output.getAuthority());

        // The camera writes its photo where the provider's URI points.
        Intent cropRequest;
        // Writing through the content resolver puts the PNG in the file that backs the provider's
        // URI.
        try (FileOutputStream out = (FileOutputStream) activity.getContentResolver().openOutputStream(output)) {
            picture(300, 200).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera answers with no data intent, so the activity has to go by the URI it chose
        // itself.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        cropRequest = shadow.getNextStartedActivity();
        // uCrop's input is a file URI whose path decodes as an image, so the photo reached the
        // file that the provider URI points at.
        Uri input = cropRequest.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        assertNotNull(BitmapFactory.decodeFile(input.getPath()));
    }

    @Test
    public void blurBarShowsTheLevelItPointsAtAndTheTipStaysHidden() throws Exception {
        Bitmap chosen = picture(200, 100);
        // Set before the activity is created, so it opens with this picture already chosen.
        AccessibilityHelper.customBitmap = chosen;
        AccessibilityHelper.hasCustomBitmap = true;
        CustomThemeActivity activity = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        ImageView preview = activity.findViewById(R.id.custom_theme_content_view);
        SeekBar blurBar = activity.findViewById(R.id.bg_brightness_seekbar_bg_blur);

        // A chosen picture starts at level 1: radius 8.
        Bitmap level1 = BitmapUtils.blur(chosen, preview, activity, 8);
        // With a picture chosen at start, the preview opens blurred at radius 8.
        assertTrue(level1.sameAs(((BitmapDrawable) preview.getBackground()).getBitmap()));
        // The far left is no blur at all, the far right the strongest.
        blurBar.setProgress(0);
        // Progress 0 shows the picture itself, with no blur.
        assertTrue(chosen.sameAs(((BitmapDrawable) preview.getBackground()).getBitmap()));
        // At progress 508 the preview matches radius 25.
        blurBar.setProgress(508);
        assertTrue(BitmapUtils.blur(chosen, preview, activity, 25)
                .sameAs(((BitmapDrawable) preview.getBackground()).getBitmap()));
        // Going for another picture and coming back without one leaves the bar working.
        activity.findViewById(R.id.custom_theme_album).performClick();
        // A cancelled pick returns with no data; the bar must still work afterwards, which the
        // next call checks by not throwing.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        blurBar.setProgress(300);

        // The brightness bar lays white over the picture to its right, black to its left.
        SeekBar brightnessBar = activity.findViewById(R.id.bg_brightness_seekbar);
        // At progress 510 the overlay is solid white and the label reads +100; at 0 the overlay is
        // solid black.
        brightnessBar.setProgress(510);
        // The overlay is the preview's image drawable, a plain ColorDrawable, while the picture
        // stays in its background.
        assertEquals(Color.WHITE, ((ColorDrawable) preview.getDrawable()).getColor());
        assertEquals("+100", ((TextView) activity.findViewById(R.id.custom_theme_bright_num)).getText().toString());
        brightnessBar.setProgress(0);
        assertEquals(Color.BLACK, ((ColorDrawable) preview.getDrawable()).getColor());

        // The first-use tip hides for good once tapped.
        activity.findViewById(R.id.custom_tv_info).performClick();
        // A fresh activity must keep the tip hidden, so tapping it has to store that choice, not
        // just change the view.
        CustomThemeActivity again = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.custom_ll_info).getVisibility());
    }

    @Test
    public void failedSaveOrNoPictureStoresNoTheme() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // An album pick only starts the crop: until a cropped picture comes back "Use" does nothing.
        CustomThemeActivity activity = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        activity.findViewById(R.id.custom_theme_album).performClick();
        // A media-store content URI is answered; the activity only starts the crop from it and
        // keeps no picture of its own.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        activity.findViewById(R.id.custom_theme_choose_bg_use).performClick();
        // With no cropped picture yet, "Use" leaves the activity open.
        assertFalse(activity.isFinishing());

        // The theme files can't be written: a file stands where their folder goes.
        assertTrue(new File(app.getFilesDir(), "diy_theme").createNewFile());
        // The file made above sits where the diy_theme folder would go, so writing the theme fails
        // even though a picture is ready.
        AccessibilityHelper.customBitmap = picture(100, 60);
        AccessibilityHelper.hasCustomBitmap = true;
        activity = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        activity.findViewById(R.id.custom_theme_choose_bg_use).performClick();
        // The failed save still finishes the activity.
        waitUntil(activity::isFinishing);
        // Neither preference is written: the background path stays empty and the layout does not
        // become 20001.
        assertEquals("", prefs.getString("diy_background_path", ""));
        assertNotEquals("20001", prefs.getString("pref_keyboard_layout_20110916", ""));
    }
}
