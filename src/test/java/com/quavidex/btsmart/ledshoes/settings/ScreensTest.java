/*
 * Robolectric tests that drive the app's screens through the AppHost helper and check what reaches
 * the shoe's GATT link, stored settings, results, dialogs and started intents. mainScreen opens
 * the main screen with one shoe answering, and its fields hold the shadow GATT whose latest
 * written bytes the tests compare. shake fakes the running task list, registers the shake sound's
 * length with ShadowMediaPlayer and fires one accelerometer event, so a test can check whether a
 * colour packet was written and a player was created. The other tests cover the speed switch, the
 * update dialogs, the foreground service and refused permissions at the splash screen.
 */
package com.quavidex.btsmart.ledshoes.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.quavidex.btsmart.ledshoes.AppHost;
import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.activities.MainHomeActivity;
import com.quavidex.btsmart.ledshoes.activities.SpeedActivity;
import com.quavidex.btsmart.ledshoes.activities.SplashActivity;
import com.quavidex.btsmart.ledshoes.activities.UpdateDialogAboutActivity;
import com.quavidex.btsmart.ledshoes.activities.UpdateDialogActivity;
import com.quavidex.btsmart.ledshoes.service.ForegroundService;
import com.quavidex.btsmart.ledshoes.widget.CheckBoxButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.util.ActionNames;
import app.util.ActivityUtils;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String MAC = "11:22:33:44:55:66";

    /**
     * Shadow of the connected shoe's GATT; tests compare getLatestWrittenBytes before and after an
     * action to see whether anything was sent.
     */
    private ShadowBluetoothGatt shoe;
    private MainHomeActivity main;
    /**
     * Set only by the create listener in shake, so it stays null in a test where the app never
     * creates a player, which is how tests tell that no sound was started.
     */
    private MediaPlayer sound;

    /** The main screen from the app's start with one shoe connected. */
    private void mainScreen() {
        main = (MainHomeActivity) AppHost.launchWith(MAC);
        shoe = AppHost.answer(MAC);
    }

    /**
     * The app's main screen as a top activity; passing it to shake makes the app look like it is
     * in front.
     */
    private static final ComponentName FRONT =
            new ComponentName("com.quavidex.btsmart.ledshoes", MainHomeActivity.class.getName());

    /** The phone is shaken while top (null: no task at all) is in front; the app's shake sound can play. */
    private void shake(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        // A null top gives an empty task list rather than a task with no top activity, so the "no
        // task at all" case is tested on its own.
        shadowOf(AppHost.app().getSystemService(ActivityManager.class)).setTasks(top == null ? Collections.emptyList() : Collections.singletonList(task));
        // Gives the shake sound resource a 500 ms duration with no preparation delay, so a player
        // created for it can start playing at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "android.resource://" + AppHost.app().getPackageName() + "/" + R.raw.shake),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound = player);
        // One accelerometer reading of (30, 0, 9.8) m/s², strong along x, is enough to count as a
        // shake; idling the looper afterwards runs whatever the app posts in response.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{30, 0, 9.8f}).build());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Shadow of the app's sensor manager, used both to deliver fake readings and to see which
     * listeners are registered.
     */
    private static org.robolectric.shadows.ShadowSensorManager sensors() {
        return shadowOf((SensorManager) AppHost.app().getSystemService(Context.SENSOR_SERVICE));
    }

    @Test
    public void shakeSendsARandomColourPlaysTheSoundAndPauses() {
        ActivityUtils.setShakeMode("com.quavidex.btsmartlight.shake.random");
        mainScreen();
        shake(FRONT);
        byte[] sent = shoe.getLatestWrittenBytes();
        // A random-colour packet is five bytes led by 0xF2.
        assertEquals(5, sent.length);
        assertEquals((byte) 0xF2, sent[0]);
        assertTrue(sound.isPlaying());
        // The app unregisters its sensor listener right after a shake, and the check after 1500 ms
        // shows it registers again later.
        assertTrue(sensors().getListeners().isEmpty());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertFalse(sensors().getListeners().isEmpty());
    }

    @Test
    public void shakeModeAndForegroundDecideWhatIsSent() {
        // With no shake mode set, a shake in the front sends nothing and plays nothing.
        mainScreen();
        byte[] before = shoe.getLatestWrittenBytes();
        shake(FRONT);
        assertArrayEquals(before, shoe.getLatestWrittenBytes());
        assertNull(sound);

        // Waiting past 500 ms before each later shake makes sure that nothing being sent comes
        // from the foreground check and not from the time window between shakes.
        ShadowLooper.idleMainLooper(510, TimeUnit.MILLISECONDS);
        ActivityUtils.setShakeMode("com.quavidex.btsmartlight.shake.random");
        shake(new ComponentName("com.android.launcher", "Launcher"));
        assertArrayEquals(before, shoe.getLatestWrittenBytes());
        assertNull(sound);
        ShadowLooper.idleMainLooper(510, TimeUnit.MILLISECONDS);
        // No task at all is treated like another app in front: nothing sent, no sound.
        shake(null);
        assertArrayEquals(before, shoe.getLatestWrittenBytes());
        assertNull(sound);

        ActivityUtils.setShakeMode("com.quavidex.btsmartlight.shake.seven");
        // within 500 ms of the last shake: ignored
        shake(FRONT);
        assertArrayEquals(before, shoe.getLatestWrittenBytes());
        assertNull(sound);
        ShadowLooper.idleMainLooper(510, TimeUnit.MILLISECONDS);
        // After 510 ms the shake is accepted and a colour from the fixed set is sent.
        shake(FRONT);
        byte[] sent = shoe.getLatestWrittenBytes();
        // The first four bytes as lowercase hex; for example bytes F2 FF 00 00 become "f2ff0000",
        // which is one of the seven allowed colours listed below.
        String rgb = String.format("%02x%02x%02x%02x", sent[0] & 0xFF, sent[1] & 0xFF, sent[2] & 0xFF, sent[3] & 0xFF);
        assertTrue(rgb, Arrays.asList("f2ffff00", "f2ff0000", "f20000ff", "f200ff00", "f200ffff", "f2ff00ff",
                "f2ff7a00").contains(rgb));
    }

    @Test
    public void speedSwitchShowsAndStoresTheSetting() {
        // The stored value is set before the screen opens, so the switch's first state must come
        // from storage.
        ActivityUtils.setSpeedEnabled(true);
        Activity start = AppHost.launchWith();
        start.startActivity(new Intent(start, SpeedActivity.class));
        CheckBoxButton speed = AppHost.next().findViewById(R.id.cb_open);
        assertTrue(speed.isChecked());
        AppHost.click(speed);
        // Gives the click's posted work time to run before the stored value is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(ActivityUtils.isSpeedEnabled());
        // A fresh SpeedActivity has to show the stored false value, not the earlier checked state.
        start.startActivity(new Intent(start, SpeedActivity.class));
        assertFalse(((CheckBoxButton) AppHost.next().findViewById(R.id.cb_open)).isChecked());
    }

    @Test
    public void updateDialogsShowTheTextAndReturnTheType() {
        Activity start = AppHost.launchWith();
        // The update type passed as an extra (2) is expected back as the dialog's result code when
        // done is pressed.
        start.startActivityForResult(new Intent(start, UpdateDialogActivity.class)
                .putExtra(ActionNames.EXTRA_SUBTITLE, "v2.3").putExtra(ActionNames.EXTRA_UPDATE_TYPE, 2), 1);
        Activity dialog = AppHost.next();
        // The subtitle extra is appended after a fixed line and a newline.
        assertEquals("A new version is available.\nv2.3", ((TextView) dialog.findViewById(R.id.subtitle)).getText().toString());
        AppHost.click(dialog.findViewById(R.id.tv_done));
        assertEquals(2, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());

        Intent about = new Intent(start, UpdateDialogAboutActivity.class).putExtra(ActionNames.EXTRA_SUBTITLE, "v2.3");
        start.startActivityForResult(about, 1);
        dialog = AppHost.next();
        assertEquals("A new version is available.\nv2.3", ((TextView) dialog.findViewById(R.id.subtitle)).getText().toString());
        // In the about-style dialog, download returns result code 1 and cancel returns
        // RESULT_CANCELED.
        AppHost.click(dialog.findViewById(R.id.btn_download));
        assertEquals(1, shadowOf(dialog).getResultCode());

        // The same intent is started again because the earlier dialog has already returned its
        // result.
        start.startActivityForResult(about, 1);
        dialog = AppHost.next();
        AppHost.click(dialog.findViewById(R.id.btn_cancel));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void foregroundServiceShowsItsNotificationAndStops() {
        AppHost.launchWith();
        ServiceController<ForegroundService> controller =
                Robolectric.buildService(ForegroundService.class, new Intent(AppHost.app(), ForegroundService.class)).create();
        ShadowService service = shadowOf(controller.get());
        // Notification id 423 and the title "LED Shoes" are what the service passes to
        // startForeground in onCreate.
        assertEquals(423, service.getLastForegroundNotificationId());
        assertEquals("LED Shoes", service.getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // The service stops itself right after create, and destroying it takes it out of the
        // foreground.
        assertTrue(service.isStoppedBySelf());
        controller.destroy();
        assertTrue(service.isForegroundStopped());
    }

    @Test
    public void refusedPermissionsOfferQuitAndSettings() {
        AppHost.phoneReady();
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The splash screen asks for its permissions during setup; the request's code and names
        // are replayed below with every one refused.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Clearing the queue of started activities means the later checks only see intents started
        // after the refusal.
        shadowOf(AppHost.app()).clearNextStartedActivities();

        // Each refusal brings up a new dialog; positive opens this app's details page in system
        // settings and leaves the splash open.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        AppHost.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent settings = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.quavidex.btsmart.ledshoes", settings.getDataString());
        assertFalse(splash.isFinishing());

        // Refusing again and choosing negative finishes the splash without starting anything.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        AppHost.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }
}
