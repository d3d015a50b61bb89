/*
 * Starts ActiveLockService, using startForegroundService on O and later, where plain background
 * service starts are restricted.
 */
package com.sysaVik.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sysaVik.theme.ActiveLockService;

public class ServiceUtil {
    public static void startActiveService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, ActiveLockService.class));
        } else {
            context.startService(new Intent(context, ActiveLockService.class));
        }
    }
}
