/*
 * Builds MainActivity from the app's own launcher intent, follows the first activity it starts
 * into a LockPatternActivity, and prints that screen's class and message text.
 */
package com.solladex.applock.pattern;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on Robolectric as Android does, from its launcher intent, and prints the screen
 * that it reaches: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The intent MainActivity started on launch, used to build the pattern screen as Android
        // would.
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(LockPatternActivity.class, next).setup().get();
        // The message shows whether the screen asks for a new pattern or the saved one.
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + ": "
                + ((TextView) screen.findViewById(R.id.pattern_message)).getText());
    }
}
