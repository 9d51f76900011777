/*
 * Drives the lock service under Robolectric by posting fake usage events and reading the activity
 * and service starts that the shadow context records. bringToFront stamps a foreground event with
 * the fake clock, lets the main looper run for a second, then pops the next recorded activity
 * start. The first test walks a locked app through asking, unlocking, staying open and asking
 * again once the timeout passes. The second follows the boot, package-added and package-removed
 * broadcasts. Queued starts are cleared before checks, since getNextStartedActivity returns the
 * oldest unread start.
 */
package com.solladex.applock.pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.solladex.applock.pattern.receiver.LockService;
import com.solladex.applock.pattern.util.Item;
import com.solladex.applock.pattern.util.LoadAppsTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

public class LockServiceTest extends AppTestBase {
    /** The app comes to the front and the service checks: what it opened, or null. */
    private Intent bringToFront(String packageName) {
        // The event uses the fake clock's time, so after the clock is advanced later, new events
        // carry the later time as well.
        shadowOf(context.getSystemService(UsageStatsManager.class))
                .addEvent(packageName, ShadowSystemClock.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Idling one second runs any check the service has posted on the main looper within that
        // span before the result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(context).getNextStartedActivity();
    }

    private String startedService() {
        shadowOf(Looper.getMainLooper()).idle();
        // If no service was started, getNextStartedService gives null and this fails with a
        // NullPointerException instead of an assertion.
        return shadowOf(context).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void lockedAppAndSettingsAskUntilUnlockedThenAgainAfterTimeout() {
        setPattern("4");
        // With prevent-uninstall on, the system Settings app is guarded too, which the first check
        // below expects.
        preferences().edit().putStringSet("locked_packages", Collections.singleton("com.example.bank"))
                .putString("lock_timeout_index", "1").putBoolean("prevent_uninstall_checkbox_pattern", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LockService.class.getName(), startedService());
        // Robolectric only records the start made by MainActivity, so the service is created and
        // its start command is run by hand.
        Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        // Drops launches made during MainActivity's setup, so only launches triggered by the
        // service are read below.
        shadowOf(context).clearNextStartedActivities();

        assertNotNull(bringToFront("com.android.settings"));
        assertNull(bringToFront("com.example.notes"));
        Intent ask = bringToFront("com.example.bank");
        assertTrue(ask.getBooleanExtra("com.solladex.applock.pattern.isservice", false));
        // The lock screen is launched from the service, hence the new-task flag and the extra
        // marking it as service-started.
        assertTrue((ask.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A cancelled or failed try unlocks nothing.
        assertNotNull(bringToFront("com.example.bank"));
        assertTrue(enter(ask, "4").get().isFinishing());
        shadowOf(context).clearNextStartedActivities();
        // Once unlocked, the app opens without asking, even after another app comes in between.
        assertNull(bringToFront("com.example.bank"));
        bringToFront("com.example.notes");
        assertNull(bringToFront("com.example.bank"));
        // Advancing 30 seconds exceeds the timeout chosen by index 1, so the next return to the
        // bank app asks again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        bringToFront("com.example.notes");
        assertNotNull(bringToFront("com.example.bank"));
    }

    @Test
    public void bootStartsServiceInstalledAppOpensListAtItRemovedLeavesIt() throws Exception {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(LockService.class.getName(), startedService());
        setPattern("5");
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(context).clearNextStartedActivities();
        // Entering "5" on the screen opened for the new package leads to the app list, which is
        // told the installed app's name.
        installApp("com.example.fresh", "Fresh");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh")));
        shadowOf(Looper.getMainLooper()).idle();
        Intent list = started(enter(shadowOf(context).getNextStartedActivity(), "5").get());
        assertEquals("Fresh", list.getStringExtra("extra_installed_app_name"));
        CustomListViewAdapter adapter = Robolectric.buildActivity(AppListActivity.class, list).setup().get().getCustomListViewAdapter();
        assertEquals("Fresh", adapter.getItem(adapter.getPosition("Fresh")).name);

        // The launcher entry is removed first, so the reload triggered by the broadcast no longer
        // finds the app.
        shadowOf(context.getPackageManager()).removeResolveInfosForIntent(LAUNCHER, "com.example.fresh");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.fresh")));
        shadowOf(Looper.getMainLooper()).idle();
        waitForApps();
        for (Item item : LoadAppsTask.getApplicationsList()) {
            assertFalse(item.name.equals("Fresh"));
        }
    }
}
