package com.solladex.applock.pattern;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solladex.applock.pattern.util.Constants;

/**
 * Settings screen, built as one flat preference list. Constants is reloaded on leaving so the rest
 * of the app sees the changes.
 */
public class SettingsActivity extends AppCompatPreferenceActivity {

    // Assign this to true to always show a simple list of preferences
    // even if multiple panes are available.
    private static final boolean ALWAYS_SIMPLE_PREFS = true;

    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
	private static boolean isXLargeTablet(Context context) {
		// The mask keeps only the screen size bits of screenLayout before the compare.
		return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)>= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	/**
	 * With ALWAYS_SIMPLE_PREFS true this always returns true. The single-pane list is therefore
	 * always built, and onIsMultiPane always returns false.
	 */
	private static boolean isSimplePreferences(Context context) {
		return ALWAYS_SIMPLE_PREFS
		|| Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
			|| !isXLargeTablet(context);
	}

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener
            = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 when the value is not one of the entry values; the
                // summary is then cleared to null.
                int index = listPreference.findIndexOfValue(stringValue);

				// Set the summary to reflect the new value.
				preference.setSummary(
						index >= 0
								? listPreference.getEntries()[index]
								: null);

			} else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            // Returning true lets the new value be stored.
            return true;
        }
    };
    
	/**
	 * Starts pattern creation with create_pattern set and isservice false. Returning false leaves
	 * the click to the preference's default handling.
	 */
	Preference.OnPreferenceClickListener createPatternListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick (Preference preference) {
            Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, SettingsActivity.this, LockPatternActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra ("com.solladex.applock.pattern.isservice", false);
            intent.putExtra("create_pattern", true);
            startActivity(intent);
            return false;
		}
	};
	
    /**
     * Shows the current value as the summary at once, not only after the first change. The value
     * is read as a String, so a ListPreference with nothing stored finds no entry and gets no
     * summary.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		// Only the bars are set up here. The content view and preferences are added in
		// onPostCreate.
		super.onCreate(savedInstanceState);

        setupStatusBar();
        setupActionBar();
    }
    
    @Override
    public boolean onMenuItemSelected (int featureId, MenuItem item) {
    	boolean result = true;
		// For the home button, NavUtils goes up only when super did not handle it. This needs a
		// parent activity declared in the manifest.
		if(item.getItemId() == android.R.id.home) {
			if (!super.onMenuItemSelected(featureId, item)) {
				NavUtils.navigateUpFromSameTask(this);
			}
		} else {
			result = super.onMenuItemSelected(featureId, item);
		}

		return result;
    }

    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Colored status bar
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // The title is wrapped in a span so it is drawn white over its whole length.
            Spannable text = new SpannableString(actionBar.getTitle());
            text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(text);
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.primary)));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The layout must be set before preferences are added and before the ad view is looked up
        // in it.
        setContentView(R.layout.activity_settings);
        setupSimplePreferencesScreen();

        AdView bannerAdView = findViewById(R.id.adMobView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("D9865BCC51E554456E1471C8FB84640C")
                .addTestDevice("60F7C7D05C7864FA86A40E80A1DBDECB")
                .build();

        bannerAdView.loadAd(adRequest);
    }
    
	/**
	 * Shows the simplified settings UI if the device configuration
	 * dictates that a simplified, single-pane UI should be shown.
	 */
	@SuppressWarnings("deprecation")
	private void setupSimplePreferencesScreen() {
		// Not reached while isSimplePreferences always returns true.
		if (!isSimplePreferences(this)) {
			return;
		}

		// In the simplified UI, fragments are not used at all and we instead use
		// the older PreferenceActivity APIs.

		// Add 'general' preferences.
		addPreferencesFromResource(R.xml.pref_create_pattern);
        // The key must match the preference in pref_create_pattern, or findPreference returns
        // null.
        findPreference("create_pattern").setOnPreferenceClickListener(createPatternListener);        

        // Preference to lock timeout.
        addPreferencesFromResource(R.xml.pref_lock_timeout);
        // Bound after its XML is added, since findPreference only finds preferences already on the
        // screen.
        bindPreferenceSummaryToValue(findPreference("lock_timeout_index"));

        // Preference to prevent uninstall.
        addPreferencesFromResource(R.xml.pref_prevent_uninstall);

        // Preference to setup vibrate.
        addPreferencesFromResource(R.xml.pref_vibrate);

		// Preference to setup sound.
		addPreferencesFromResource(R.xml.pref_sound);

		addPreferencesFromResource(R.xml.pref_alarm);
		addPreferencesFromResource(R.xml.pref_alarm_count);
		bindPreferenceSummaryToValue(findPreference("alarm_count_index_pattern"));
	}

	@Override
	public boolean onIsMultiPane() {
        return isXLargeTablet(this) && !isSimplePreferences(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Reloads Constants so changes made here take effect. onPause also runs after back and
		// reloads it again.
		Constants.initialize(this);
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
        Constants.initialize(this);
	}

	/**
	 * This fragment shows vibrate preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class VibratePreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_vibrate);
            bindPreferenceSummaryToValue(findPreference("vibrate_checkbox_pattern"));
		}
	}

    /**
     * This fragment shows sound preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SoundPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_sound);
            bindPreferenceSummaryToValue(findPreference("sound_checkbox_pattern"));
        }
    }

    /**
     * This fragment shows lock timeout preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class LockTimeoutPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_lock_timeout);
            bindPreferenceSummaryToValue(findPreference("lock_timeout_index"));
        }
    }

    /**
     * This fragment shows the create pattern preference only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class ChangePasscodePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_create_pattern);
            bindPreferenceSummaryToValue(findPreference("create_pattern"));
        }
    }

    /**
     * This fragment shows prevent uninstall preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class PreventUninstallPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_prevent_uninstall);
            bindPreferenceSummaryToValue(findPreference("prevent_uninstall_checkbox_pattern"));
        }
    }
}
