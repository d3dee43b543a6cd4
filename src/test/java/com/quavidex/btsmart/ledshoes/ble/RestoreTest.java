/*
 * Saves one shoe before launch and checks the path from start to reconnection. The app opens the
 * main screen directly, reconnects that address once it answers, and writes at least one frame to
 * it.
 */
package com.quavidex.btsmart.ledshoes.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quavidex.btsmart.ledshoes.AppHost;
import com.quavidex.btsmart.ledshoes.activities.MainHomeActivity;
import com.quavidex.btsmart.ledshoes.entity.DeviceEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;

import app.util.ActivityUtils;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    @Test
    public void savedShoesAreReconnectedAndTheMainScreenOpens() {
        ArrayList<DeviceEntity> saved = new ArrayList<>();
        saved.add(new DeviceEntity("LED-L", "11:22:33:44:55:66"));
        ActivityUtils.saveDevices(AppHost.app(), saved);
        AppHost.phoneReady();

        Activity screen = AppHost.launch();
        assertTrue(String.valueOf(screen), screen instanceof MainHomeActivity);
        // The shoe answers only after launch, so the link the app opened for the saved address is
        // the one completed.
        ShadowBluetoothGatt shoe = AppHost.answer("11:22:33:44:55:66");
        assertEquals(1, BleConnector.getInstance().getConnectedCount());
        // A written frame shows a command went to the shoe with no user action on any screen.
        assertNotNull(shoe.getLatestWrittenBytes());
    }
}
