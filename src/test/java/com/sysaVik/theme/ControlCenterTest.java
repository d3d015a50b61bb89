/*
 * Shows the lock screen, switches its XOS theme view into control-center mode and checks what the
 * control center's buttons and bars change: the Wi-Fi and do-not-disturb state, the shortcut
 * activities started, the passcode step before the settings shortcut, and music volume and screen
 * brightness. open() must run first in each test, because it fills the theme field that later
 * steps read. Shortcuts are checked through nextCall(), which takes the next activity started and
 * reads its ACTIVITY_CALL extra. The Build.VERSION.SDK_INT field is changed only around one tap
 * and set back before the assertion.
 */
package com.sysaVik.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.sysaVik.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Job 14: the control center of the lock screen. */
@Config(qualifiers = "h1000dp")
public class ControlCenterTest extends LockScreenTestBase {
    /**
     * Set by open(); the passcode test reads its passCodeView after tapping the settings shortcut.
     */
    private LockHomeThemeXOSView theme;

    private View open() {
        theme = lock().xosView;
        theme.changeMode(LockHomeThemeXOSView.ViewMode.CONTROL_CENTER);
        // Half a second of clock, in 10 ms steps, so the mode change and the posts behind it run
        // before the view is used.
        frames(500);
        return theme.controlCenterView.getView();
    }

    private int nextCall() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Every shortcut is expected to go through TransparentActivity; any other component fails
        // here.
        assertEquals(TransparentActivity.class.getName(), intent.getComponent().getClassName());
        // A missing extra gives 0, which matches none of the expected codes.
        return intent.getIntExtra("ACTIVITY_CALL", 0);
    }

    @Test
    public void wifiAndDoNotDisturbSwitch() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Wi-Fi starts on, so the first click must turn it off.
        wifi.setWifiEnabled(true);
        View center = open();
        // The Wi-Fi icon sits in the lock's root decor, not in the control center, so this checks
        // that the switch also reaches the status bar.
        View wifiIcon = LockScreenService.mMemoRootDecor.findViewById(R.id.lockscreen_statusbar_wifiicon);

        center.findViewById(R.id.control_center_wifi).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals(View.GONE, wifiIcon.getVisibility());
        center.findViewById(R.id.control_center_wifi).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(View.VISIBLE, wifiIcon.getVisibility());

        // Do-not-disturb is driven with a full down, move, up sequence through tap(), while Wi-Fi
        // reacts to a plain click.
        tap(center.findViewById(R.id.control_center_dnd));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALARMS, notifications.getCurrentInterruptionFilter());
        tap(center.findViewById(R.id.control_center_dnd));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
    }

    @Test
    public void shortcutsOpenTheirScreensThroughTransparentActivity() {
        View center = open();
        int[] buttons = {R.id.control_center_calculator, R.id.control_center_alarm,
                R.id.control_center_cellular, R.id.control_center_airplane, R.id.control_center_settings};
        // Codes are expected in button order: calculator 3, alarm 4, cellular 5, airplane 6,
        // settings 8.
        for (int i = 0; i < buttons.length; i++) {
            tap(center.findViewById(buttons[i]));
            // Lets the start pass the frame barrier before the queue of started activities is
            // read.
            frames(20);
            assertEquals(new int[]{3, 4, 5, 6, 8}[i], nextCall());
        }
    }

    @Test
    public void settingsWithAPasscodeAsksForItFirst() {
        prefs.edit().putBoolean("sb_simple_passcode", true).putString("pass_code", "1").commit();
        View center = open();
        tap(center.findViewById(R.id.control_center_settings));
        frames(100);
        // Nothing is started yet: with a passcode set, the settings shortcut waits behind the
        // passcode view.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shown(theme.passCodeView.getView()));

        // The keypad cell tagged 0 is expected to complete the one-digit passcode "1" and then
        // start the settings call.
        tap(theme.passCodeView.getView().findViewById(R.id.pass_code_gridview).findViewWithTag(0));
        assertEquals(8, nextCall());
        // Once the passcode is accepted, the lock's root decor is hidden.
        assertEquals(View.INVISIBLE, LockScreenService.mMemoRootDecor.getVisibility());
    }

    @Test
    public void barsSetVolumeAndBrightness() throws InterruptedException {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        View center = open();
        VerticalSeekBar volume = center.findViewById(R.id.volume_seekbar);
        // the bar learns the stream's range on a worker thread
        for (int i = 0; i < 100 && volume.getMax() != max; i++) {
            Thread.sleep(10);
            frames(10);
        }
        // Drags from the bottom edge (height - 1) to the top (y 0) of the vertical bar, which is
        // expected to set the music stream to its maximum.
        touch(volume, 5, volume.getHeight() - 1, 5, 0);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        VerticalSeekBar brightness = center.findViewById(R.id.brightness_seekbar);
        // A drag ending at half the bar's height is expected to store brightness 127 and to switch
        // brightness to manual mode.
        touch(brightness, 5, brightness.getHeight() - 1, 5, brightness.getHeight() / 2f);
        assertEquals(127, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void doNotDisturbBefore23SwitchesTheGlobalZenMode() {
        // Starts from zen_mode 0, so a single tap is expected to turn it to 1.
        Settings.Global.putInt(app.getContentResolver(), "zen_mode", 0);
        View dnd = open().findViewById(R.id.control_center_dnd);
        int sdk = Build.VERSION.SDK_INT;
        // Forces an SDK level of 22 for the tap, so the pre-23 branch writes the global zen_mode
        // setting; the real level is restored before the assertion, so later code sees it again.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        tap(dnd);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "zen_mode", -1));
    }
}
