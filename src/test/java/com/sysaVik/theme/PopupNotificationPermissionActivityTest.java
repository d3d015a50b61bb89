/*
 * Builds PopupNotificationPermissionActivity and checks that its music control and notification
 * switches both start checked. It then advances the main looper in two steps to show the activity
 * finishes only once the slide is over.
 */
package com.sysaVik.theme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kyleduo.switchbutton.SwitchButton;
import com.sysaVik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PopupNotificationPermissionActivityTest {

    @Test
    public void showsBothSwitchesOnAndClosesAfterTheFingersSlide() {
        PopupNotificationPermissionActivity activity =
                Robolectric.buildActivity(PopupNotificationPermissionActivity.class).setup().get();

        assertTrue(((SwitchButton) activity.findViewById(R.id.window_music_control_switchButton)).isChecked());
        assertTrue(((SwitchButton) activity.findViewById(R.id.window_notification_switchButton)).isChecked());

        // the slide waits 1 s and lasts 1 s; only its end closes the screen
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(activity.isFinishing());
        // 500 ms plus 3 s puts the looper 3.5 s in, past the end of the slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }
}
