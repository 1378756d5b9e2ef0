package com.vellaria.simplekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardActivityTest {

    @Test
    public void chooserShowsThePickerWithItsHintAndFinishesWhenThePickerCloses() {
        ActivityController<ChooseKeyboardActivity> controller =
                Robolectric.buildActivity(ChooseKeyboardActivity.class).create().start();
        ChooseKeyboardActivity chooser = controller.get();
        chooser.onWindowFocusChanged(true);

        ShadowWindowManagerImpl windows = Shadow.extract(chooser.getWindowManager());
        List<View> views = windows.getViews();
        View hint = views.get(views.size() - 1);
        assertEquals(chooser.getString(R.string.foto_subtype_keyboard),
                ((TextView) hint.findViewById(R.id.switch_text)).getText().toString());
        ImageView image = hint.findViewById(R.id.step2_tips_input_container);
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());
        assertFalse(chooser.isFinishing());

        // The picker took the focus; it comes back when the picker closes.
        chooser.onWindowFocusChanged(false);
        chooser.onWindowFocusChanged(true);
        assertTrue(chooser.isFinishing());
        assertFalse(windows.getViews().contains(hint));
    }
}
