package com.solladex.applock.pattern.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the lock service, on the app's schedule broadcast and, through mReceiver, on screen on.
 */
public class StartServiceReceiver extends BroadcastReceiver {
    public static final StartServiceReceiver mReceiver = new StartServiceReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, LockService.class));
    }
}
