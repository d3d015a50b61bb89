/*
 * Builds the theme 8 lock screen with sb_themeX off, a custom slide text and the passcode on or
 * off, then moves its pager and touches its indicators. Checks that the camera page starts
 * TransparentActivity and that page 0 either unlocks or holds the passcode. Also checks that an
 * upward swipe on the indicators opens the control center and that a tap closes it back to page 1.
 */
package com.sysaVik.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sysaVik.R;

import org.junit.Test;

/** Job 12: the theme 8 lock screen, a pager of passcode (or blank) / home / camera pages. */
public class Theme8Test extends LockScreenTestBase {

    private LockHomeTheme8OSView theme8(boolean passCode) {
        prefs.edit().putBoolean("sb_themeX", false).putString("slide_unlock_text", "slide now")
                .putBoolean("sb_simple_passcode", passCode).putString("pass_code", "1234").commit();
        return lock().them8osView;
    }

    @Test
    public void pagesOpenTheCameraAndUnlock() {
        LockHomeTheme8OSView theme = theme8(false);
        View root = LockScreenService.mMemoRootDecor;
        // The theme's view is the root decor itself, so its visibility is the lock state.
        assertSame(theme.getView(), root);
        assertEquals("slide now", ((TextView) root.findViewById(R.id.lockscreen_oldtheme_text)).getText().toString());

        theme.mViewPager.setCurrentItem(2);
        frames(100);
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(2, camera.getIntExtra("ACTIVITY_CALL", 0));

        theme.mViewPager.setCurrentItem(0);
        // Without a passcode, moving to page 0 hides the root decor, which is the unlock.
        frames(400);
        assertEquals(View.INVISIBLE, root.getVisibility());
    }

    @Test
    public void withAPasscodePageZeroAsksForIt() {
        LockHomeTheme8OSView theme = theme8(true);
        theme.mViewPager.setCurrentItem(0);
        frames(400);
        assertEquals(View.VISIBLE, LockScreenService.mMemoRootDecor.getVisibility());
        // With a passcode, page 0 keeps the screen locked and the pager holds the passcode view.
        assertSame(theme.passCodeView.getView().getParent(), theme.mViewPager);
    }

    @Test
    public void swipingUpTheIndicatorsOpensTheControlCenter() {
        LockHomeTheme8OSView theme = theme8(false);
        // Drags from y 10 to y -250, 260 px upward.
        touch(theme.indicatorView, 10, 10, 10, -250);
        frames(100);
        assertEquals(View.VISIBLE, theme.controlCenterView.getView().getVisibility());
        assertEquals(View.INVISIBLE, theme.mViewPager.getVisibility());

        tap(theme.controlCenterView.getView());
        frames(100);
        assertEquals(View.INVISIBLE, theme.controlCenterView.getView().getVisibility());
        assertEquals(1, theme.mViewPager.getCurrentItem());
    }
}
