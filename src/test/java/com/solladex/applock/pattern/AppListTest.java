/*
 * Robolectric tests of the app list and its helpers. One registers two fake launchable apps, loads
 * them with LoadAppsTask and checks that the adapter sorts them by name and that tapping a row
 * toggles its lock; one clicks each menu item and checks the intent it started; one drives
 * AppRater through its launch and day thresholds and its dialog buttons.
 */
package com.solladex.applock.pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.solladex.applock.pattern.util.AppRater;
import com.solladex.applock.pattern.util.LoadAppsTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class AppListTest extends AppTestBase {
    private static void tap(AppListActivity activity, int position) {
        shadowOf((ListView) activity.findViewById(R.id.list_view)).performItemClick(position);
    }

    @Test
    public void listsInstalledAppsByNameAndTapsLockAndUnlock() throws Exception {
        installApp("com.example.zeta", "Zeta");
        installApp("com.example.alpha", "Alpha");
        // Loading runs in the background; waitForApps blocks until its flag is set and the main
        // looper has run.
        new LoadAppsTask(context).execute(true);
        waitForApps();
        ActivityController<AppListActivity> controller = Robolectric.buildActivity(AppListActivity.class).setup();
        int alpha = controller.get().getCustomListViewAdapter().getPosition("Alpha");
        // Alpha sorts before Zeta although Zeta was registered first, which shows the name sort.
        assertTrue(alpha >= 0 && alpha < controller.get().getCustomListViewAdapter().getPosition("Zeta"));
        tap(controller.get(), alpha);
        controller.pause().resume();
        assertTrue(controller.get().getCustomListViewAdapter().getItem(alpha).isLocked());
        // A second tap on the same row unlocks it again.
        tap(controller.get(), alpha);
        assertFalse(controller.get().getCustomListViewAdapter().getItem(alpha).isLocked());
    }

    private static Intent click(AppListActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuItemsStartTheirIntents() throws Exception {
        new LoadAppsTask(context).execute(true);
        waitForApps();
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        assertEquals(".SettingsActivity", click(activity, R.id.action_settings).getComponent().getShortClassName());
        assertEquals("market://search?q=pub:Solladex", click(activity, R.id.action_more_games).getDataString());
        assertEquals("market://details?id=com.solladex.applock.paid", click(activity, R.id.action_pro).getDataString());
        Intent share = click(activity, R.id.action_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("App Lock: market://details?id=com.solladex.applock.pattern", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs the click's queued work before the next call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateDialogAfterLaunchesAndDaysUntilNoThanks() {
        AppRater rater = AppRater.getAppRater();
        // Launches one to six stay under the seven-launch threshold.
        for (int launch = 1; launch < 7; launch++) {
            assertFalse(rater.app_launched(context));
        }
        // Launch seven reaches the count but only two days have passed, so still no dialog; a day
        // later launch eight shows it.
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        assertFalse(rater.app_launched(context));
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        assertTrue(rater.app_launched(context));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.solladex.applock.pattern", shadowOf(context).getNextStartedActivity().getDataString());
        // Rating does not stop the prompt, so the next launch shows it again; only the never
        // button does.
        assertTrue(rater.app_launched(context));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(rater.app_launched(context));
    }
}
