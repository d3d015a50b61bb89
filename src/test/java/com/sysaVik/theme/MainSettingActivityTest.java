/*
 * Drives MainSettingActivity, created, started and resumed by Robolectric, and checks that choices
 * made there reach the lock screen that LockScreenService shows: theme and clock format, the
 * screens opened by its rows, the carrier name and a wallpaper picked from the gallery. Settings
 * are only seen when the lock is shown, so each test calls lock() or relock() after changing them;
 * the carrier name also needs the activity paused first. A gallery pick is simulated by
 * registering an asset stream under a content URI and returning that URI as the result of the pick
 * request.
 */
package com.sysaVik.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.sysaVik.R;
import com.sysaVik.mainsetting.MainSettingActivity;
import com.sysaVik.passworksetting.PassCodeSettingActivity;
import com.sysaVik.wallpapersetting.ChooseWallpaperActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

public class MainSettingActivityTest extends LockScreenTestBase {
    private ActivityController<MainSettingActivity> controller;
    private MainSettingActivity activity;

    @Before
    public void open() {
        // Runs before every test, so each one starts with a resumed activity.
        controller = Robolectric.buildActivity(MainSettingActivity.class).setup();
        activity = controller.get();
    }

    private String lockText(int id) {
        // Reads from the static root decor, which the most recent lock() or relock() set.
        return ((TextView) LockScreenService.mMemoRootDecor.findViewById(id)).getText().toString();
    }

    @Test
    public void theme8AndTwelveHourClockReachTheLockScreen() {
        activity.findViewById(R.id.main_setting_theme_x).performClick();
        activity.findViewById(R.id.main_setting_time_24h).performClick();
        // After these two clicks, the theme 8 switch is expected to be on.
        assertTrue(((SwitchButton) activity.findViewById(R.id.main_setting_theme_8)).isChecked());

        LockScreenService service = lock();
        // With theme 8 on, the service builds no XOS view, and the theme 8 view becomes the root
        // decor.
        assertNull(service.xosView);
        assertNotNull(service.them8osView);
        assertSame(service.them8osView.getView(), LockScreenService.mMemoRootDecor);
        // A twelve-hour time such as "09:05 PM"; the message shows the actual text when it fails.
        assertTrue(lockText(R.id.lock_home_time), lockText(R.id.lock_home_time).matches("\\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void rowsOpenTheirScreensAndCarrierNameIsSavedOnPause() {
        activity.findViewById(R.id.main_setting_passcode).performClick();
        assertEquals(PassCodeSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.main_setting_wallpaper).performClick();
        assertEquals(ChooseWallpaperActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        lock();
        ((EditText) activity.findViewById(R.id.main_setting_carrier_name)).setText("Acme Mobile");
        // The carrier name is saved when the activity pauses, and relock() shows it on the lock's
        // status bar.
        controller.pause();
        relock();
        assertEquals("Acme Mobile", lockText(R.id.lockscreen_statusbar_textcarrier));
    }

    private void pick(String asset) throws Exception {
        activity.findViewById(R.id.main_setting_gallery).performClick();
        // The gallery row is expected to start an ACTION_PICK request for a result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // The id is the asset's first character, so each asset gets its own URI: "2.jpg" gives
        // .../media/2.
        Uri uri = Uri.parse("content://media/external/images/media/" + asset.charAt(0));
        // The resolver returns that asset's bytes for the URI, as a media provider would.
        shadowOf(app.getContentResolver()).registerInputStream(uri, app.getAssets().open("wps/" + asset));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private Bitmap background() {
        return ((BitmapDrawable) LockScreenService.mMemoRootDecor.getBackground()).getBitmap();
    }

    private Bitmap saved() {
        return BitmapFactory.decodeFile(new File(app.getFilesDir(), "wall").getPath());
    }

    @Test
    public void galleryPickIsSavedAndShownByTheNextLock() throws Exception {
        pick("2.jpg");
        assertTrue(new File(app.getFilesDir(), "wall").exists());
        // A gallery pick is expected to clear is_apple_wall.
        assertFalse(prefs.getBoolean("is_apple_wall", true));
        lock();
        Bitmap asset = BitmapFactory.decodeStream(app.getAssets().open("wps/1.jpg"));
        // The background must not be the wps/1.jpg asset but the bitmap saved to the "wall" file.
        assertFalse(background().sameAs(asset));
        assertTrue(background().sameAs(saved()));

        // a second pick replaces the shown one on the next screen-off
        Bitmap first = background();
        pick("3.jpg");
        relock();
        assertFalse(background().sameAs(first));
        assertTrue(background().sameAs(saved()));
    }
}
