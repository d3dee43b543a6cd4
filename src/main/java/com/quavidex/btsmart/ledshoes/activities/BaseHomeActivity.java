/*
 * Base activity shared by the app's screens. onCreate runs preInit, registers the activity with
 * the app, sets the layout, binds views and hands off to the subclass's initData. It also observes
 * the shared BleConnector, maps scan and connection events to overridable hooks, and detaches and
 * unbinds in onDestroy. The title bar is created lazily, and its first use sets up a transparent
 * status bar and dark status icons, with reflection-based vendor fallbacks.
 */
package com.quavidex.btsmart.ledshoes.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.util.Logger;

import stats.AnalyticsTracker;

import butterknife.ButterKnife;

import com.quavidex.btsmart.ledshoes.CorApp;
import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.ble.BleConnector;
import com.quavidex.btsmart.ledshoes.ble.BleConnector.BleEvent;
import com.quavidex.btsmart.ledshoes.ble.BleMessageType;
import com.quavidex.btsmart.ledshoes.entity.DeviceEntity;
import com.quavidex.btsmart.ledshoes.entity.ObserverEntity;
import com.quavidex.btsmart.ledshoes.widget.TitleBar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Subclasses supply getLayoutId and initData and may override preInit, createHandler, the two BLE
 * hooks and onClick.
 */
public abstract class BaseHomeActivity extends AppCompatActivity implements View.OnClickListener, Observer
{
    /**
     * Set in onDestroy so subclasses can tell whether the activity has already been torn down.
     */
    protected       boolean      destroyed = false;
    protected       BleConnector bleManager;
    private         TitleBar     titleBar;
    private boolean immersive;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preInit();

        CorApp.getApp().addActivity(this);

