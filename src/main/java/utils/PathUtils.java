package utils;

import android.content.SharedPreferences;

/**
 * Key helpers for per-deck preferences.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * Reads the legacy boolean flag stored under prefix + uid, for example
     * "settings_deck_language_question_german_5".
     */
    public static boolean containsLegacyKey(String prefix, int uid, SharedPreferences prefs, boolean defaultValue) {
        return prefs.getBoolean(prefix + uid, defaultValue);
    }
}
