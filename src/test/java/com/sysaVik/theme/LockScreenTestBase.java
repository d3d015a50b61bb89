package com.sysaVik.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sysaVik.getpermissionsetting.RequestPermissionActivity;
import com.sysaVik.mainsetting.MainSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/**
 * The host for lock screen tests: overlays allowed, frames only as the clock moves (the lock
 * screen's hint animations loop forever), and the app's statics cleared between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LockScreenTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected SharedPreferences prefs;
    protected ServiceController<LockScreenService> lockController;

    @Before
    public void setUpHost() {
        ShadowChoreographer.setPaused(true);
        ShadowSettings.setCanDrawOverlays(true);
        prefs = app.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);
    }

    @After
    public void clearStatics() {
        LockScreenService.mMemoRootDecor = null;
        ActiveLockReceiver.mHasLockBefore = false;
        MainSettingActivity.isSettingActivityOpenning = false;
        RequestPermissionActivity.isPermissionActivityOpen = false;
        NotificationLisenerIOSService.hasNotificationList = false;
        MusicControlService.currentlyPlayingState = 0;
        MusicControlService.meta = null;
        MusicControlService.mTransportControl = null;
    }

    /** Creates the lock screen service and shows the lock, as a screen-off does. */
    protected LockScreenService lock() {
        lockController = Robolectric.buildService(LockScreenService.class,
                new Intent().putExtra("needInitLayout", true)).create().startCommand(0, 1);
        frames(100);
        return lockController.get();
    }

    /** Shows the lock again on the same service. */
    protected void relock() {
        lockController.withIntent(new Intent().putExtra("needInitLayout", true)).startCommand(0, 2);
        frames(100);
    }

    /**
     * Moves the clock. The looping animations keep a traversal pending, whose sync barrier holds
     * other messages (broadcasts, posts) until the next frame: move at least one frame. It moves in
     * steps of 10 ms, so that animations see their frames.
     */
    protected static void frames(long millis) {
        for (long step = 0; step < millis; step += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    protected static boolean shown(View view) {
        return view.isShown();
    }

    /** A quick tap in the middle of the view. */
    protected static void tap(View view) {
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Down at (x0, y0), one move and up at (x1, y1), in the view's own coordinates. */
    protected static void touch(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        dispatch(view, t, t, MotionEvent.ACTION_DOWN, x0, y0, at);
        dispatch(view, t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, at);
        dispatch(view, t, t + 40, MotionEvent.ACTION_UP, x1, y1, at);
    }

    private static void dispatch(View view, long down, long time, int action, float x, float y, int[] at) {
        // raw coordinates are on the screen, the event's own are the view's
        MotionEvent event = MotionEvent.obtain(down, time, action, at[0] + x, at[1] + y, 0);
        event.setLocation(x, y);
        view.dispatchTouchEvent(event);
    }
}
