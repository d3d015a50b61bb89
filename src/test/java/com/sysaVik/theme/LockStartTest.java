/*
 * Checks which services the boot and screen-off broadcasts start, reading the application shadow's
 * queue of started services in the order they were started. Boot is expected to start
 * ActiveLockService every time, and LockScreenService only the first time in the process.
 * Screen-off is expected to start the lock, with needInitLayout set, only while ActiveLockService
 * is alive and the lock setting is on. The base class clears ActiveLockReceiver.mHasLockBefore
 * after each test, so each test begins as a fresh process would.
 */
package com.sysaVik.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Jobs 8 and 9: the lock screen starts at boot and on every screen-off. */
public class LockStartTest extends LockScreenTestBase {

    private String nextService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Null when the queue is empty, so tests can assert that nothing more was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void bootStartsTheActiveServiceAndTheLockOncePerProcess() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        frames(100);
        assertEquals(ActiveLockService.class.getName(), nextService());
        assertEquals(LockScreenService.class.getName(), nextService());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        frames(100);
        // The second boot starts the active service again, but not the lock, since the lock has
        // already been shown in this process.
        assertEquals(ActiveLockService.class.getName(), nextService());
        assertNull(nextService());
    }

    @Test
    public void bootWithTheLockOffStartsNothing() {
        prefs.edit().putBoolean("sb_enable_screen_lock", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        frames(100);
        assertNull(nextService());
    }

    @Test
    public void screenOffLocksWhileTheActiveServiceRuns() {
        ServiceController<ActiveLockService> controller = Robolectric.buildService(ActiveLockService.class).create();
        // Creating the active service must post a foreground notification.
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        frames(100);
        Intent lock = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("needInitLayout", false));
        // The first screen-off lock records that a lock has been shown.
        assertTrue(ActiveLockReceiver.mHasLockBefore);

        prefs.edit().putBoolean("sb_enable_screen_lock", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        frames(100);
        // With the lock setting off, a screen-off starts nothing.
        assertNull(nextService());

        prefs.edit().putBoolean("sb_enable_screen_lock", true).commit();
        // The setting is back on, so nothing being started after the service is destroyed shows
        // that screen-offs stop locking once the active service is gone.
        controller.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        frames(100);
        assertNull(nextService());
    }
}
