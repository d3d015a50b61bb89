/*
 * Finds the torch lazily: openCamera scans the camera ids once and keeps the first with a flash,
 * and setTorch calls it when no id is held yet, so turning the torch on works without an explicit
 * open. The torch callback is registered only together with a found id and unregistered in
 * release, which also turns the torch off and drops the id. After release the next call scans
 * again.
 */
package com.sysaVik.theme;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

/**
 * The torch of the first camera that has a flash, through CameraManager. isFlashLightOn is the
 * state this provider set; checkFlashLightStatus is the torch's state as the system reports it.
 */
public class FlashLightProvider {
    private static final String TAG = "FlashLightProvider";
    private CameraManager mCameraManager;
    private String mCameraId;
    /**
     * Changes only after setTorchMode succeeds, so a failed call leaves the previous value.
     */
    private boolean mIsFlashLightOn = false;
    /**
     * Follows the system's torch reports for the chosen camera, so it also reflects changes made
     * outside this provider.
     */
    private boolean mTorchEnabled = false;

    private final CameraManager.TorchCallback mTorchCallback = new CameraManager.TorchCallback() {
        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            // The callback is told about every camera with a flash unit; reports for other ids are
            // ignored.
            if (cameraId.equals(mCameraId)) {
                mTorchEnabled = enabled;
            }
        }
    };

    public FlashLightProvider(Context context) {
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public void openCamera() {
        // An id already held means the callback is registered too, so returning here avoids a
        // second scan and a double registration.
        if (mCameraId != null) {
            return;
        }
        try {
            for (String id : mCameraManager.getCameraIdList()) {
                Boolean hasFlash = mCameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // The characteristic can be null on a camera without that key; Boolean.TRUE.equals
                // treats null as no flash.
                if (Boolean.TRUE.equals(hasFlash)) {
                    mCameraId = id;
                    // A null handler makes the callback run on the calling thread's looper.
                    mCameraManager.registerTorchCallback(mTorchCallback, null);
                    return;
                }
            }
        } catch (CameraAccessException e) {
            // On failure mCameraId stays null, so each later setTorch call tries the scan again.
            Log.i(TAG, "no camera " + e.getMessage());
        }
    }

    public void release() {
        // Turned off before the id is dropped, since setTorch needs the id to reach the camera.
        turnFlashLightOff();
        if (mCameraId != null) {
            mCameraManager.unregisterTorchCallback(mTorchCallback);
            mCameraId = null;
        }
    }

    public void turnFlashLightOn() {
        setTorch(true);
    }

    public void turnFlashLightOff() {
        setTorch(false);
    }

    public boolean isFlashLightOn() {
        return mIsFlashLightOn;
    }

    public boolean checkFlashLightStatus() {
        return mCameraId != null && mTorchEnabled;
    }

    private void setTorch(boolean on) {
        if (mCameraId == null) {
            // Lazy open: the first on or off call finds the camera.
            openCamera();
        }
        // Still null means no camera with a flash was found or access failed; the call then does
        // nothing.
        if (mCameraId == null) {
            return;
        }
        try {
            mCameraManager.setTorchMode(mCameraId, on);
            mIsFlashLightOn = on;
        } catch (CameraAccessException e) {
            Log.i(TAG, "torch " + e.getMessage());
        }
    }
}
