/*
 * Static helpers over one preferences file in private mode, opened by name on every call. Writes
 * use apply, so they show up in memory at once and reach disk later in the background.
 */
package com.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String and long values in one private preferences file.
 */
public class SharedPreference {
    private static final String PREFS_NAME = "com.utility.SharedPreference";

    /**
     * Android keeps one instance per file name, so opening the file on each call does not reread
     * it.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Android's getLong throws ClassCastException when the key holds a value of another type.
     */
    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
