/*
 * Handles any broadcast it is registered for, without checking the action. If the screen-lock
 * setting is on, it starts the active service and, once per process, the lock screen service. The
 * lock screen only starts if the overlay permission check passes.
 */
package com.sysaVik.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.sysaVik.util.ServiceUtil;

public class RebootReceiver extends BroadcastReceiver {
	final String TAG = "RebootReceiver";
	public RebootReceiver() {}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG , " action"+intent.getAction());
		SharedPreferences settings = context.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);
		// A missing preference counts as enabled.
		final boolean screenLockEnabled = settings.getBoolean("sb_enable_screen_lock", true);
		if(screenLockEnabled)
		{
			ServiceUtil.startActiveService(context);
			// This static flag is shared with ActiveLockReceiver and is set whether or not the
			// service actually started, so later broadcasts in the same process skip this step.
			if(!ActiveLockReceiver.mHasLockBefore)
			{
				start_lockscreen(context,true);
				Log.i(TAG , " action start lock service");
				ActiveLockReceiver.mHasLockBefore = true;
			}
		}
		else
		{
			Log.i(TAG , " setting off ");
		}
	}

	/**
	 * needInitLayout is passed to LockScreenService as an intent extra.
	 */
	private void start_lockscreen(Context context, boolean needInitLayout) {
		Intent lockIntent = new Intent(context,LockScreenService.class);
		lockIntent.putExtra("needInitLayout", needInitLayout);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// On API 23 and later, drawing over other apps needs permission; without it the code
			// only logs and the service is not started.
			if (!Settings.canDrawOverlays(context)) {
				Log.i(TAG, " need permission to show lock screen");
			}
			else
				context.startService(lockIntent);
		} else {
			context.startService(lockIntent);
		}
	}
}