        // Any saved state means the activity is being recreated. The app then relaunches its
        // launcher entry as a fresh task, finishes all tracked activities and kills its own
        // process instead of restoring.
        if (savedInstanceState != null)
        {
            Intent intent = getPackageManager()
                    .getLaunchIntentForPackage(getApplication().getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            CorApp.getApp().finishAllActivities();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // Order matters here: the layout must be set before ButterKnife.bind, and the views must
        // be bound before initData uses them.
        bleManager = BleConnector.getInstance();
        bleManager.addObserver(this);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initData(savedInstanceState);


    }

    /**
     * Hook called right after super.onCreate, before the layout is set, e.g. for setFullScreen's
     * window feature request.
     */
    protected void preInit()
    {
        //do nothing
    }

    /**
     * requestWindowFeature must be called before setContentView, so call this only from preInit.
     */
    protected void setFullScreen()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract int getLayoutId();

    /**
     * Writes only a marker and does not call super. The outState bundle is what onCreate later
     * receives, so a recreated activity takes the relaunch path above.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("destroy", true);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registers the subclass's Handler for BLE messages on every resume. The default handler
        // is null.
        bleManager.registerCallback(BleMessageType.class, createHandler());
        AnalyticsTracker.trackResume(this);
    }

    protected Handler createHandler()
    {
        return null;
    }

    /**
     * Lazy: the first call sets up immersive mode, finds the title bar in the current layout and
     * applies default colors, so it must not be called before setContentView.
     */
    public TitleBar getTitleBar()
    {
        if (titleBar == null)
        {
            setupImmersive();
            titleBar = (TitleBar) findViewById(R.id.title_bar);
            titleBar.setImmersive(immersive);
            titleBar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            titleBar.setLeftTextColor(ContextCompat.getColor(this, R.color.primary_text_shoe));
            titleBar.setTitleColor(ContextCompat.getColor(this, R.color.primary_text_shoe));
            titleBar.setSubTitleColor(ContextCompat.getColor(this, R.color.primary_text_shoe));
            titleBar.setDividerColor(ContextCompat.getColor(this, R.color.list_divider));
            titleBar.setActionTextColor(ContextCompat.getColor(this, R.color.list_divider));
        }
        return titleBar;
    }

    /**
     * immersive ends true when Marshmallow or later applies the transparent-status setup, or when
     * a vendor dark-icon call succeeds. The title bar receives this flag.
     */
    protected void setupImmersive()
    {
        immersive = false;

        if (isMarshmallowOrLater())
        {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
            immersive = true;
            // Light-status-bar flag, so status icons draw dark on the transparent bar.
            setDarkStatusBarIcon(true);
            // detectDarkModeVendor is not read-only: it also switches the vendor dark icons on.
            if (detectDarkModeVendor(this) != -1)
            {
                immersive = true;
                if (isKitKatOrLater())
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        else if (BaseHomeActivity.detectDarkModeVendor(this) != -1)
        {
            immersive = true;
            if (isKitKatOrLater())
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Returns 1 when setMiuiDarkIcon succeeds, 2 when setMeizuDarkIcon succeeds, and -1 when both
     * fail or the SDK is below KitKat. The first success stops the search.
     */
    public static int detectDarkModeVendor(Activity activity)
    {
        int type = -1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            if (setMiuiDarkIcon(activity.getWindow(), true))
                type = 1;
            else if (setMeizuDarkIcon(activity.getWindow(), true))
                type = 2;
        }

        return type;
    }

    /**
     * 魅族状态栏颜色
     *
     * @param window   需要设置的窗口
     * @param darkIcon True 亮色：黑色图标，False 暗色：白色图标
     * @return boolean 成功执行返回true
     */
    public static boolean setMeizuDarkIcon(Window window, boolean darkIcon)
    {
        boolean result = false;
        if (window != null)
        {
            try
            {
                WindowManager.LayoutParams lp = window.getAttributes();
                // These hidden fields exist only on some builds. A missing field throws, the catch
                // turns that into false, and the window is left unchanged.
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // getInt(null) reads the static flag bit; meizuFlags is read from this window's
                // own attributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkIcon)
                {
                    value |= bit;
                }
                else
                {
                    value &= ~bit;
                }
                // The change only takes effect once the modified attributes are set back on the
                // window.
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e)
            {
                result = false;
            }
        }
        return result;
    }

    /**
     * 小米状态栏颜色
     *
     * @param window 需要设置的窗口
     * @param dark   是否修改为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMiuiDarkIcon(Window window, boolean dark)
    {
        boolean result = false;
        if (window != null)
        {
            Class clazz = window.getClass();
            try
            {
                int darkModeFlag;
                // Class.forName and getField throw when the class or constant is absent, and the
                // catch returns false.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark)
                {
                    // Passes the flag as both arguments to turn it on, and 0 with the flag to turn
                    // it off.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                }
                else
                {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e)
            {
                result = false;
            }
        }
        return result;
    }


    public void setDarkStatusBarIcon(boolean dark)
    {
        if (isKitKatOrLater())
        {
            View rootView = getWindow().getDecorView();
            if (rootView != null)
            {
                int flags = rootView.getSystemUiVisibility();
                // Only SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is set or cleared; other visibility flags
                // are kept.
                int newFlags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                rootView.setSystemUiVisibility(newFlags);
            }
        }
    }

    public boolean isMarshmallowOrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean isKitKatOrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public boolean isLollipopOrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    protected void onScanResult(ArrayList<DeviceEntity> scanResult)
    {

    }

    protected void onConnectStatus(DeviceEntity status)
    {

    }

    @Override
    public void update(Observable o, Object arg)
    {
        // Assumes every notification carries an ObserverEntity; any other argument throws
        // ClassCastException.
        ObserverEntity observerEntity = (ObserverEntity) arg;
        BleEvent mode = BleEvent.of(observerEntity.eventType);
        // An unknown event type is only logged. It then matches neither branch, so nothing is
        // dispatched.
        if (mode == null)
        {
            Logger.warn("Notify message from BleManger: NULL");
        }
        if (mode == BleEvent.SCAN_RESULT)
        {
            // The payload is cast unchecked to a device list, matching the SCAN_RESULT event.
            onScanResult((ArrayList<DeviceEntity>) observerEntity.payload);
        }
        else if (mode == BleEvent.CONNECT_STATUS)
        {
            onConnectStatus((DeviceEntity) observerEntity.payload);
        }
    }

    @Override public void onClick(View v)
    {

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        AnalyticsTracker.trackPause(this);

    }

    @Override
    protected void onDestroy()
    {
        // Unregisters from the shared connector so it no longer holds this activity. The
        // ButterKnife unbind nulls the view fields, so subclass code that runs after
        // super.onDestroy must not use them.
        super.onDestroy();
        destroyed = true;
        bleManager.deleteObserver(this);
        ButterKnife.unbind(this);
        CorApp.getApp().removeActivity(this);

    }
}
