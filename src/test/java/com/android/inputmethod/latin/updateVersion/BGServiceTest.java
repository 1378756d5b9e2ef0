/*
 * Checks that the background service is declared in the manifest, by having the package manager
 * resolve an explicit intent for it. It also checks that a service built and created through
 * Robolectric returns START_STICKY from onStartCommand, so the system restarts it after killing
 * it.
 */
package com.android.inputmethod.latin.updateVersion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BGServiceTest {
    @Test
    public void isRegisteredAndStaysStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BGService.class);
        assertNotNull(app.getPackageManager().resolveService(intent, 0));

        BGService service = Robolectric.buildService(BGService.class, intent).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(intent, 0, 1));
    }
}
