package com.quavidex.btsmart.ledshoes;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quavidex.btsmart.ledshoes.activities.Connect2DeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchWithoutSavedShoesEndsOnTheConnectScreen() {
        AppHost.phoneReady();
        Activity screen = AppHost.launch();
        assertTrue(String.valueOf(screen), screen instanceof Connect2DeviceActivity);
        assertTrue(((Connect2DeviceActivity) screen).findViewById(R.id.btn_connect_device).isShown());
    }
}
