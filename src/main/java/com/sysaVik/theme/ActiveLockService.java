/*
 * Below Android O nothing is posted and the service stays a plain started service. The receiver is
 * created and registered in onCreate and unregistered in onDestroy, so it is registered exactly as
 * long as the service instance lives.
 */
package com.sysaVik.theme;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.sysaVik.R;

/**
 * Keeps ActiveLockReceiver registered for SCREEN_OFF, which reaches only receivers registered at
 * run time. It goes to the foreground at once, since ServiceUtil starts it as a foreground service.
 */
public class ActiveLockService extends Service {
    /**
     * Created in onCreate and read in onDestroy, so it is set whenever onDestroy runs.
     */
    private ActiveLockReceiver mActiveLockReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.sysaVik.activelock";
            // IMPORTANCE_NONE keeps the channel's notifications out of the shade while still
            // giving startForeground a notification to hold.
            NotificationChannel chan = new NotificationChannel(channelId, "Screen lock", NotificationManager.IMPORTANCE_NONE);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(chan);
            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ios11_control_center_lock_device_on)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE).build();
            // The notification id passed to startForeground must not be 0.
            startForeground(1, notification);
        }
        mActiveLockReceiver = new ActiveLockReceiver();
        registerReceiver(mActiveLockReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; a new onCreate
        // then registers a fresh receiver. The intent may be null then and is not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mActiveLockReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }
}
