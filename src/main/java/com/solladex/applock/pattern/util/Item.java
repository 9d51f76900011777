/*
 * One launchable app as listed: its label, package and icon, with the lock state read live from
 * Constants.lockedPackages.
 */
package com.solladex.applock.pattern.util;

import android.graphics.drawable.Drawable;

/**
 * One installed app in the list.
 */
public class Item {
    public final String name;
    public final String packageName;
    public final Drawable icon;

    public Item(String name, String packageName, Drawable icon) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }

    public boolean isLocked() {
        return Constants.lockedPackages.contains(packageName);
    }
}
