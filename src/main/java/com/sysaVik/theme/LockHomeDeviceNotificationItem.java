package com.sysaVik.theme;

import java.io.Serializable;

/**
 * One active notification as NotificationLisenerIOSService sends it to the lock screen list.
 */
public class LockHomeDeviceNotificationItem implements Serializable {
    String id;
    String packagename;
    String title;
    String content;
    long postTime;

    public LockHomeDeviceNotificationItem(String id, String packagename, String title, String content, Long postTime) {
        this.id = id;
        this.packagename = packagename;
        this.title = title;
        this.content = content;
        this.postTime = postTime;
    }
}
