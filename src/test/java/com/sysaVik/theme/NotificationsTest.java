/*
 * Tests the lock screen's notification list. StatusBarNotifications are added to a
 * NotificationLisenerIOSService that Robolectric builds, the lock is shown, and each service start
 * that the app requests for the listener is handed back to it through deliver(), as the system
 * would do. The clock is pinned so that now is 12:00:01 local time, which fixes the relative times
 * and the day groups the rows fall into. rows() reads the list as day headers and "title|time"
 * strings, so whole lists can be compared. Other tests drag rows to check how their actions open
 * and shut, and cover posts at midnight and posts with only a title.
 */
package com.sysaVik.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysaVik.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

// a tall screen, so that the whole list is laid out
@Config(qualifiers = "h1000dp")
public class NotificationsTest extends LockScreenTestBase {
    private static final long HOUR = 3_600_000L, DAY = 24 * HOUR;
    private final TimeZone savedZone = TimeZone.getDefault();
    /**
     * The real epoch time taken in pinClock(); every post time is based on it.
     */
    private long now;
    /**
     * Built by showList() or by a test; deliver() hands intents to it.
     */
    private NotificationLisenerIOSService listener;

    /**
     * The app's "today" comes from a GregorianCalendar on the real clock, its "now" from
     * Robolectric's: both are set to the real time, in a zone where it is 12:00:01.
     */
    @Before
    public void pinClock() {
        now = Instant.now().toEpochMilli();
        // Picks the zone offset that makes now read 12:00:01: if now is 10:00:00 in UTC, the
        // offset is 12 h + 1 s - 10 h = 2 h + 1 s. floorMod keeps the result in [0, DAY).
        long offset = Math.floorMod(12 * HOUR + 1000 - now, DAY);
        // Offsets above 12 h are moved down by a day, for example 20 h to -4 h, so the zone stays
        // within ±12 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > DAY / 2 ? offset - DAY : offset), "Test"));
        // Robolectric's clock is set to the same instant as the real one.
        SystemClock.setCurrentTimeMillis(now);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void lockScreenListsNotificationsByDayAndClearsThem() throws Exception {
        RecyclerView list = showList();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now - 3 * DAY);
        String weekday = day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        // The app's own post ("Own") is expected not to appear; the other four are grouped under
        // Earlier Today, Yesterday and the weekday three days back, and older rows show a clock
        // time instead of a relative one.
        assertEquals(Arrays.asList("Chat|now", "Earlier Today", "Mail|2 hours ago", "Yesterday", "News|12:00",
                weekday, "Old|12:00"), rows(list));

        // Position 2 is the Mail row; its delete action asks the listener to remove that one
        // notification.
        list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.lock_home_notification_deleteaction).performClick();
        assertEquals(Arrays.asList("null2com.mail"), deliver().getStringArrayListExtra(
                NotificationLisenerIOSService.NEED_DELETE_NOTIFICATION));
        // Position 3 is the Yesterday header; its icon asks to remove the News notification listed
        // under it.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.lockscreen_category_icon).performClick();
        assertEquals(Arrays.asList("null3com.news"), deliver().getStringArrayListExtra(
                NotificationLisenerIOSService.NEED_DELETE_NOTIFICATION));
        List<String> left = new ArrayList<>();
        for (StatusBarNotification sbn : listener.getActiveNotifications()) left.add(sbn.getPackageName());
        // Only the chat, the old post and the app's own notification remain active.
        assertEquals(Arrays.asList("com.chat", "com.old", app.getPackageName()), left);
    }

    @Test
    public void tappingARowUnlocksAndOpensIt() throws Exception {
        RecyclerView list = showList();
        list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.lockscreen_notification_forcegroundview).performClick();
        // Opening a row first hides the lock's root decor.
        assertEquals(View.INVISIBLE, LockScreenService.mMemoRootDecor.getVisibility());
        assertEquals("null1com.chat",
                deliver().getStringExtra(NotificationLisenerIOSService.NEED_OPEN_NOTIFICATION));
        // The row's content intent, action "open1", is started.
        assertEquals("open1", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void aRowSnapsOpenToShowItsActionsAndShut() throws Exception {
        LockHomeHorizontalScrollView row = (LockHomeHorizontalScrollView) showList().findViewHolderForAdapterPosition(0).itemView;
        // The fully open scroll is the action view's width plus the item margin.
        int open = app.getResources().getDimensionPixelSize(R.dimen.lock_home_notification_actionview_width)
                + app.getResources().getDimensionPixelSize(R.dimen.lock_home_margin_recycleitems);
        drag(row, open / 2f, 4000); // slow: the end of the drag snaps, past a third it opens
        frames(500);
        assertEquals(open, row.getScrollX());
        // Dragging back by half the open width leaves the row below two thirds open.
        drag(row, -open / 2f, 4000); // back below two thirds it shuts
        frames(500);
        assertEquals(0, row.getScrollX());
    }

    @Test
    public void aRowSwipedLeftPastHalfItsActionsStaysOpen() throws Exception {
        RecyclerView list = showList();
        // Attaches the swipe helper to the list.
        new LockHomeSwipeHelper(app, list);
        int open = app.getResources().getDimensionPixelSize(R.dimen.lock_home_notification_actionview_width);
        // Drags by the full action width, past the half that keeps it open.
        drag(list, open, 4000); // slow: no fling
        frames(500);
        // the host draws no frames: one draw lets the helper place the row
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        View foreground = list.getChildAt(0).findViewById(R.id.lockscreen_notification_forcegroundview);
        // A negative translation means the foreground slid left to reveal the actions.
        assertTrue(foreground.getTranslationX() < 0);
    }

    /**
     * Positive dx drags left: down at the middle at y 10, four moves each a quarter further and a
     * quarter of the time later, then up at x - dx. Only the view's own coordinates are set.
     */
    private static void drag(View row, float dx, long millis) {
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 4; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * i / 4, MotionEvent.ACTION_MOVE, x - dx * i / 4, 10, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x - dx, 10, 0));
    }

    /** Notifications posted at the very start of today and of yesterday. */
    @Test
    public void postsAtMidnightBelongToTheDayTheyStart() throws Exception {
        // The start of today: now is 12:00:01, so 12 h and 1 s back.
        long midnight = now - 12 * HOUR - 1000;
        LockHomeScreenView home = lock().xosView.homeView;
        home.createAndViewNotificationList(new ArrayList<>(Arrays.asList(
                new LockHomeDeviceNotificationItem("a", "com.a", "A", "", midnight),
                new LockHomeDeviceNotificationItem("b", "com.b", "B", "", midnight - DAY))));
        await(home.mRecycleView);
        // A post at the start of today is still "Earlier Today" with a relative time, and one at
        // the start of yesterday falls under Yesterday with the clock time 00:00.
        assertEquals(Arrays.asList("Earlier Today", "A|12 hours ago", "Yesterday", "B|00:00"),
                rows(home.mRecycleView));
    }

    @Test
    public void aPostWithATitleButNoPlainTextIsListed() throws Exception {
        RecyclerView list = lock().xosView.homeView.mRecycleView;
        listener = Robolectric.buildService(NotificationLisenerIOSService.class).create().get();
        // An inbox-style post with a title but no content text.
        Notification n = new Notification.Builder(app, "c").setContentTitle("Inbox")
                .setStyle(new Notification.InboxStyle().addLine("line")).build();
        listener.onNotificationPosted(new StatusBarNotification("com.inbox", "com.inbox", 6, null, 1000, 0, n,
                Process.myUserHandle(), null, now));
        // Such a post is still listed, by its title.
        assertEquals(Arrays.asList("Inbox|now"), rows(await(list)));
    }

    private RecyclerView showList() throws InterruptedException {
        listener = Robolectric.buildService(NotificationLisenerIOSService.class).create().get();
        post(1, "com.chat", "Chat", now);
        post(2, "com.mail", "Mail", now - 2 * HOUR);
        post(3, "com.news", "News", now - DAY);
        post(4, "com.old", "Old", now - 3 * DAY);
        // A post from the app itself, which the list is expected to leave out.
        post(5, app.getPackageName(), "Own", now);
        // Connects only after all posts are added, so the listener sees all five.
        listener.onListenerConnected();
        RecyclerView list = lock().xosView.homeView.mRecycleView;
        // the lock screen asks the listener for the list when shown
        assertEquals(true, deliver().getBooleanExtra(NotificationLisenerIOSService.NEED_GET_LIST, false));
        // Waits for the list that the lock builds after this request.
        return await(list);
    }

    /** Waits for the list, built on a worker thread, to reach the adapter, then lays it out. */
    private static RecyclerView await(RecyclerView list) throws InterruptedException {
        // Polls up to 100 times, 10 ms of clock plus 50 ms of real sleep each time, since the
        // worker thread runs on real time; if the list stays empty, the loop ends and the
        // assertions that follow fail.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            frames(10);
            Thread.sleep(50);
        }
        // One more frame, so the rows are laid out and can be found by position.
        frames(20);
        return list;
    }

    private void post(int id, String pkg, String title, long time) {
        // Request code and action both come from the id, so each row's content intent is its own:
        // id 1 gives "open1".
        Notification n = new Notification.Builder(app, "c").setContentTitle(title).setContentText("text")
                .setContentIntent(PendingIntent.getActivity(app, id, new Intent("open" + id), PendingIntent.FLAG_IMMUTABLE))
                .build();
        shadowOf(listener).addActiveNotification(new StatusBarNotification(pkg, pkg, id, null, 1000, 0, n,
                Process.myUserHandle(), null, time));
    }

    /** Hands the latest start of the listener service to it, as the system would. */
    private Intent deliver() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Skips any other services started in the meantime and stops at the listener's next start.
        while (!NotificationLisenerIOSService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        // Runs the request in the listener as the system would, which performs the delete or open
        // and lets the test read the intent's extras.
        listener.onStartCommand(intent, 0, 1);
        return intent;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Header rows have a category text; others give title and elapsed time.
            TextView header = row.findViewById(R.id.lockscreen_category_text);
            rows.add(header != null ? header.getText().toString()
                    : ((TextView) row.findViewById(R.id.lockscreen_itemtitle)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.lockscreen_itemtimeeslap)).getText());
        }
        return rows;
    }
}
