/*
 * Checks that the Application's onCreate, which Robolectric runs before the test, sets the
 * instance returned by App.getInstance. It also checks that onCreate initialises Fabric and Fresco
 * and starts the Facebook activity lifecycle tracking.
 */
package com.vellaria.simplekeyboard;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.vellaria.ad.manager.AdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.fabric.sdk.android.Fabric;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void onCreateRunsTheWholeChain() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        assertTrue(Fabric.isInitialized());
        assertTrue(Fresco.hasBeenInitialized());
        assertTrue(ActivityLifecycleTracker.isTracking());
    }
}
