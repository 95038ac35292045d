/*
 * Handles the daily alarm broadcast used from Android S on. If DailyNotifier.isNotifyTime allows
 * it, it fetches weather on AsyncTask's thread pool and shows the daily notification from the
 * listener; otherwise it logs and does nothing.
 */
package com.info.weather.forecast.service;

import app.notification.DailyNotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.info.weather.forecast.atom.AsyncTaskGetWeatherData;
import com.info.weather.forecast.atom.WeatherListener;
import com.info.weather.forecast.model.weather.WeatherObj;

public class DailyAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.d("[wtapp]", "alarm daily trigger: " + intent);
        final boolean allowNotify = DailyNotifier.isNotifyTime(context);
        if (allowNotify) {
            // The application context is captured rather than the receiver's, since the listener
            // runs on a worker after onReceive has already returned.
            final Context appContext = context.getApplicationContext();
            AsyncTaskGetWeatherData task = new AsyncTaskGetWeatherData(appContext, new WeatherListener() {
                @Override
                public void onWeatherLoaded(WeatherObj weatherObj) {
                    new DailyNotifier(weatherObj, appContext).show();
                }
            }, false);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Log.d("weather app", "trigger too late. abort");
        }
    }
}
