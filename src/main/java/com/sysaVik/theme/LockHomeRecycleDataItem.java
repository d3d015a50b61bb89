/*
 * Plain data for one list row, either a notification built from an id and display strings or a
 * category header built from a flag and a label; the adapter reads the package-private fields
 * directly.
 */
package com.sysaVik.theme;

import android.graphics.drawable.Drawable;

public class LockHomeRecycleDataItem {
    Drawable packageIcon;
    String packageName;
    String timeEslapte;
    String title;
    String content;
    String id = "";
    boolean isCategory = false;
    String category;

    public LockHomeRecycleDataItem(String id, Drawable icon, String pn, String te, String t, String c) {
        packageIcon = icon;
        packageName = pn;
        timeEslapte = te;
        title = t;
        content = c;
        this.id = id;
    }

    public LockHomeRecycleDataItem(boolean isCategory, String category) {
        this.isCategory = isCategory;
        this.category = category;
    }
}
