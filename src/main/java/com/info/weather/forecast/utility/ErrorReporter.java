/*
 * Static helpers that send request errors to Firebase Analytics as named events and throwables to
 * Crashlytics.
 */
package com.info.weather.forecast.utility;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class ErrorReporter {

    private static final int EVENT_LENGTH_MAX = 20;

    /**
     * The event name is name, cut to 20 characters, plus "_" plus the error's class name, or
     * "UNKNOW" when error is null. For example, "current_weather_request" with a TimeoutError
     * gives "current_weather_requ_TimeoutError". Any exception, including one from a null name, is
     * swallowed.
     */
    public static void logErrorEvent(Context context, String name, VolleyError error) {
        try {
            FirebaseAnalytics reporter = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            String errorName = "UNKNOW";
            if (error != null) {
                try {
                    errorName = error.getClass().getSimpleName();
                } catch (Exception e) {}
            }
            if (name.length() > EVENT_LENGTH_MAX) {
                name = name.substring(0, EVENT_LENGTH_MAX);
            }
            reporter.logEvent(name + "_" + errorName, bundle);
        } catch (Exception e) {
        }
    }

    /**
     * Passes the throwable to Crashlytics as a non-fatal record.
     */
    public static void recordCrash(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
