/*
 * Static settings and lock state read by the lock service, the pattern screen and the app list.
 * initialize reloads the settings from the default SharedPreferences, turning stored list indexes
 * into a timeout and an alarm count through the two tables, and keeps an editor that commitChanges
 * uses to write lockedPackages back. Until initialize runs, the fields hold Java defaults and an
 * empty set.
 */
package com.solladex.applock.pattern.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solladex.applock.pattern.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's state and settings, loaded by initialize from the default SharedPreferences that
 * SettingsActivity writes.
 */
public class Constants {
    /** In milliseconds, by lock_timeout_index. */
    private static final long[] LOCK_TIMEOUTS = {0, 30000, 60000, 300000};
    /** Wrong tries in a row, by alarm_count_index_pattern. */
    private static final int[] ALARM_COUNTS = {3, 5, 10};

    public static SharedPreferences.Editor editor;
    public static boolean isPatternSet;
    public static boolean isAlarmOn;
    public static Set<String> lockedPackages = new HashSet<>();
    public static long lockTimeout;
    public static boolean preventUninstall;
    public static boolean vibrate;
    public static boolean sound;
    public static boolean alarm;
    public static int alarmCount;

    public static void initialize(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Kept for commitChanges, which cannot run with a null editor before initialize.
        editor = preferences.edit();
        isPatternSet = preferences.getBoolean("create_pattern", false);
        // Copied, since the set that getStringSet returns must not be changed, and lockedPackages
        // is changed in place by the list.
        lockedPackages = new HashSet<>(preferences.getStringSet("locked_packages", Collections.<String>emptySet()));
        // The stored value is an index string: "2" picks 60000 ms; a missing key gives "0", so 0
        // ms.
        lockTimeout = LOCK_TIMEOUTS[Integer.parseInt(preferences.getString("lock_timeout_index", "0"))];
        preventUninstall = preferences.getBoolean("prevent_uninstall_checkbox_pattern", false);
        vibrate = preferences.getBoolean("vibrate_checkbox_pattern", true);
        sound = preferences.getBoolean("sound_checkbox_pattern", false);
        alarm = preferences.getBoolean("alarm_checkbox_pattern", false);
        // "1" picks 5 tries; a missing key picks 3.
        alarmCount = ALARM_COUNTS[Integer.parseInt(preferences.getString("alarm_count_index_pattern", "0"))];
    }

    /** Writes the locked packages. */
    public static void commitChanges() {
        editor.putStringSet("locked_packages", lockedPackages);
        editor.commit();
    }

    public static String getPubName(Context context) {
        return context.getString(R.string.pub_name);
    }
}
