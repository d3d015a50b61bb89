/*
 * Drives the passcode flow only through the input field and the next button, then checks the hint
 * texts, the next button's visibility and the stored "pass_code" in the "lockscreen_setting"
 * preferences. The flow shown: when a passcode is stored the old one is asked for first; a new
 * code shows next at four digits and moves on by itself at six; the re-entry must match. A match
 * is saved and finishes the activity, while a mismatch shows a failed hint and starts the new
 * entry over.
 */
package com.sysaVik.passworksetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sysaVik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PassCodeSettingActivityTest {
    /**
     * Opened under the same file name the activity writes to, so the tests read what was actually
     * stored.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);
    private PassCodeSettingActivity activity;

    /**
     * setup runs the activity to resumed, so the first hint reflects any passcode stored before
     * this call.
     */
    private void start() {
        activity = Robolectric.buildActivity(PassCodeSettingActivity.class).setup().get();
    }

    /**
     * Setting the text is enough for the activity to react; each call counts as one complete
     * entry.
     */
    private void type(String code) {
        ((EditText) activity.findViewById(R.id.passcode_settings_input)).setText(code);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View next() {
        return activity.findViewById(R.id.passcode_settings_next);
    }

    @Test
    public void newPasscodeWithNextAndMatchingReEntryIsSaved() {
        start();
        type("123");
        // Three digits are not enough to show next; four are.
        assertEquals(View.GONE, next().getVisibility());
        type("1234");
        assertEquals(View.VISIBLE, next().getVisibility());
        next().performClick();
        assertEquals(activity.getString(R.string.passcode_settings_re_new_hint), text(R.id.passcode_settings_hint));
        // A matching re-entry saves and finishes with no further click.
        type("1234");

        assertEquals("1234", prefs.getString("pass_code", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mismatchedReEntryShowsFailedHintAndStartsOver() {
        start();
        type("123456"); // six digits move on to the re-entry by themselves
        assertEquals(activity.getString(R.string.passcode_settings_re_new_hint), text(R.id.passcode_settings_hint));
        // A re-entry that differs only in the last digit is enough to fail.
        type("123457");

        assertEquals(activity.getString(R.string.passcode_settings_new_failed_hint), text(R.id.passcode_settings_failed_hint));
        assertEquals(activity.getString(R.string.passcode_settings_new_hint), text(R.id.passcode_settings_hint));
        // Nothing is stored after a mismatch, and the activity stays open.
        assertFalse(prefs.contains("pass_code"));
        assertFalse(activity.isFinishing());

        // as the hint says, a new passcode is entered again
        type("2468");
        assertEquals(View.VISIBLE, next().getVisibility());
        next().performClick();
        type("2468");
        assertEquals("2468", prefs.getString("pass_code", null));
    }

    @Test
    public void changingAStoredPasscodeAsksForTheOldOneFirst() {
        // commit writes synchronously, so the passcode is stored before the activity starts and
        // reads it.
        prefs.edit().putString("pass_code", "1111").commit();
        start();
        assertEquals(activity.getString(R.string.passcode_settings_old_hint), text(R.id.passcode_settings_hint));
        // A wrong old passcode shows the old-code failed hint and leaves the stored code as it
        // was.
        type("2222");
        assertEquals(activity.getString(R.string.passcode_settings_old_failed_hint), text(R.id.passcode_settings_failed_hint));
        assertEquals("1111", prefs.getString("pass_code", null));

        type("1111");
        assertEquals(activity.getString(R.string.passcode_settings_new_hint), text(R.id.passcode_settings_hint));
        // Once the old passcode is accepted, the failed hint is cleared.
        assertEquals("", text(R.id.passcode_settings_failed_hint));
        type("3333");
        next().performClick();
        type("3333");
        assertEquals("3333", prefs.getString("pass_code", null));
        assertTrue(activity.isFinishing());
    }
}
