/*
 * Keeps a drawn pattern in a private "security" preferences file, written only while the auto-save
 * flag there is on, and reads it back as a char array or null.
 */
package com.solladex.applock.pattern.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
    /**
     * Keeps the pattern that LockPatternActivity creates while auto-save is on.
     */
    public static class Security {
        private static final String AUTO_SAVE_PATTERN = "auto_save_pattern";
        private static final String PATTERN = "pattern";

        private static SharedPreferences preferences(Context context) {
            return context.getSharedPreferences("security", Context.MODE_PRIVATE);
        }

        public static void setAutoSavePattern(Context context, boolean autoSave) {
            preferences(context).edit().putBoolean(AUTO_SAVE_PATTERN, autoSave).commit();
        }

        public static void savePattern(Context context, char[] pattern) {
            // With auto-save off the call does nothing, so getPattern keeps returning any earlier
            // pattern or null.
            if (preferences(context).getBoolean(AUTO_SAVE_PATTERN, false)) {
                preferences(context).edit().putString(PATTERN, new String(pattern)).commit();
            }
        }

        /** The kept pattern, or null. */
        public static char[] getPattern(Context context) {
            String pattern = preferences(context).getString(PATTERN, null);
            return pattern == null ? null : pattern.toCharArray();
        }
    }
}
