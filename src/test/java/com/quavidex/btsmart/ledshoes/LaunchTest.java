/*
 * Launches the app from its launcher start and checks where it lands. With no saved shoe, the
 * launch ends on the connect screen. A splash stopped during its delay starts no screen; once
 * resumed, the delay runs again and it opens the connect screen.
 */
package com.quavidex.btsmart.ledshoes;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quavidex.btsmart.ledshoes.activities.Connect2DeviceActivity;
import com.quavidex.btsmart.ledshoes.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchWithoutSavedShoesEndsOnTheConnectScreen() {
        AppHost.phoneReady();
        Activity screen = AppHost.launch();
        assertTrue(String.valueOf(screen), screen instanceof Connect2DeviceActivity);
        assertTrue(((Connect2DeviceActivity) screen).findViewById(R.id.btn_connect_device).isShown());
    }

    @Test
    public void leavingTheSplashDuringItsDelayOpensNoScreenUntilItIsBack() {
        AppHost.phoneReady();
        AppHost.launch();
        // Clears the screens started by the first launch, so the later null check sees only what
        // the second splash starts.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        // permissions granted at the first start; the user leaves the second splash at once
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        splash.pause().stop();
        // The same 1500 ms is enough for the resumed splash to open a screen, so a null here means
        // the stopped splash held back.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        // back to it: the delay runs again
        splash.restart().resume();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(AppHost.next() instanceof Connect2DeviceActivity);
    }
}
