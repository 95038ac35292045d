package com.utility;

import android.util.Log;

/**
 * Logcat wrappers for the app's debug messages. Errors are always logged; debug messages only
 * while DEBUG is on.
 */
public class DebugLog {
    private static final String TAG = "[wtapp]";
    public static boolean DEBUG = false;

    public static void loge(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void loge(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void logd(String message) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
