/*
 * Opens the preference screen to check that every setting is present, that changed values reach
 * the static Constants, and that Up leads to the app list. A second test changes the pattern from
 * settings and checks which pattern the next start accepts.
 */
package com.solladex.applock.pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.app.NavUtils;

import com.solladex.applock.pattern.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The android.preference classes used here are deprecated.
 */
@SuppressWarnings("deprecation")
public class SettingsTest extends AppTestBase {
    @Test
    public void showsEverySettingAndChangesReachConstants() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        assertNotNull(activity.getSupportActionBar());
        for (String key : new String[] {"create_pattern", "prevent_uninstall_checkbox_pattern", "vibrate_checkbox_pattern",
                "sound_checkbox_pattern", "alarm_checkbox_pattern"}) {
            assertNotNull(key, activity.findPreference(key));
        }
        assertEquals("3", activity.findPreference("alarm_count_index_pattern").getSummary());
        ListPreference timeout = (ListPreference) activity.findPreference("lock_timeout_index");
        assertEquals("Immediately", timeout.getSummary());
        // setValue alone does not call the change listener, so the listener is called by hand to
        // update the summary, as a user's choice would.
        timeout.getOnPreferenceChangeListener().onPreferenceChange(timeout, "2");
        timeout.setValue("2");
        assertEquals("1 minute", timeout.getSummary());
        ((CheckBoxPreference) activity.findPreference("vibrate_checkbox_pattern")).setChecked(false);
        // Constants are read after pause, by which point the activity has copied the preferences
        // into them. Index "2" gives 60000 ms, matching the "1 minute" summary.
        controller.pause();
        assertEquals(60000, Constants.lockTimeout);
        assertFalse(Constants.vibrate);
        // Robolectric records no navigateUpTo: Up's target is the manifest's parent.
        assertTrue(activity.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home)));
        assertEquals(AppListActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    @Test
    public void changedPatternIsTheOneComparedNext() throws Exception {
        // First start: MainActivity keeps "012" in its static copy.
        nextScreen(enter(null, "012", "012").get());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference change = activity.findPreference("create_pattern");
        // Clicking the create-pattern entry opens a pattern screen from settings. Drawing "678"
        // twice sets and confirms it.
        change.getOnPreferenceClickListener().onPreferenceClick(change);
        LockPatternActivity screen = patternScreen(activity);
        draw(screen, "678");
        draw(screen, "678");
        shadowOf(context).clearNextStartedActivities();
        // The old pattern "012" no longer passes: the compare screen is started again, while "678"
        // reaches the app list.
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, shadowOf(enter(null, "012").get()).getNextStartedActivity().getAction());
        assertEquals(".AppListActivity", nextScreen(enter(null, "678").get()));
    }
}
