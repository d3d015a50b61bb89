/*
 * Finds a launch intent for a calculator app and keeps it in the static calculatorIntent, shared
 * by all callers. getIntent reuses the cached intent while it still resolves to an exported
 * activity, and otherwise rescans installed packages through loadIntent.
 */
package com.sysaVik.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GetIntentUtil {
    public static Intent calculatorIntent = null;

    public GetIntentUtil(Context context){
    }

    public static Intent loadIntent(PackageManager packageManager){
        // Cleared first, so a scan with no match returns null rather than a stale intent.
        calculatorIntent = null;
        for (PackageInfo packageInfo: packageManager.getInstalledPackages(0)) {
            // The first package whose lower-cased name contains "calcul" wins;
            // getLaunchIntentForPackage returns null if it has no launcher activity, and the loop
            // still stops there.
            if (packageInfo.packageName.toLowerCase().contains("calcul")){
                calculatorIntent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
                break;
            }
        }
        return calculatorIntent;
    }

    public static Intent getIntent(Context context){

        PackageManager packageManager = context.getPackageManager();
        if (calculatorIntent != null) {
            try {
                ActivityInfo activityInfo = calculatorIntent.resolveActivityInfo(packageManager, calculatorIntent.getFlags());

                // An uninstalled or unexported target, or any exception, falls through to a
                // rescan.
                if (activityInfo != null && activityInfo.exported){
                    return calculatorIntent;
                }
            } catch (Exception ignored) {
            }
        }

        return loadIntent(packageManager);
    }


}
