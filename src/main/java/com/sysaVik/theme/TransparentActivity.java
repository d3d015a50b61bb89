/*
 * Lets the user reach one app or screen from the lock screen, then brings the lock screen back.
 * The int extra "ACTIVITY_CALL" picks the target: the emergency dialer, camera, calculator, alarm,
 * wireless or airplane settings, a notification's PendingIntent, or MainSettingActivity. onCreate
 * asks LockScreenService to unlock, starts a HomeWatcher and launches the target. A failed launch,
 * an unknown code, Home or Recents, or coming back to this activity ends in startLockScreen. That
 * method registers any pending photo, stops the watcher, asks the service to rebuild its layout
 * and finishes. The lifecycle methods share needFinish and mCurrentPhotoPath.
 */
package com.sysaVik.theme;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.sysaVik.mainsetting.MainSettingActivity;
import com.sysaVik.util.GetIntentUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TransparentActivity extends Activity {
    /**
     * Set in onPause, which first runs when the launched target covers this activity, so the next
     * onResume relocks instead of leaving an empty screen.
     */
    boolean needFinish = false;
    private HomeWatcher mHomeWatcher;
    private static final String TAG = "TransparentActivity";
    private static final int REQUEST_CAPTURE_IMAGE = 100;
    /**
     * File handed to the camera in case 2; only that branch sets it non-null, and onRestart and
     * startLockScreen use it to register the photo.
     */
    private String mCurrentPhotoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent before any target launches; on M and later without overlay permission the request
        // is only logged.
        startUnLockScreen();
        Log.i(TAG, "onCreate");
        mHomeWatcher = new HomeWatcher(this);
        // Home, long Home and Recents all call startLockScreen, so leaving through the system
        // buttons relocks and finishes this activity.
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Log.i(TAG, "onHomePressed");
                startLockScreen();
            }

            @Override
            public void onHomeLongPressed() {
                Log.i(TAG, "onHomePressed");
                startLockScreen();
            }

            @Override
            public void onRecentPressed() {
                Log.i(TAG, "onRecentPressed");
                startLockScreen();
            }

        });
        // Paired with stopWatch in startLockScreen and onDestroy.
        mHomeWatcher.startWatch();
        mCurrentPhotoPath = null;
        Intent intent;
        // A missing extra gives 0, which falls to the default branch and relocks at once.
        int launchApp = getIntent().getIntExtra("ACTIVITY_CALL", 0);
        switch (launchApp) {
            case 1:
                intent = new Intent(Intent.ACTION_MAIN);
                // Explicit component for the platform emergency dialer; if it does not resolve or
                // fails to start, startCall tries the dial action instead.
                intent.setComponent(
                        ComponentName.unflattenFromString("com.android.phone/.EmergencyDialer"));
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        startCall();
                        e.printStackTrace();
                    }
                } else {
                    startCall();
                }
                break;
            case 2:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // The name is "JPEG_" plus a 15-character timestamp plus ".jpg", e.g. yyyyMMdd
                    // digits, an underscore and HHmmss digits, in the public Pictures folder.
                    String timeStamp =
                            new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String imageFileName = "JPEG_" + timeStamp + ".jpg";
                    File f =
                            new File(
                                    Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_PICTURES),
                                    imageFileName);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        + Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        + Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(
                                        this,
                                        "com.sysaVik.fileProvider",
                                        f));
                    } else {
                        intent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                    }
                    // Recorded before launch so that onRestart and startLockScreen can find the
                    // file later.
                    mCurrentPhotoPath = f.getAbsolutePath();
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(
                                        this,
                                        "Please add storeage permission",
                                        Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    // No camera app can take the capture intent, so relock straight away.
                    startLockScreen();
                }

                break;
            case 3:
                // Returns the cached calculator launch intent if it still resolves, else the
                // result of a fresh package scan, which may be null.
                intent = GetIntentUtil.getIntent(this);
                if (intent == null) {
                    // No calculator installed: search for one in the store
                    try {
                        Intent marketIntent =
                                new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://search?q=Calculator"));
                        marketIntent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        + Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(marketIntent);
                    } catch (ActivityNotFoundException anfe) {
                        Intent marketIntent =
                                new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(
                                                "https://play.google.com/store/search?q=Calculator"));
                        marketIntent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        + Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(marketIntent);
                    } catch (Exception e) {
                        startLockScreen();
                        return;
                    }
                }
                // Still null after the store search, so this block is skipped and the activity
                // waits for onPause and onResume to relock.
                if (intent != null) {
                    try {
                        intent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        + Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        startLockScreen();
                        return;
                    }
                }
                break;
            case 4:
                // Open Alarm App
                intent = new Intent(AlarmClock.ACTION_SET_ALARM);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case 5:
                intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case 6:
                intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case 7:
                // for notification, launch a content intent
                PendingIntent contentIntent =
                        getIntent().getParcelableExtra("pendingIntent");
                try {
                    contentIntent.send(
                            Activity.RESULT_FIRST_USER,
                            new PendingIntent.OnFinished() {
                                @Override
                                public void onSendFinished(
                                        PendingIntent pendingIntent,
                                        Intent intent,
                                        int resultCode,
                                        String resultData,
                                        Bundle resultExtras) {}
                            },
                            null);
                } catch (PendingIntent.CanceledException e) {
                    System.out.println("Sending contentIntent failed: ");
                    startLockScreen();
                }
                break;
            case 8:
                intent = new Intent(this, MainSettingActivity.class);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                startLockScreen();
                break;
        }
    }


    /**
     * Runs on a new thread so the content-provider insert stays off the UI thread; the row points
     * at the file through the "_data" column. On failure the toast is posted back with
     * runOnUiThread, because a Toast must be shown from the main thread.
     */
    public void addImageToGallery(final String filePath) {
        new Thread(()->{
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put("_data", filePath);
                values.put(MediaStore.Images.ImageColumns.ORIENTATION, "0");
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                runOnUiThread(()->{
                    Toast.makeText(this, "Please add storeage permission", Toast.LENGTH_SHORT)
                            .show();
                });
            }
        }
        ).start();

    }
    /**
     * Fallback for the emergency dialer. If this launch also fails, the lock screen comes back.
     */
    private void startCall() {
        Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
        // FLAG_ACTIVITY_NO_USER_ACTION marks this launch as not user-initiated, so this activity's
        // onUserLeaveHint is not called.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        try {
            startActivity(intent);
        } catch (Exception e) {
            startLockScreen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // stopWatch also runs in startLockScreen, so on the usual path it is called twice.
        mHomeWatcher.stopWatch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // The first pause usually comes from the target covering this activity.
        needFinish = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        // True only after a pause, so the first onResume right after onCreate does not relock.
        if (needFinish) {
            startLockScreen();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart");
        // The camera has written the photo only if the user took one.
        if (mCurrentPhotoPath != null && new File(mCurrentPhotoPath).exists()) {
            addImageToGallery(mCurrentPhotoPath);
        }
        // Returning from the stopped state always relocks, whether or not a photo was saved.
        startLockScreen();
    }

    private void startLockScreen() {
        // Scans whenever a path was recorded, even if the camera never wrote the file, so the
        // media store picks up a new photo.
        if (mCurrentPhotoPath != null) {
            MediaScannerConnection.scanFile(
                    this,
                    new String[]{mCurrentPhotoPath},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i(TAG, "Scanned " + path);
                        }
                    });
        }
        mHomeWatcher.stopWatch();
        Intent intent = new Intent(this, LockScreenService.class);
        intent.putExtra("needInitLayout", true);
        // The service is started only when overlay drawing is allowed on M and later; otherwise
        // this is just logged, but the activity still finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(this)) {
            Log.i(TAG," need permission to show lock screen");
        } else {
            startService(intent);
        }
        Log.i(TAG, "finish ");
        finish();
    }
    private void startUnLockScreen() {
        Intent intent = new Intent(this, LockScreenService.class);
        // LockScreenService reads this extra; startLockScreen sends "needInitLayout" instead.
        intent.putExtra("needUnlock", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(this)) {
            Log.i(TAG," need permission to show lock screen");
        } else {
            startService(intent);
        }

    }

}
