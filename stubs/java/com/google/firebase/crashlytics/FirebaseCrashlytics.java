/*
 * Stand-in for Firebase Crashlytics, which can't be had here: exceptions are only written to
 * logcat, nothing is sent. Only the members the app calls.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in: recordException writes the exception to logcat.
 */
public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "recorded: " + throwable, throwable);
    }
}
