/*
 * Screen that shows "v" plus the manifest version name and closes when the home view is clicked.
 * It also holds update-notification helpers. showUpdateNotification posts a non-clearable
 * notification with id 2 and a custom layout; tapping it reopens this screen. showUpdateDone hides
 * lay_progressbar, shows tv_ok and makes a tap broadcast the "install" action, which
 * UpdateCancelReceiver answers by cancelling the notification. showUpdateDone needs
 * showUpdateNotification to have run first, because it reuses the manager, remoteViews and
 * notification that call sets.
 */
package com.quavidex.btsmart.ledshoes.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmart.ledshoes.R;

import java.text.DecimalFormat;

public class AboutActivity extends BaseHomeActivity {
    @Bind(R.id.tv_version)
    TextView tv_version;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setupToolbar();
    }

    private void setupToolbar() {
        getTitleBar().setTitle(getString(R.string.about));
        getTitleBar().setDisplayShowHomeEnabled(true);
        String name = getVersionName();
        // If the version lookup failed, the text is just "v".
        tv_version.setText("v" + name);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Both connected and connecting count; with no active network the result is false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    @OnClick({R.id.home})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home:
                this.finish();
                break;
            default:
                break;
        }

    }

    /**
     * Names this class, so the notification intent reopens this screen.
     */
    private String activityClassName = "com.quavidex.btsmart.ledshoes.activities.AboutActivity";
    private NotificationManager notificationManager;
    private RemoteViews remoteViews;
    private Notification notification;
    private String installAction = "install";//安装App动作

    public String getVersionName() {
        // Returned unchanged when the package lookup throws.
        String versionName = "";
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionName
            versionName = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * The same id lets later notify calls replace the posted notification and lets cancel remove
     * it.
     */
    private final int notificationId = 2;

    public void showUpdateNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName(getPackageName(), activityClassName);
        intent.setComponent(cn);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        remoteViews = new RemoteViews(getPackageName(), R.layout.lay_update_notify);
        DecimalFormat df = new DecimalFormat("#.00");

        notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.logo)
                .setTicker(getResources().getString(R.string.update_loading))
                .setWhen(System.currentTimeMillis()).setContent(remoteViews).setContentIntent(pendingIntent).build();
        // Keeps the notification from being removed by a clear-all.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(notificationId, notification);
    }

    private void showUpdateDone() {
        Intent installIntent = new Intent(installAction);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, installIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.lay_notify, pi);
        remoteViews.setViewVisibility(R.id.lay_progressbar, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.tv_ok, View.VISIBLE);
        notificationManager.notify(notificationId, notification);
    }

    private String downloadUrl;

    class UpdateCancelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than "install" leaves the notification in place.
            if (installAction.equals(intent.getAction())) {
                notificationManager.cancel(notificationId);
            }
        }
    }
}
