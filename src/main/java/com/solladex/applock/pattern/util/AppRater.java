/*
 * Counts launches in its own SharedPreferences and, once seven launches and three days since the
 * first have been reached, shows a dialog to rate the app on the store. Every call before the
 * opt-out raises the count, so past the thresholds the dialog comes on each launch until the never
 * button sets the flag that makes app_launched return false at once. The single instance holds no
 * state; all of it lives in the preferences.
 */
package com.solladex.applock.pattern.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.solladex.applock.pattern.R;

/**
 * Counts launches and days since the first one, and past both thresholds asks the user to rate
 * the app, until the user says no thanks.
 */
public class AppRater {
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final AppRater appRater = new AppRater();

    public static AppRater getAppRater() {
        return appRater;
    }

    /** Returns true when the rate dialog is shown. */
    public boolean app_launched(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (preferences.getBoolean("dontshowagain", false)) {
            return false;
        }
        long launchCount = preferences.getLong("launch_count", 0) + 1;
        // The stored first launch, or now on the very first call, which the commit below then
        // keeps.
        long firstLaunch = preferences.getLong("date_firstlaunch", System.currentTimeMillis());
        preferences.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).commit();
        // Launch seven two days after the first is still too early; launch eight a day later
        // prompts.
        if (launchCount < LAUNCHES_UNTIL_PROMPT || System.currentTimeMillis() < firstLaunch + DAYS_UNTIL_PROMPT * DAY) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.rate_later, null)
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only this button stops the prompts; rate and later leave the counts past
                        // both thresholds, so the next launch prompts again.
                        preferences.edit().putBoolean("dontshowagain", true).commit();
                    }
                })
                .show();
        return true;
    }
}
