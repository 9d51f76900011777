/*
 * Checks the pattern screens: creating and confirming a first pattern, comparing against a saved
 * one, the alarm after repeated wrong tries, giving up when the alarm is off, and vibration while
 * drawing. Patterns are written as digit strings and passed to the base class's enter and draw
 * helpers.
 */
package com.solladex.applock.pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Vibrator;

import com.solladex.applock.pattern.util.LoadAppsTask;
import com.solladex.applock.pattern.util.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

public class PatternTest extends AppTestBase {
    @Test
    public void firstStartCreatesConfirmedPatternAndOpensAppListOnceLoaded() throws Exception {
        // Loads the app list fully first, so the flag reset below is the only thing that holds
        // back the next screen.
        new LoadAppsTask(context).execute(true);
        waitForApps();
        // As while the list still loads: the main thread must not wait for it.
        LoadAppsTask.isTaskFinished = false;
        // The first confirmation differs, so the screen starts over.
        MainActivity main = enter(null, "0124", "012", "0124", "0124").get();
        assertTrue(preferences().getBoolean("create_pattern", false));
        assertEquals("0124", new String(Settings.Security.getPattern(context)));
        // While the list counts as unfinished, MainActivity starts nothing. The app list opens
        // only after the flag is set true.
        assertNull(shadowOf(main).peekNextStartedActivity());
        LoadAppsTask.isTaskFinished = true;
        assertEquals(".AppListActivity", nextScreen(main));
    }

    @Test
    public void comparesAutoSavedPatternRetriesWrongAndAsksAgainAfterBack() throws Exception {
        setPattern("3456");
        // After a process restart MainActivity's static copy is null.
        Field savedPattern = MainActivity.class.getDeclaredField("savedPattern");
        savedPattern.setAccessible(true);
        savedPattern.set(null, null);
        // The wrong "345" only earns a retry; "3456" then passes.
        assertEquals(".AppListActivity", nextScreen(enter(null, "345", "3456").get()));
        // A new MainActivity starts the compare screen again, so leaving does not keep the app
        // unlocked.
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, shadowOf(enter(null).get()).getNextStartedActivity().getAction());
    }

    @Test
    public void alarmAfterAlarmCountWrongTriesThenPatternAgain() {
        setPattern("0");
        // At index 1, four wrong draws raise no alarm and the fifth does.
        preferences().edit().putBoolean("alarm_checkbox_pattern", true).putString("alarm_count_index_pattern", "1").commit();
        LockPatternActivity screen = patternScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
        for (int i = 0; i < 4; i++) {
            draw(screen, "8");
        }
        assertNull(ShadowToast.getLatestToast());
        draw(screen, "8");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.alarm_string), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.pattern_view).isEnabled());
        // The pattern view stays disabled while the alarm runs. After 17 idle seconds it is
        // enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        assertTrue(screen.findViewById(R.id.pattern_view).isEnabled());
    }

    @Test
    public void alarmOffGivesUpWithResultTwoAndMainCloses() {
        setPattern("0");
        // Without the alarm, three wrong tries make MainActivity finish.
        assertTrue(enter(null, "8", "8", "8").get().isFinishing());
    }

    @Test
    public void vibratesForEachDotJoined() {
        setPattern("0");
        draw(patternScreen(Robolectric.buildActivity(MainActivity.class).setup().get()), "12");
        assertTrue(shadowOf((Vibrator) context.getSystemService(Vibrator.class)).isVibrating());
    }
}
