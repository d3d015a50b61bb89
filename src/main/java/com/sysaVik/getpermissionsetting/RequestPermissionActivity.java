/*
 * Shows one tappable row for each special access the app still lacks: notification listener,
 * camera, writing system settings, Do Not Disturb policy and drawing over other apps. Tapping a
 * row opens the matching system screen or runtime prompt. checkPermissionVisibility hides each row
 * whose access is already held. It runs in onCreate and again in every onResume, so coming back
 * from a settings screen updates the list. Once all five are held, the screen finishes and opens
 * MainSettingActivity. A static flag, set in onCreate and cleared in onDestroy, lets other code
 * see whether an instance is alive.
 */
package com.sysaVik.getpermissionsetting;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.sysaVik.R;
import com.sysaVik.mainsetting.MainSettingActivity;
import com.sysaVik.theme.MusicControlService;
import com.sysaVik.theme.NotificationLisenerIOSService;
import com.sysaVik.theme.PopupNotificationPermissionActivity;

public class RequestPermissionActivity extends Activity {
    /**
     * Static, so it reports whether an instance exists between onCreate and onDestroy, not whether
     * the screen is in front.
     */
    public static boolean isPermissionActivityOpen;

    private LinearLayout notification_access;
    private LinearLayout camera_access;
    private LinearLayout modify_system_setting;
    private LinearLayout change_do_not_disturb;
    private LinearLayout draw_over_other_app;

    /**
     * One animation is shared by all five rows; it is loaded before the rows are set up and is
     * cancelled in onDestroy.
     */
    private Animation mLiveAnimation;

    /**
     * Request code sent with the READ_PHONE_STATE prompt.
     */
    final int PERMISSION_READ_STATE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isPermissionActivityOpen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        initLiveAnimation();

        notification_access = findViewById(R.id.notification_access);
        notification_access.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system list of notification listeners, then starts
                // PopupNotificationPermissionActivity on top of it, so the popup is shown first.
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(intent);

