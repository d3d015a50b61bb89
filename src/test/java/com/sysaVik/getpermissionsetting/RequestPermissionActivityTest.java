/*
 * Sets up grants through Robolectric shadows: runtime permissions, overlay permission,
 * notification-policy access, the write-settings app op and the enabled notification listeners
 * setting. Each test sets its grants before building the activity and asserts right after setup,
 * so the state the activity reads at start decides what it shows. The tests check which permission
 * rows show, which screen a row opens, and that the activity goes on to the settings screen and
 * finishes once every row is granted.
 */
package com.sysaVik.getpermissionsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.sysaVik.mainsetting.MainSettingActivity;
import com.sysaVik.theme.PopupNotificationPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * Robolectric runs the activity on the JVM, with framework services replaced by shadows that the
 * tests configure.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPermissionActivityTest {
    /**
     * The application's shadow holds the granted permissions and the queue of started activities
     * that the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsOnlyMissingPermissionsAndOpensTheirScreens() {
        // The camera is granted, so its row is hidden, while the others are missing.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Overlay permission is denied, and notification-policy access and listener access are not
        // granted, so those rows stay visible.
        ShadowSettings.setCanDrawOverlays(false);
        RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(com.sysaVik.R.id.camera_access).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(com.sysaVik.R.id.notification_access).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(com.sysaVik.R.id.draw_over_other_app).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(com.sysaVik.R.id.change_do_not_disturb).getVisibility());

        // The click starts two activities, the notification listener settings screen and the popup
        // shown over it, and both are checked.
        activity.findViewById(com.sysaVik.R.id.notification_access).performClick();
        // the latest start comes first
        assertEquals(PopupNotificationPermissionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        activity.findViewById(com.sysaVik.R.id.draw_over_other_app).performClick();
        // The overlay row opens the system screen for that permission.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * Grants everything a row checks, except phone state and storage, which have no row.
     */
    private void grantEveryRow() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The setting lists enabled listeners as package/class component names joined by colons;
        // both of this app's listener services must appear.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                "com.sysaVik/com.sysaVik.theme.NotificationLisenerIOSService:com.sysaVik/com.sysaVik.theme.MusicControlService");
    }

    @Test
    public void allGrantedOpensSettingsAndFinishes() {
        // Phone and storage are granted too, so nothing is left to request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grantEveryRow();
        RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();

        // With every row granted the activity never waits for the user: it starts the settings
        // screen and finishes during setup.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainSettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void phoneAndStorageHaveNoRowSoTheyAreAskedForButDoNotHoldUpTheSettings() {
        // Phone state and storage are left ungranted here.
        grantEveryRow();
        RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(MainSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The activity still requests them, with phone state first, yet it has already started the
        // settings screen and finished.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
