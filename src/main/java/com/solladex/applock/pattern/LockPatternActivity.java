/*
 * Runs the pattern screen for both intent actions, fed by LockPatternView's callbacks: onDotJoined
 * gives vibration or click feedback from the Constants flags, and onPatternDetected handles each
 * finished drawing. Creating keeps a first drawing, then saves and returns the second if it
 * matches, or starts over if not. Comparing checks against the saved pattern or the intent's
 * extra; a match calls LockService.onUnlocked so the asked-for app stays open, while wrong tries
 * count up to Constants.alarmCount, where the alarm sounds and the count restarts or, with the
 * alarm off, the screen closes with result 2.
 */
package com.solladex.applock.pattern;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Window;
import android.widget.TextView;

import com.solladex.applock.pattern.receiver.LockService;
import com.solladex.applock.pattern.util.Constants;
import com.solladex.applock.pattern.util.Settings;

import java.util.Arrays;

/**
 * The pattern screen. ACTION_CREATE_PATTERN asks for a new pattern twice and returns it in
 * EXTRA_PATTERN; ACTION_COMPARE_PATTERN compares against the auto-saved pattern, or EXTRA_PATTERN
 * when none is saved. Back returns RESULT_CANCELED.
 */
public class LockPatternActivity extends Activity implements LockPatternView.OnPatternListener {
    public static final String ACTION_CREATE_PATTERN = "com.solladex.applock.pattern.CREATE_PATTERN";
    public static final String ACTION_COMPARE_PATTERN = "com.solladex.applock.pattern.COMPARE_PATTERN";
    public static final String EXTRA_PATTERN = "com.solladex.applock.pattern.PATTERN";

    private TextView message;
    /** While creating, the first drawing that waits to be confirmed. */
    private char[] firstPattern;
    /**
     * Wrong compare tries since the screen opened or since the last alarm.
     */
    private int wrongTries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lock_pattern);
        message = findViewById(R.id.pattern_message);
        message.setText(isCreating() ? R.string.draw_new_pattern : R.string.draw_pattern);
        ((LockPatternView) findViewById(R.id.pattern_view)).setOnPatternListener(this);
    }

    private boolean isCreating() {
        return ACTION_CREATE_PATTERN.equals(getIntent().getAction());
    }

    @Override
    public void onDotJoined() {
        if (Constants.vibrate) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(30);
        }
        if (Constants.sound) {
            // A negative volume plays the click at the default volume.
            ((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK, -1);
        }
    }

    @Override
    public void onPatternDetected(char[] pattern) {
        if (isCreating()) {
            if (firstPattern == null) {
                firstPattern = pattern;
                message.setText(R.string.confirm_pattern);
            } else if (Arrays.equals(firstPattern, pattern)) {
                // Saved only while auto-save is on, but the pattern is returned in EXTRA_PATTERN
                // either way.
                Settings.Security.savePattern(this, pattern);
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern));
                finish();
            } else {
                // Dropping the first drawing makes the next drawing a new first one, not a
                // confirmation.
                firstPattern = null;
                message.setText(R.string.patterns_differ);
            }
            return;
        }
        char[] expected = Settings.Security.getPattern(this);
        // With no saved pattern and no extra, expected stays null and no drawing matches.
        if (expected == null) {
            expected = getIntent().getCharArrayExtra(EXTRA_PATTERN);
        }
        if (Arrays.equals(expected, pattern)) {
            LockService.onUnlocked();
            setResult(RESULT_OK);
            finish();
        } else if (++wrongTries < Constants.alarmCount) {
            message.setText(R.string.wrong_pattern);
        } else if (Constants.alarm) {
            // Restarting the count means another full alarmCount of wrong tries before the next
            // alarm.
            wrongTries = 0;
            message.setText(R.string.wrong_pattern);
            new SoundAlarm(this, findViewById(R.id.lock_root)).setAlarm();
        } else {
            // Too many wrong tries with the alarm off: MainActivity closes on result code 2.
            setResult(2);
            finish();
        }
    }
}