                Intent intent2 = new Intent(RequestPermissionActivity.this, PopupNotificationPermissionActivity.class);
                startActivity(intent2);
            }
        });

        camera_access = findViewById(R.id.camera_access);
        camera_access.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prompt pauses this activity; when it closes, onResume runs the visibility
                // check again and hides the row if camera was granted.
                ActivityCompat.requestPermissions(RequestPermissionActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
            }
        });

        modify_system_setting = findViewById(R.id.modify_system_setting);
        modify_system_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                // The package: URI opens the write-settings page for this app rather than a list
                // of all apps.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });

        change_do_not_disturb = findViewById(R.id.change_do_not_disturb);
        change_do_not_disturb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    // startActivity throws when no activity handles the action; the row is then
                    // hidden because the user cannot grant the access from here.
                    change_do_not_disturb.setVisibility(View.GONE);
                }
            }
        });

        draw_over_other_app = findViewById(R.id.draw_over_other_app);
        draw_over_other_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                try {
                    startActivity(myIntent);
                } catch (Exception e) {
                    // If the overlay screen cannot be opened, this falls back to the app's details
                    // page in system settings.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }
        });

        // Runs before the rows are animated, and may already finish the screen if every access is
        // held.
        checkPermissionVisibility();
        // Phone and storage have no row: they are asked for once here and do not hold up the settings.
        if (isHasPhonePermisson()) {
            // Storage is requested only when phone state is already granted, so each onCreate
            // makes at most one prompt or settings jump.
            isWriteExternalStoragePermisson();
        }

        notification_access.setAnimation(mLiveAnimation);
        camera_access.setAnimation(mLiveAnimation);
        modify_system_setting.setAnimation(mLiveAnimation);
        change_do_not_disturb.setAnimation(mLiveAnimation);
        draw_over_other_app.setAnimation(mLiveAnimation);
        mLiveAnimation.start();
    }

    private void initLiveAnimation() {
        mLiveAnimation = AnimationUtils.loadAnimation(this, R.anim.permission_up_down);
    }

    private boolean isWriteSetting() {
        // Below API 23 (M) write-settings access is granted at install, so it counts as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isAccessCamera() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 camera is a runtime permission, so it is held only when the check
            // returns PERMISSION_GRANTED.
            int hasCameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    private boolean isChangeDoNotDisturb() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Reports whether the user granted Do Not Disturb policy access to this app.
            return notificationManager.isNotificationPolicyAccessGranted();
        } else {
            return false;
        }
    }

    /**
     * Both NotificationLisenerIOSService and MusicControlService must appear in the secure
     * setting, a colon-separated list of flattened component names matched here by substring. If
     * only the first is listed, the result is false and the row stays visible.
     */
    private boolean isHasNotificationPermission() {
        boolean enable_p1 = false;
        ComponentName cn = new ComponentName(this, NotificationLisenerIOSService.class);
        String flat = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
        if (flat != null && flat.contains(cn.flattenToString())) {
            enable_p1 = true;
        } else {
            enable_p1 = false;
        }
        boolean enable_p2 = false;
        ComponentName cn2 = new ComponentName(this, MusicControlService.class);
        String flat2 = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
        if (flat2 != null && flat2.contains(cn2.flattenToString())) {
            enable_p2 = true;
        } else {
            enable_p2 = false;
        }
        return enable_p1 && enable_p2;
    }

    /**
     * The sense is inverted: returns true when overlay access is missing on API 23 and up. Below
     * 23 the access is granted at install, so it returns false.
     */
    private boolean isNotDrawOverOtherApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean enable = Settings.canDrawOverlays(this);
            if (!enable) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns true only when READ_PHONE_STATE is already granted. Otherwise it returns false after
     * one of two actions. If the system says a rationale should be shown (the user denied before),
     * it shows a toast and opens app settings. If not, it shows the runtime prompt.
     */
    private boolean isHasPhonePermisson() {
        boolean flag = true;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                Toast.makeText(this, "Need phone setting permission", Toast.LENGTH_LONG).show();
                startAppSettingsConfigActivity();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_READ_STATE);
            }
            flag = false;
        }
        return flag;
    }

    /**
     * Same steps as the phone-state check, but for WRITE_EXTERNAL_STORAGE, with request code 1.
     */
    private boolean isWriteExternalStoragePermisson() {
        boolean flag = true;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "Need write external storage permission", Toast.LENGTH_LONG).show();
                startAppSettingsConfigActivity();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
            flag = false;
        }
        return flag;
    }

    private void startAppSettingsConfigActivity() {
        String action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        final Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        // With NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS, the details page opens in its own
        // task, is not kept on the back stack and does not show in recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * Each row is visible exactly when its access is missing; the overlay branches are swapped
     * because its helper returns true for "missing".
     */
    private void checkPermissionVisibility() {
        if (isAccessCamera()) {
            camera_access.setVisibility(View.GONE);
        } else {
            camera_access.setVisibility(View.VISIBLE);
        }

        if (isChangeDoNotDisturb()) {
            change_do_not_disturb.setVisibility(View.GONE);
        } else {
            change_do_not_disturb.setVisibility(View.VISIBLE);
        }

        if (isHasNotificationPermission()) {
            notification_access.setVisibility(View.GONE);
        } else {
            notification_access.setVisibility(View.VISIBLE);
        }

        if (isWriteSetting()) {
            modify_system_setting.setVisibility(View.GONE);
        } else {
            modify_system_setting.setVisibility(View.VISIBLE);
        }

        if (isNotDrawOverOtherApp()) {
            draw_over_other_app.setVisibility(View.VISIBLE);
        } else {
            draw_over_other_app.setVisibility(View.GONE);
        }

        // True only when all five accesses are held; for overlay that means the helper returned
        // false.
        if (isWriteSetting() && isHasNotificationPermission()
                && isChangeDoNotDisturb() && isAccessCamera() && !isNotDrawOverOtherApp()) {
            // finish only marks this activity to close, so the startActivity below still runs from
            // it.
            finish();
            Intent intent = new Intent(RequestPermissionActivity.this, MainSettingActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks after returning from any settings screen or permission prompt started from
        // here.
        checkPermissionVisibility();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static flag so other code sees no instance is open.
        mLiveAnimation.cancel();
        isPermissionActivityOpen = false;
    }

}
