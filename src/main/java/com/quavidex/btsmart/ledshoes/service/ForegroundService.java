/*
 * Makes a Service run in the foreground by posting an ongoing, minimum-priority notification
 * titled with the app name, with id 423 on channel "1". The static helper can be called with any
 * Service. The service itself calls it in onCreate and then asks to stop at once.
 */
package com.quavidex.btsmart.ledshoes.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.quavidex.btsmart.ledshoes.CorApp;
import com.quavidex.btsmart.ledshoes.R;

public class ForegroundService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification(this);
        // Stops right after going foreground, so the service lives only for this start; onDestroy
        // then takes the notification down.
        stopSelf();
    }

    public static void startForegroundNotification(Service service) {
        // Channel "1" is the one PlayService creates.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "1");
        builder.setContentTitle(CorApp.getApp().getString(R.string.app_name))
                .setContentText("")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MIN)
                .setSmallIcon(R.mipmap.logo)
                .setOngoing(true);
        service.startForeground(423, builder.build());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true removes the notification as well as leaving the foreground state.
        stopForeground(true);
    }
}
