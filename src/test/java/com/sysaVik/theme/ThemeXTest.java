/*
 * Tests the theme X lock screen built by LockScreenService. It covers swipes on the bottom strip
 * that unlock, open the passcode or spring back, and battery and phone-state broadcasts reaching
 * the status bar. It also covers control center state after an unlock and the flashlight button
 * driving the torch through the camera shadow. Most tests call lock(), act on the service's
 * xosView, then run frames before reading visibility, translation or alpha; relock() follows a
 * pref change or an unlock.
 */
package com.sysaVik.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysaVik.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** Jobs 10 and 11: the theme X lock screen in LockScreenService. */
public class ThemeXTest extends LockScreenTestBase {

    @Test
    public void swipeUpPastTheLineUnlocksAndAShortOneDoesNot() {
        LockScreenService service = lock();
        View root = LockScreenService.mMemoRootDecor;
        View strip = service.xosView.bottomTouchView;

        // A drag from y 40 to y 30 is only 10 px up and leaves the screen locked; the next one, 40
        // to -300, is 340 px up and unlocks it.
        touch(strip, 10, 40, 10, 30);
        frames(500);
        assertEquals(View.VISIBLE, root.getVisibility());

        touch(strip, 10, 40, 10, -300);
        frames(500);
        assertEquals(View.INVISIBLE, root.getVisibility());
    }

    @Test
    public void withAPasscodeTheSwipeOpensThePasscode() {
        prefs.edit().putBoolean("sb_simple_passcode", true).putString("pass_code", "1234").commit();
        LockScreenService service = lock();

        // A 240 px upward swipe with a passcode set shows the passcode view instead of unlocking,
        // so the root decor stays visible.
        touch(service.xosView.bottomTouchView, 10, 40, 10, -200);
        frames(100);
        assertTrue(shown(service.xosView.passCodeView.getView()));
        assertFalse(shown(service.xosView.homeView.getView()));
        assertEquals(View.VISIBLE, LockScreenService.mMemoRootDecor.getVisibility());
    }

    @Test
    public void withAPasscodeAStripDraggedUpAndBackBelowItsStartSpringsBack() {
        prefs.edit().putBoolean("sb_simple_passcode", true).putString("pass_code", "1234").commit();
        LockScreenService service = lock();
        View strip = service.xosView.bottomTouchView;
        long t = SystemClock.uptimeMillis();
        // up 40 px, then down to 20 px below the start, released there
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 40, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 0, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 10, 60, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 60, 0));
        frames(500);
        // After release and 500 frames the strip is back at translation 0 and full alpha, and the
        // home view is fully opaque again.
        assertEquals(0f, strip.getTranslationY(), 0f);
        assertEquals(1f, strip.getAlpha(), 0f);
        assertEquals(1f, service.xosView.homeView.getView().getAlpha(), 0f);
    }

    @Test
    public void aDroppedThemeStopsFollowingTheBattery() {
        // Keeps the first theme X view, then turns the theme off and relocks so the root decor
        // becomes a different view.
        View old = lock().xosView.getView();
        prefs.edit().putBoolean("sb_themeX", false).commit();
        relock();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 9).putExtra(BatteryManager.EXTRA_SCALE, 10));
        frames(100);
        // Level 9 over scale 10 reads as 90% on the new root, while the dropped view keeps its
        // earlier 100%, so only the new view follows the battery.
        assertEquals("90%", ((TextView) LockScreenService.mMemoRootDecor.findViewById(R.id.lockscreen_statusbar_textbattery)).getText().toString());
        assertEquals("100%", ((TextView) old.findViewById(R.id.lockscreen_statusbar_textbattery)).getText().toString());
    }

    @Test
    public void statusBarShowsBatteryAndACallHidesTheLock() {
        lock();
        View root = LockScreenService.mMemoRootDecor;
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 9).putExtra(BatteryManager.EXTRA_SCALE, 10));
        frames(100);
        assertEquals("90%", ((TextView) root.findViewById(R.id.lockscreen_statusbar_textbattery)).getText().toString());
        // The same 9 of 10 also sets the battery progress bar to 90.
        assertEquals(90, ((ProgressBar) root.findViewById(R.id.lockscreen_statusbar_battery)).getProgress());

        // A ringing phone state hides the lock, and an idle one shows it again.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", TelephonyManager.EXTRA_STATE_RINGING));
        frames(100);
        assertEquals(View.INVISIBLE, root.getVisibility());
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", TelephonyManager.EXTRA_STATE_IDLE));
        frames(100);
        assertEquals(View.VISIBLE, root.getVisibility());
    }

    @Test
    public void afterAnUnlockFromTheControlCenterTheNextLockShowsHome() {
        LockScreenService service = lock();
        View statusBar = LockScreenService.mMemoRootDecor.findViewById(R.id.lockscreen_statusbar_spaceleftview);
        // Drags the status bar's parent from y 5 down to y 300 to open the control center.
        touch((View) statusBar.getParent(), 10, 5, 10, 300);
        frames(500);
        assertTrue(shown(service.xosView.controlCenterView.getView()));

        // TransparentActivity asks the service to unlock before it opens the camera
        lockController.withIntent(new Intent().putExtra("needUnlock", true)).startCommand(0, 2);
        // After the unlock, the next lock shows home and the bottom strip again rather than the
        // control center that was left open.
        relock();
        assertTrue(shown(service.xosView.homeView.getView()));
        assertTrue(shown(service.xosView.bottomTouchView));
        assertFalse(shown(service.xosView.controlCenterView.getView()));
    }

    @Test
    public void flashlightButtonSwitchesTheTorch() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Gives camera "0" a flash and declares the flash feature, so the flashlight button has a
        // torch to drive.
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", characteristics);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        LockScreenService service = lock();

        // Each tap flips the torch: on, off, then on again before release().
        tap(service.xosView.mFlashLight);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        tap(service.xosView.mFlashLight);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        tap(service.xosView.mFlashLight);
        // release() turns off a torch that is still on.
        service.release();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }
}
