/*
 * Thin static wrappers over the app's default SharedPreferences for string, boolean and long
 * values. Each call looks the preferences up again through the given context, so this class holds
 * no state of its own. The reader and the writer of a key must agree on its type.
 */
package de.velnerex.crm.core.persistence.controller;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Small values kept in the app's default shared preferences, such as "AppSettings" (JSON),
 * "UserInformation" or cache counters.
 */
public class PersistenceLogicController {

    /**
     * The default value is returned when the key is absent. A key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * apply() updates the in-memory preferences at once, so a following get sees the value. The
     * disk write runs in the background and reports no failure.
     */
    public static void persistString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void persistBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
    }

    public static void persistLong(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }
}
