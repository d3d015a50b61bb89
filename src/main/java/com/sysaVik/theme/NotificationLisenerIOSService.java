/*
 * Mirrors the device's active notifications into an in-memory map and broadcasts that list,
 * limited to this app's package, to the lock screen, and carries out commands sent through start
 * intents. The system binds it as a notification listener: onListenerConnected rebuilds the map
 * from active notifications, and onNotificationPosted and onNotificationRemoved keep it current,
 * broadcasting after each added or removed entry. onStartCommand lets other components ask for the
 * list, open a notification's content intent or cancel notifications, each named by the key built
 * from tag, id and package name. On creation, with the lock screen setting on, it starts a helper
 * service and may launch LockScreenService once.
 */
package com.sysaVik.theme;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.sysaVik.R;
import com.sysaVik.getpermissionsetting.RequestPermissionActivity;
import com.sysaVik.mainsetting.MainSettingActivity;
import com.sysaVik.util.ServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotificationLisenerIOSService extends NotificationListenerService {
    // Commands are received as intent extras in onStartCommand
    public static final String NEED_GET_LIST = "com.android.lockscreen.getlist";

    public static final String NEED_OPEN_NOTIFICATION = "com.android.lockscreen.opennotification";

    public static final String NEED_REBIND_SERVICE = "com.android.lockscreen.rebind";
    public static final String NEED_DELETE_NOTIFICATION = "com.android.lockscreen.deletenotification";
    /**
     * Action of the broadcast sent by sendBroadCastList; the list sits under LIST_OBJECT inside a
     * Bundle, which is put under BUNDER_OBJECT.
     */
    public static final String ACTION_GET_NOTIFICATION = "com.android.lockscreen.updatelist";

    public static final String LIST_OBJECT = "com.android.lockscreen.list";
    public static final String BUNDER_OBJECT = "com.android.lockscreen.bunder";
    /**
     * Static flag set in onListenerConnected and cleared on unbind or disconnect; onStartCommand
     * rescans active notifications only while it is true.
     */
    public static boolean hasNotificationList = false;
    String TAG = getClass().getSimpleName();

    /**
     * Keys are tag, id and package name concatenated as strings, so a null tag reads "null": tag
     * null, id 5, package "com.example.mail" gives "null5com.example.mail". Values are
     * LockHomeDeviceNotificationItem objects built from those same parts.
     */
    Map notimap = new HashMap();

    @Override
    public void onCreate() {
        super.onCreate();
        // Defaults to true when the preference has never been written, so the lock screen is
        // enabled out of the box.
        SharedPreferences sharedPreferences = getSharedPreferences("lockscreen_setting", MODE_PRIVATE);
        boolean enableLS = sharedPreferences.getBoolean("sb_enable_screen_lock", true);
        if (enableLS){
            ServiceUtil.startActiveService(this);
            // show the lock screen once, unless just installed/updated or a setting screen is open
            if (!isInstallFromUpdate()
                    && !ActiveLockReceiver.mHasLockBefore
                    && !RequestPermissionActivity.isPermissionActivityOpen
                    && !MainSettingActivity.isSettingActivityOpenning) {
                start_lockscreen(this,true);
                // Marks the lock screen as shown so later creations of this service do not launch
                // it again while that static flag stays set.
                ActiveLockReceiver.mHasLockBefore = true;
            }
            Log.i(TAG, " action start lock service");
        }else {
            Log.i(TAG, " setting off ");
        }

        Log.i(TAG, "service create");
    }

    /**
     * NotificationChannel exists only from API 26, hence the annotation; the channel has
     * IMPORTANCE_NONE and the notification runs the service in the foreground under id 2.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startOwnForeground(){
        String NOTIFICATION_CHANNEL_ID = "com.android.lockscreen";
        String channelName = "My Background Service";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE).build();
        startForeground(2, notification);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns the base listener binder, which the system needs to deliver the notification
        // callbacks below.
        return super.onBind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        String packagename = sbn.getPackageName();
        Integer id = sbn.getId();
        String tag = sbn.getTag();

        Long date = sbn.getPostTime();
        String title = "";
        String content = "";

        // Notification.extras exists only from API 19; below that, title and content stay empty
        // strings.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                // A missing title makes toString throw, so getString is tried next; if that also
                // throws, the notification is ignored.
                title = sbn.getNotification().extras.getCharSequence("android.title").toString();
            } catch (Exception e) {
                try {
                    title = sbn.getNotification().extras.getString("android.title");
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            }
            try {
                // Order is the reverse of the title lookup: getString comes first, and a
                // CharSequence value that getString cannot return leads to an exception and the
                // getCharSequence retry; the last fallback reads text lines or big text.
                content = sbn.getNotification().extras.getString("android.text").toString();
            } catch (Exception e) {
                try {
                    content = sbn.getNotification().extras.getCharSequence("android.text").toString();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    content = getExtraText(sbn.getNotification().extras);
                }
            }

        }
        // The getString fallback can leave title null, and such notifications are not stored.
        if (title==null || packagename==null){
            return;
        }
        // not add current app notification
        if (packagename.equals(getPackageName()) || title.startsWith(getString(R.string.app_name))){
            Log.i(TAG, "onNotificationPosted current app notifiation");
            return;
        }
        Log.i(TAG, "onNotificationPosted title: " + title + " con "+content);
        Log.i(TAG, "onNotificationPosted key: " + tag + id + packagename);

        // put replaces any entry with the same key, so an updated notification overwrites its
        // earlier item instead of adding a second.
        notimap.put(tag + id + packagename, new LockHomeDeviceNotificationItem(tag + id + packagename, packagename, title, content,date));
        Log.i(TAG, "onNotificationPosted : " + notimap.size());
        // send list notification after any notification add
        sendBroadCastList();
    }

    @Override
    public void onListenerConnected() {
        hasNotificationList = true;
        Log.i(TAG, "onListenerConnected");
        // Rebuilds the map from scratch, so entries posted before the connection are picked up.
        getActiviveNotification();
        if (notimap.size() > 0) {
            Log.i(TAG, "onListenerConnected  : " + notimap.size());
            sendBroadCastList();
        }
    }

    /**
     * Scans the active notifications linearly for the one whose tag+id+package key equals notiKey,
     * cancels it first when needdelete is true, and returns it. It returns null when nothing
     * matches or when the lookup throws, since the exception is swallowed.
     */
    public StatusBarNotification getNotification(String notiKey, boolean needdelete) {

        try {
            StatusBarNotification[] sbns = getActiveNotifications();
            for (int i = 0; i < sbns.length; i++) {
                StatusBarNotification sbn = sbns[i];
                String packagename = sbn.getPackageName();
                Integer id = sbn.getId();
                String tag = sbn.getTag();

                String key = tag + id + packagename;
                if (key.equals(notiKey)) {

                    if (needdelete) {
                        // The single-key cancelNotification overload exists from API 21; older
                        // versions cancel by package, tag and id.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            cancelNotification(sbn.getKey());
                        } else {
                            cancelNotification(packagename, tag, id);
                        }
                    }
                    return sbn;
                }
            }
        } catch (Exception e) {

        }

        return null;

    }

    /**
     * Get list active notification
     *
     */

    public void getActiviveNotification() {
        Log.i(TAG, "getActiviveNotification");

        // Clearing first drops stale entries; if getActiveNotifications throws, the map is left
        // empty.
        notimap.clear();
        try {
            StatusBarNotification[] sbns = getActiveNotifications();

            for (StatusBarNotification sbn : sbns) {
                String packagename = sbn.getPackageName();
                Integer id = sbn.getId();

                String tag = sbn.getTag();
                Long date = sbn.getPostTime();
                String title = "";
                String content = "";
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    try {
                        title = sbn.getNotification().extras.getCharSequence("android.title").toString();
                    } catch (Exception e) {
                        try {
                            title = sbn.getNotification().extras.getString("android.title");
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            // continue skips only this notification, so one malformed entry does
                            // not stop the scan.
                            continue;
                        }
                    }
                    try {
                        content = sbn.getNotification().extras.getString("android.text").toString();
                    } catch (Exception e) {
                        try {
                            content = sbn.getNotification().extras.getCharSequence("android.text").toString();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            content = getExtraText(sbn.getNotification().extras);
                        }
                    }
                }
                if (title==null || packagename==null){
                    continue;
                }
                // Same exclusion rule as onNotificationPosted, written as its inverse.
                if (!packagename.equals(getPackageName()) && !title.startsWith(getString(R.string.app_name))){
                    notimap.put(tag + id + packagename, new LockHomeDeviceNotificationItem(tag + id + packagename, packagename, title, content,date));
                }else {
                    Log.i(TAG, "getActiviveNotification current app notifiation");
                }
            }
            Log.i(TAG, "end get ActiviveNotification size: " + notimap.size());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Prefers EXTRA_TEXT_LINES, joining non-empty lines with newlines and trimming the end: ["a",
     * "", "b"] gives "a\nb". Otherwise it returns EXTRA_BIG_TEXT. A missing big text throws inside
     * the try, so the result is "", the same as for empty text.
     */
    public String getExtraText(Bundle extras){
        try {
            CharSequence[] charSequences = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            if(charSequences != null && charSequences.length > 0){
                StringBuilder builder = new StringBuilder();
                for(CharSequence charSequence : charSequences) {
                    if(charSequence.length() > 0) {
                        builder.append(charSequence.toString());
                        builder.append('\n');
                    }
                }
                return builder.toString().trim();
            }
            CharSequence charSequence = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
            if(charSequence.length() > 0) {
                return charSequence.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Rebuilds the key the same way as on insertion; notifications filtered out when posted
        // are never in the map, so removing them sends no broadcast.
        if(notimap.containsKey(sbn.getTag()+sbn.getId()+sbn.getPackageName())) {
            notimap.remove(sbn.getTag()+sbn.getId()+sbn.getPackageName());
            Log.i(TAG, "onNotificationRemoved  : " + notimap.size());
            sendBroadCastList();

        }else{
            Log.i(TAG, "onNotificationRemoved  : remove current notification app " );

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        if (intent != null ) {
            // The branches are exclusive and checked in order, so only the first matching extra in
            // an intent is acted on.
            if (intent.getBooleanExtra(NEED_GET_LIST, false)) {
                Log.i(TAG, "onStartCommand  get List");
                // When the listener is not connected, the cached map is sent unchanged; an empty
                // map sends nothing.
                if(hasNotificationList){
                    getActiviveNotification();
                }
                if (notimap.size() > 0)
                    sendBroadCastList();
            } else if (intent.getStringExtra(NEED_OPEN_NOTIFICATION) != null) {

                // false leaves the notification in place, because opening does not dismiss it.
                StatusBarNotification tmp = getNotification(intent.getStringExtra(NEED_OPEN_NOTIFICATION), false);
                if (tmp != null) {
                    Log.i(TAG, "onStartCommand open sb");
                    openNotification(tmp);
                }
            }
            else if (intent.getStringArrayListExtra(NEED_DELETE_NOTIFICATION) != null) {
                ArrayList<String> arr = intent.getStringArrayListExtra(NEED_DELETE_NOTIFICATION);
                // Each key is cancelled separately; the system then reports each cancellation
                // through onNotificationRemoved, which updates the map and broadcasts.
                for (String key : arr) {
                    StatusBarNotification tmp = getNotification(key, true);
                    if (tmp != null) {
                        Log.i(TAG, "onStartCommand delete sb");

                    }
                }
            } else if (intent.getBooleanExtra(NEED_REBIND_SERVICE, false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if(!hasNotificationList){
                        Log.i(TAG, "onStartCommand request rebind");
                    }
                }
            }

        }
        // START_STICKY lets the system recreate the service with a null intent, which is why the
        // intent is checked for null above.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent currentService) {
        // Clears the connection flag and stops this instance, then restarts the helper service
        // when the lock screen setting is still on.
        hasNotificationList = false;
        Log.i(TAG, "on Unbind  : ");
        stopSelf();
        SharedPreferences sharedPreferences = getSharedPreferences("lockscreen_setting", MODE_PRIVATE);
        boolean enableLS = sharedPreferences.getBoolean("sb_enable_screen_lock", true);
        if (enableLS){
            ServiceUtil.startActiveService(this);

        }else {
            Log.i(TAG, "onUnbind off setting " );
        }
        return super.onUnbind(currentService);
    }

    public void sendBroadCastList() {
        Intent tmp = new Intent(ACTION_GET_NOTIFICATION);
        // Restricting the broadcast to this package keeps the notification list from reaching
        // receivers in other apps.
        tmp.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        // Snapshot of the map's values at send time; the order follows HashMap iteration, not post
        // time.
        ArrayList<LockHomeDeviceNotificationItem> listsend = new ArrayList(notimap.values());
        Log.i(TAG, "send BroadCast  : " + listsend.size());
        // putSerializable requires the list and its items to be serializable, because the
        // broadcast intent is marshalled when it is sent.
        bundle.putSerializable(LIST_OBJECT, listsend);
        tmp.putExtra(BUNDER_OBJECT, bundle);
        try{
        sendBroadcast(tmp);
        }catch (Exception e){
        }
    }

    /**
     * Fires the notification's contentIntent as if it had been tapped; a null intent or a
     * cancelled PendingIntent throws, and the failure is only printed.
     */
    void openNotification(StatusBarNotification sbn) {
        try {
            Log.i(TAG, "sendIntent");
            sbn.getNotification().contentIntent.send();
        } catch (Exception e) {
            System.out.println("Sending contentIntent failed: ");
        }
    }

    private void start_lockscreen() {
        Intent serviceIntent = new Intent(this, LockScreenService.class);
        serviceIntent.putExtra("needInitLayout", true);
        // From API 23 the overlay permission is required; without it nothing is started and only a
        // log line is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Log.i(TAG, " need permission to show lock screen");
        } else {
            startService(serviceIntent);
        }
    }

    /**
     * Same as the no-argument version, but the caller chooses the context and the needInitLayout
     * extra; onCreate passes true.
     */
    private void start_lockscreen(Context context, boolean needInitLayout) {
        Intent serviceIntent = new Intent(context, LockScreenService.class);
        serviceIntent.putExtra("needInitLayout", needInitLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Log.i(TAG, " need permission to show lock screen");
        } else {
            context.startService(serviceIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "service destroy");
    }

    @Override
    public void onListenerDisconnected() {
        Log.i(TAG, "onListenerDisconnected");
        // Clearing the flag makes onStartCommand reuse the cached map instead of querying a
        // disconnected listener.
        hasNotificationList = false;
        super.onListenerDisconnected();
    }

    /**
     * Returns true when the package's lastUpdateTime lies within the last 60,000 ms: updated at T
     * and checked at T+45 s gives true, at T+90 s false. A lookup failure returns false.
     */
    public boolean isInstallFromUpdate() {
        try {
            long lastupdatetime = getPackageManager().getPackageInfo(this.getPackageName(), 0).lastUpdateTime;
            Log.i(TAG, "lastupdate time" + lastupdatetime);

            long currentTimeMillis = System.currentTimeMillis();

            if ((currentTimeMillis - lastupdatetime) < 60 * 1000) {
                //Updated less than a minute ago
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

}
