package com.solladex.applock.pattern.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.solladex.applock.pattern.MainActivity;
import com.solladex.applock.pattern.util.LoadAppsTask;

/**
 * An app installed or removed reloads the app list; a new app also opens MainActivity, so that
 * after the pattern the list scrolls to it. Boot completed starts the lock service.
 */
public class InstallReceiver extends BroadcastReceiver {
    public static final InstallReceiver mReceiver = new InstallReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            context.startService(new Intent(context, LockService.class));
            return;
        }
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        new LoadAppsTask(context).execute(true);
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            PackageManager packageManager = context.getPackageManager();
            try {
                String name = packageManager.getApplicationInfo(intent.getData().getSchemeSpecificPart(), 0)
                        .loadLabel(packageManager).toString();
                context.startActivity(new Intent(context, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("extra_installed_app_name", name));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
