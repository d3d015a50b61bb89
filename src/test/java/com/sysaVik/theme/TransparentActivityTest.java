/*
 * Opens TransparentActivity with an ACTIVITY_CALL code and checks what it starts and what it asks
 * of LockScreenService. Code 4 opens the alarm, 3 a calculator found through the package manager,
 * and 2 the camera. The alarm case first sends a request with needUnlock. In each case a later
 * request carries needInitLayout, sent on the home key, on coming back, or at once when no camera
 * app exists, and the activity then finishes.
 */
package com.sysaVik.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.provider.AlarmClock;

import com.sysaVik.util.GetIntentUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

public class TransparentActivityTest extends LockScreenTestBase {

    /**
     * setup() runs the activity through create, start and resume, so the call has been acted on
     * when this returns.
     */
    private ActivityController<TransparentActivity> open(int call) {
        return Robolectric.buildActivity(TransparentActivity.class,
                new Intent(app, TransparentActivity.class).putExtra("ACTIVITY_CALL", call)).setup();
    }

    /** The requests to LockScreenService, oldest first. */
    private List<Intent> lockRequests() {
        // Every started service must be LockScreenService, so an intent for any other service
        // fails here.
        List<Intent> all = shadowOf(app).getAllStartedServices();
        for (Intent intent : all) {
            assertEquals(LockScreenService.class.getName(), intent.getComponent().getClassName());
        }
        return all;
    }

    @Test
    public void alarmUnlocksOpensTheAlarmAndHomeKeyLocksAgain() {
        TransparentActivity activity = open(4).get();
        assertEquals(1, lockRequests().size());
        assertTrue(lockRequests().get(0).getBooleanExtra("needUnlock", false));
        // The alarm case stays open after starting the alarm, waiting for the home key.
        assertEquals(AlarmClock.ACTION_SET_ALARM, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        frames(100); // the first frame lets the window's traversal through, then the broadcast arrives
        assertEquals(2, lockRequests().size());
        assertTrue(lockRequests().get(1).getBooleanExtra("needInitLayout", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void calculatorOpensAndComingBackLocksAgain() {
        GetIntentUtil.calculatorIntent = null; // a static cache that other tests may have filled
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo calculator = new PackageInfo();
        calculator.packageName = "com.example.calculator";
        pm.installPackage(calculator);
        ComponentName main = new ComponentName("com.example.calculator", "com.example.calculator.Main");
        // Registers an installed package with an exported activity that answers ACTION_MAIN in the
        // launcher category.
        pm.addActivityIfNotPresent(main).exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);

        ActivityController<TransparentActivity> controller = open(3);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(1, lockRequests().size());
        assertFalse(controller.get().isFinishing());

        // Pausing, stopping and restarting stands for leaving the calculator and coming back,
        // which sends the second request and finishes.
        controller.pause().stop().restart();
        assertEquals(2, lockRequests().size());
        assertTrue(lockRequests().get(1).getBooleanExtra("needInitLayout", false));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void cameraWithNoCameraAppLocksAgain() {
        TransparentActivity activity = open(2).get();
        // No camera app is registered, so both requests are already sent during setup and the
        // activity finishes at once.
        assertEquals(2, lockRequests().size());
        assertTrue(lockRequests().get(1).getBooleanExtra("needInitLayout", false));
        assertTrue(activity.isFinishing());
    }
}
