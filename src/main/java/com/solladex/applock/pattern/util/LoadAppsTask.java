package com.solladex.applock.pattern.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the launchable installed apps, sorted by name. isTaskFinished is set by the background
 * work itself, as soon as the list is stored.
 */
public class LoadAppsTask extends AsyncTask<Boolean, Void, Void> {
    public static volatile boolean isTaskFinished;
    private static volatile ArrayList<Item> applicationsList;
    private final PackageManager packageManager;

    public LoadAppsTask(Context context) {
        packageManager = context.getPackageManager();
    }

    public static ArrayList<Item> getApplicationsList() {
        return applicationsList;
    }

    @Override
    protected void onPreExecute() {
        isTaskFinished = false;
    }

    /**
     * With reload true the list is built again even if there is one (an app was installed or
     * removed).
     */
    @Override
    protected Void doInBackground(Boolean... reload) {
        if (reload[0] || applicationsList == null || applicationsList.isEmpty()) {
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ArrayList<Item> items = new ArrayList<>();
            for (ResolveInfo info : packageManager.queryIntentActivities(launcherIntent, 0)) {
                items.add(new Item(info.activityInfo.applicationInfo.loadLabel(packageManager).toString(),
                        info.activityInfo.packageName, info.loadIcon(packageManager)));
            }
            Collections.sort(items, new Comparator<Item>() {
                public int compare(Item first, Item second) {
                    return first.name.compareToIgnoreCase(second.name);
                }
            });
            applicationsList = items;
        }
        isTaskFinished = true;
        return null;
    }
}
