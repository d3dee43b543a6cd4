/*
 * Shows a full-screen splash and checks that the six listed runtime permissions are granted. After
 * a short delay it opens either the home screen or the device connection screen. onResume either
 * requests the permissions or schedules navigation on the handler, and onRequestPermissionsResult
 * either schedules navigation or shows a settings dialog. The shouldCheckPermissions flag and
 * onPause's removal of the pending message tie these callbacks together, so navigation fires only
 * while the splash stays in front.
 */
package com.quavidex.btsmart.ledshoes.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import app.util.ActivityUtils;

import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.ble.BleConnector;
import com.quavidex.btsmart.ledshoes.entity.DeviceEntity;

import java.util.ArrayList;

/**
 * 1.Splash
 * 2.Take a delay and enter the mainActivity,otherwise enter connectActivity
 */
public class SplashActivity extends BaseHomeActivity {

    private static final int MSG_NAVIGATE = 1000;
    private static final int MSG_RETRY = 1001;
    private static final long SPLASH_DELAY_MS = 1500;    // Duration of display splashActivity


    // Permission 相关
    private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码
    private static final String PACKAGE_SCHEME = "package:"; // 方案
    static final String[] PERMISSIONS = new String[]{ // 需要的6个权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };
    /**
     * Set false after a denial so the onResume that follows the permission result skips one check
     * instead of asking again at once. That onResume resets it to true, so coming back from the
     * settings screen checks again.
     */
    private boolean shouldCheckPermissions = true; // 是否检查权限，用于判断权限询问

    // data
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NAVIGATE:
                    enterHome();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void preInit() {
        setFullScreen();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the app already has a task and the launcher starts this activity again, this copy
        // finishes at once. The existing task's screen stays in front instead of the splash flow
        // starting over.
        if (!isTaskRoot()) {

            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();

                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                }
            }
        }
    }

    /**
     * Check the need permissions.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A denied permission leads to the system request, whose answer arrives in
        // onRequestPermissionsResult rather than here.
        if (shouldCheckPermissions) {
            if (anyDenied(PERMISSIONS)) {
                requestPermissions(PERMISSIONS);
            } else {
                scheduleEnter();
            }
        } else {
            shouldCheckPermissions = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the splash drops the pending navigation; onResume schedules it again.
        handler.removeMessages(MSG_NAVIGATE);
    }

    /**
     * Handler命令延迟运行
     */
    private void scheduleEnter() {
        // Clearing first keeps at most one navigation pending. After a grant,
        // onRequestPermissionsResult schedules and the following onResume schedules again, yet
        // enterHome runs only once, 1500 ms after the later call.
        handler.removeMessages(MSG_NAVIGATE);
        handler.sendEmptyMessageDelayed(MSG_NAVIGATE, SPLASH_DELAY_MS);
    }

    /**
     * 1.如果已经保存设备信息,则进入MainActivity
     * 2.否则进入ConnectActivity
     */
    private void enterHome() {
        
        // 上一次使用过的设备列表
        ArrayList<DeviceEntity> favoriteDevices = ActivityUtils.getSavedDevices(SplashActivity.this);
        
        // A null or empty saved list sends the user to connect a device. Both branches finish the
        // splash, so Back does not return to it.
        if (favoriteDevices != null && favoriteDevices.size() > 0) {
        	// The saved devices are handed to the shared connector before the home screen starts.
        	BleConnector.getInstance().restoreDevices(favoriteDevices);
            startActivity(new Intent(SplashActivity.this, MainHomeActivity.class));
            finish();
        } else {
        	// 没有去保存过 的话 就进入连接界面
            startActivity(new Intent(SplashActivity.this, Connect2DeviceActivity.class));
            finish();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any other request code, or any denied result, takes the dialog path.
        if (requestCode == PERMISSION_REQUEST_CODE && allGranted(grantResults)) {
            shouldCheckPermissions = true;
            scheduleEnter();
        } else {
            shouldCheckPermissions = false;
            showPermissionDialog();
        }
    }

    private boolean allGranted(@NonNull int[] grantResults) {
        // An empty results array counts as all granted.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check the permissions
     */
    public boolean anyDenied(String... permissions) {
        boolean denied = false;
        // Stops at the first denied permission.
        for (String permission : permissions) {
            if (isPermissionDenied(permission)) {
                denied = true;
                break;
            }
        }
        return denied;
    }

    private boolean isPermissionDenied(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED;
    }

    private void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * When permission denied ,show the dialog to guild the setting page.
     */
    private void showPermissionDialog() {
        // Build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish(); // Exit the Activity.
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        // The dialog cannot be cancelled, so the user has to choose quit or settings.
        builder.setCancelable(false);
        builder.show();
    }

    // Start setting screen.
    private void openAppSettings() {
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds the "package:" plus package-name URI that points the details screen at this app.
        Uri uri = Uri.parse(PACKAGE_SCHEME + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }
}
