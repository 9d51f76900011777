package com.solladex.applock.pattern.receiver;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.solladex.applock.pattern.MainActivity;
import com.solladex.applock.pattern.util.Constants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks every second which app is in front, and asks for the pattern (MainActivity) when a locked
 * app comes there. Unlocked, it stays open, and asks again when it next comes to the front once
 * the lock timeout has passed since it was unlocked.
 */
public class LockService extends Service {
    private static final long CHECK_INTERVAL = 1000;
    /** Locked too while prevent uninstall is on. */
    private static final List<String> UNINSTALL_PACKAGES = Arrays.asList(
            "com.android.packageinstaller", "com.google.android.packageinstaller", "com.android.settings");

    private static final Map<String, Long> unlockTimes = new HashMap<>();
    /** The app in front at the last check; null while the pattern is asked for. */
    private static String foregroundPackage;
    /** The app that the pattern was last asked for. */
    private static String askedPackage;

    private final Handler handler = new Handler();
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    /** The right pattern was drawn: the app that it was asked for stays open. */
    public static void onUnlocked() {
        if (askedPackage != null) {
            unlockTimes.put(askedPackage, System.currentTimeMillis());
            foregroundPackage = askedPackage;
            askedPackage = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Constants.initialize(this);
        handler.removeCallbacks(checkRunnable);
        handler.post(checkRunnable);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkRunnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkForegroundApp() {
        String packageName = getForegroundPackage();
        // Our own screens, the pattern screen among them, leave the app in front as it was.
        if (packageName == null || packageName.equals(getPackageName()) || packageName.equals(foregroundPackage)) {
            return;
        }
        foregroundPackage = packageName;
        Long unlockTime = unlockTimes.get(packageName);
        boolean locked = Constants.lockedPackages.contains(packageName)
                || (Constants.preventUninstall && UNINSTALL_PACKAGES.contains(packageName));
        if (locked && (unlockTime == null || System.currentTimeMillis() - unlockTime >= Constants.lockTimeout)) {
            askedPackage = packageName;
            foregroundPackage = null;
            startActivity(new Intent(this, MainActivity.class)
                    .putExtra("com.solladex.applock.pattern.isservice", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
        }
    }

    /** The app that came to the front last, in the last minute; else null. */
    private String getForegroundPackage() {
        long now = System.currentTimeMillis();
        UsageEvents events = ((UsageStatsManager) getSystemService(USAGE_STATS_SERVICE)).queryEvents(now - 60000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String packageName = null;
        while (events.getNextEvent(event)) {
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.getPackageName();
            }
        }
        return packageName;
    }
}
