package com.sysaVik.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.sysaVik.util.SettingConstant;

/**
 * On SCREEN_OFF, when the screen lock is on, starts LockScreenService with needInitLayout, so the
 * settings changed meanwhile are applied.
 */
public class ActiveLockReceiver extends BroadcastReceiver {
    /**
     * Set once the lock screen has been started in this process.
     */
    public static boolean mHasLockBefore = false;
    final String TAG = "ActiveLockReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            return;
        }
        SharedPreferences settings = context.getSharedPreferences(SettingConstant.MY_PREFS_SETTINGS, Context.MODE_PRIVATE);
        if (!settings.getBoolean(SettingConstant.SB_ENABLE_SCREEN_LOCK, true)) {
            Log.i(TAG, " setting off ");
            return;
        }
        Intent lockIntent = new Intent(context, LockScreenService.class);
        lockIntent.putExtra("needInitLayout", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Log.i(TAG, " need permission to show lock screen");
        } else {
            context.startService(lockIntent);
        }
        mHasLockBefore = true;
    }
}
