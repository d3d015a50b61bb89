/*
 * Wraps one BroadcastReceiver that startWatch registers on the given context and stopWatch
 * unregisters. mWatching makes both calls idempotent, so a repeated start does not register twice
 * and a stop without a start does not unregister a receiver that was never registered. The
 * listener is read on each broadcast, so it can be set or replaced while watching.
 */
package com.sysaVik.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener of Home, long Home and Recents, from the reason that comes with
 * ACTION_CLOSE_SYSTEM_DIALOGS.
 */
public class HomeWatcher {
    /**
     * The values below are compared exactly against the extra under this key; any other reason
     * value is ignored.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_LONG_PRESS = "assist";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();

        void onRecentPressed();
    }

    private final Context mContext;
    private OnHomePressedListener mListener;
    /**
     * True only between startWatch and stopWatch.
     */
    private boolean mWatching = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // With no listener set or no reason in the broadcast, nothing is reported.
            if (mListener == null || reason == null) {
                return;
            }
            if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                mListener.onHomePressed();
            } else if (reason.equals(SYSTEM_DIALOG_REASON_LONG_PRESS)) {
                mListener.onHomeLongPressed();
            } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                mListener.onRecentPressed();
            }
        }
    };

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        if (!mWatching) {
            // ACTION_CLOSE_SYSTEM_DIALOGS is received here only through this runtime registration,
            // so no events arrive before startWatch.
            mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            mWatching = true;
        }
    }

    public void stopWatch() {
        if (mWatching) {
            // Unregistering a receiver that is not registered throws, so the flag is checked
            // first.
            mContext.unregisterReceiver(mReceiver);
            mWatching = false;
        }
    }
}
