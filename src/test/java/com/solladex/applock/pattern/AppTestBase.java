/*
 * Shared Robolectric setup for the app's tests: it seeds preferences as a first run would,
 * registers fake launchable apps with the shadow package manager, waits on LoadAppsTask, and
 * drives the pattern view with touch events. enter ties these together: it starts MainActivity,
 * builds the pattern screen from the intent it started, draws each given pattern, and hands the
 * screen's result back between pause and resume. started and nextScreen wait for and name the next
 * screen MainActivity opens.
 */
package com.solladex.applock.pattern;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.solladex.applock.pattern.util.LoadAppsTask;
import com.solladex.applock.pattern.util.Settings;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The same intent LoadAppsTask queries, so apps registered against it show up in the list.
     */
    static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    final Application context = RuntimeEnvironment.getApplication();

    SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** As the first start leaves it. */
    void setPattern(String pattern) {
        preferences().edit().putBoolean("create_pattern", true).commit();
        // Auto-save must be on before savePattern, which otherwise writes nothing.
        Settings.Security.setAutoSavePattern(context, true);
        Settings.Security.savePattern(context, pattern.toCharArray());
    }

    void installApp(String packageName, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.applicationInfo = packageInfo.applicationInfo;
        // Without this resolve entry the app is installed but not launchable, so LoadAppsTask
        // would leave it out.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(LAUNCHER, resolveInfo);
    }

    static void waitForApps() throws InterruptedException {
        // Polls the volatile flag that doInBackground sets once the list is stored.
        while (!LoadAppsTask.isTaskFinished) {
            Thread.sleep(10);
        }
        // Then runs the main looper's queued work, such as the task's completion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags over the dots ('0' to '8') of the pattern view with real MotionEvents. */
    static void draw(Activity activity, String pattern) {
        View view = activity.findViewById(R.id.pattern_view);
        // Sends length+1 events: for "048", DOWN on dot 0, MOVE on 4, MOVE on 8, then UP on 8
        // again through the min clamp.
        for (int i = 0; i <= pattern.length(); i++) {
            int dot = pattern.charAt(Math.min(i, pattern.length() - 1)) - '0';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < pattern.length() ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // The same cell-centre formula as LockPatternView's x and y, so each event lands well
            // within its dot's hit radius.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    (dot % 3 + 0.5f) * view.getWidth() / 3, (dot / 3 + 0.5f) * view.getHeight() / 3, 0));
        }
    }

    static LockPatternActivity patternScreen(Activity opener) {
        // peek leaves the intent queued, so a caller can still take it with
        // getNextStartedActivity.
        return Robolectric.buildActivity(LockPatternActivity.class, shadowOf(opener).peekNextStartedActivity()).setup().get();
    }

    /** Starts MainActivity, draws on the pattern screen it opens, and hands back its result as Android does. */
    static ActivityController<MainActivity> enter(Intent intent, String... patterns) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        LockPatternActivity screen = patternScreen(main.get());
        // Taking the intent here empties the queue and gives the request that the result is
        // matched to.
        Intent request = shadowOf(main.get()).getNextStartedActivity();
        for (String pattern : patterns) {
            draw(screen, pattern);
        }
        main.pause();
        shadowOf(main.get()).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return main.resume();
    }

    /** Gives MainActivity's thread up to 5 s to open the app list; null if no screen was started. */
    static Intent started(Activity activity) throws InterruptedException {
        // 500 rounds of a 10 ms sleep and a looper idle make the 5 s limit.
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    static String nextScreen(Activity activity) throws InterruptedException {
        // Throws a NullPointerException when nothing was started.
        return started(activity).getComponent().getShortClassName();
    }
}
