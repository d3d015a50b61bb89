/*
 * Drives the passcode keypad of the theme X lock screen. Each test stores a passcode of 1234 with
 * vibration and unlock sound on, switches the view into passcode mode, then presses digits by
 * sending touch pairs to the keypad grid. It then checks the root decor, the home view, the dots,
 * the hint and the handle label. Cases cover the right code, a wrong code with editing, emergency
 * and cancel, and a theme listener set to null.
 */
package com.sysaVik.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sysaVik.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 13: the passcode keypad of the lock screen. */
@Config(qualifiers = "h1000dp")
public class PassCodeTest extends LockScreenTestBase {
    /**
     * Set by passCode(), so the tests can reach the home and passcode views after keys are
     * pressed.
     */
    private LockHomeThemeXOSView theme;

    private View passCode() {
        // commit() writes before it returns, so the values are stored before lock() is called
        // below.
        prefs.edit().putBoolean("sb_simple_passcode", true).putString("pass_code", "1234")
                .putBoolean("sb_vibration", true).putBoolean("sb_unlock_sound", true).commit();
        theme = lock().xosView;
        theme.changeMode(LockHomeThemeXOSView.ViewMode.PASSCODE);
        frames(100);
        return theme.passCodeView.getView();
    }

    private static void keys(View passCode, int... digits) {
        GridView grid = passCode.findViewById(R.id.pass_code_gridview);
        for (int digit : digits) {
            // Digits 1 to 9 map to grid children 0 to 8 and digit 0 to child 10, so pressing 4
            // touches child 3; child 9 is never pressed here.
            View key = grid.getChildAt(digit == 0 ? 10 : digit - 1);
            long t = SystemClock.uptimeMillis();
            // Down and up share one down time and land at (5, 5) inside the key, making one tap
            // per digit.
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void rightCodeUnlocksWithVibrationAndReturnsHome() {
        View passCode = passCode();
        keys(passCode, 1, 2, 3, 4);
        frames(100);
        assertEquals(View.INVISIBLE, LockScreenService.mMemoRootDecor.getVisibility());
        // With sb_vibration on, the right code leaves a 100 ms vibration on the vibrator shadow.
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(View.VISIBLE, theme.homeView.getView().getVisibility());
        assertEquals(View.GONE, passCode.getVisibility());
    }

    @Test
    public void wrongCodeSaysTryAgainAndTheKeysEditTheEntry() {
        View passCode = passCode();
        View dot1 = passCode.findViewById(R.id.pass_code_dots_1);
        keys(passCode, 5, 6);
        // With two digits entered the first dot is disabled and the handle reads Delete; one
        // Delete click enables that dot again.
        assertFalse(dot1.isEnabled());
        assertEquals("Delete", text(passCode, R.id.pass_code_handle));
        passCode.findViewById(R.id.pass_code_handle).performClick();
        assertTrue(dot1.isEnabled());

        keys(passCode, 5, 6, 7);
        // After 500 frames the entry has been rejected: the hint says Try Again, the handle reads
        // Cancel and the root decor stays visible.
        frames(500);
        assertEquals("Try Again", text(passCode, R.id.pass_code_hint_text));
        assertEquals("Cancel", text(passCode, R.id.pass_code_handle));
        assertTrue(dot1.isEnabled());
        assertEquals(View.VISIBLE, LockScreenService.mMemoRootDecor.getVisibility());

        passCode.findViewById(R.id.pass_code_emergency).performClick();
        Intent emergency = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), emergency.getComponent().getClassName());
        assertEquals(1, emergency.getIntExtra("ACTIVITY_CALL", 0));

        // Cancel brings back the home view and hides the keypad.
        passCode.findViewById(R.id.pass_code_handle).performClick();
        frames(100);
        assertTrue(shown(theme.homeView.getView()));
        assertFalse(shown(passCode));
    }

    @Test
    public void withNoThemeListenerCancelAndTheRightCodeDoNotCrash() {
        View passCode = passCode();
        // With the listener null, neither Cancel nor the right code may throw, and the right code
        // still hides the root decor.
        theme.passCodeView.setScreenThemeListener(null);
        passCode.findViewById(R.id.pass_code_handle).performClick();
        keys(passCode, 1, 2, 3, 4);
        assertEquals(View.INVISIBLE, LockScreenService.mMemoRootDecor.getVisibility());
    }
}
