/*
 * Two separate checks. First, LoadingDialog shows the string it was given, runs the frame
 * animation behind its image, and setMessage replaces the text. Second, the app registers exactly
 * one app-widget update receiver, AboutUsWidget, whose provider XML names an initial layout that
 * inflates to a TextView reading Simple Keyboard.
 */
package com.vellaria.simplekeyboard.ui;

import static com.vellaria.simplekeyboard.ui.HomeTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.AnimationDrawable;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.vellaria.simplekeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogAndWidgetTest {

    @Test
    public void showsItsMessageAndAnimation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity, R.string.foto_custom_theme_using, R.animator.frame);
        dialog.show();
        // Runs posted work from show() before the views are read.
        ShadowLooper.idleMainLooper();
        TextView message = dialog.findViewById(R.id.loadingTv);
        assertEquals(activity.getString(R.string.foto_custom_theme_using), message.getText().toString());
        assertTrue(((AnimationDrawable) dialog.findViewById(R.id.loadingIv).getBackground()).isRunning());
        dialog.setMessage("Saving");
        assertEquals("Saving", message.getText().toString());
    }

    @Test
    public void aboutUsWidgetIsRegisteredWithItsProvider() throws Exception {
        // Limited to this package, and GET_META_DATA so that metaData holds the provider's XML
        // resource.
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app().getPackageName()),
                PackageManager.GET_META_DATA);
        assertEquals(1, receivers.size());
        assertEquals(AboutUsWidget.class.getName(), receivers.get(0).activityInfo.name);
        XmlResourceParser provider = app().getResources().getXml(
                receivers.get(0).activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // Skips the document start and any other events up to the root element, whose attributes
        // are read next.
        while (provider.next() != XmlPullParser.START_TAG) { }
        // Returns 0 when the attribute is missing.
        int layout = provider.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        // apply inflates the layout in the app's context with no parent; the cast needs the
        // layout's root to be a TextView.
        TextView widget = (TextView) new RemoteViews(app().getPackageName(), layout).apply(app(), null);
        assertEquals("Simple Keyboard", widget.getText().toString());
    }
}
