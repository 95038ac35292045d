/*
 * Refreshes the weather status-bar notification when the hourly alarm fires. If the status-bar
 * option is off, it cancels that notification. Otherwise, outside hours 0–5 or when forced, it may
 * show a loading state, asks NotifyService to load weather, and arms a 15-second main-thread
 * timeout. The handled flag lets only the first of onComplete and onTimeout act: a result updates
 * the notification, while a timeout or a failed load clears the loading state.
 */
package com.info.weather.forecast.service;

import app.notification.StatusBarNotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.weather.WeatherObj;

import java.util.Calendar;

public class HourlyAlarmReceiver extends BroadcastReceiver {
    /**
     * Per receiver instance. It is false while a load is pending and is set to true by whichever
     * of onTimeout or onComplete runs first.
     */
    private boolean handled;

    private boolean isForceUpdate(Intent intent) {
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra("PARAM_FORCE_UPDATE", false);
    }

    private boolean isShowLoading(Intent intent) {
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra("PARAM_SHOW_LOADING", false);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.d("[wtapp][HourlyAlarmRr]", "[" + hashCode() + "]: alarm trigger: " + intent);

        final PrefHelper pref = new PrefHelper();
        boolean show_status_bar = pref.getBooleanSPR("key_weather_notification_onoff", context);
        if (!show_status_bar) {
            Log.d("[wtapp][HourlyAlarmRr]", "[" + hashCode() + "]: show status currently off. abort");
            StatusBarNotifier.cancelStatusBar(context);
        } else {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

            // Hours 0 through 5 are skipped unless PARAM_FORCE_UPDATE is set. A normal trigger at
            // 03:00 returns here; one at 06:00 carries on.
            if ((hour >= 0 && hour <= 5) && !isForceUpdate(intent)) {
                Log.d("[wtapp][HourlyAlarmRr]", "[" + hashCode() + "]: user is sleeping. no need update");
                return;
            }

            boolean showLoading = isShowLoading(intent);
            if (showLoading) {
                Log.d("[wtapp][HourlyAlarmRr]", "[" + hashCode() + "]: show loading refresh");
                NotifyService.showNotification(context, true);
            }

            Context appContext = context.getApplicationContext();
            Handler timeout = new Handler(Looper.getMainLooper());
            // The timeout runs on the main looper 15 seconds later and only clears the loading
            // state; it does not stop the load itself.
            timeout.postDelayed(() -> onTimeout(showLoading, appContext), 15000);

            // Reset before loadWeather, so a callback that completes synchronously is not
            // overwritten afterwards.
            handled = false;
            NotifyService.loadWeather(context, (obj) -> onComplete(timeout, appContext, showLoading, obj));

            Log.d("[wtapp][HourlyAlarmRr]", "[" + hashCode() + "]: end broadcast");
        }
    }

    private void onTimeout(boolean showLoading, Context context) {
        Log.d("[wtapp][HourlyAlarmRr]", "[" + hashCode() + "]: timeout get data: " + handled);
        if (!this.handled) {
            this.handled = true;
            if (showLoading) {
                Log.d("[wtapp][HourlyAlarmRr]", "[" + hashCode() + "]: stop loading refresh");
                NotifyService.showNotification(context, false);
            }
        }
    }

    private void onComplete(Handler timeout, Context appContext, boolean showLoading, WeatherObj weatherObj) {
        Log.d("[wtapp][HourlyAlarmRr]", "[" + hashCode() + "]: complete. timeout: " + handled);
        if (!this.handled) {
            this.handled = true;
            // Removes the pending timeout so it cannot run after a result arrives. Passing a null
            // token clears every callback and message on this fresh handler.
            timeout.removeCallbacksAndMessages(null);
            if (weatherObj != null) {
                Log.d("[wtapp][HourlyAlarmRr]", "[" + hashCode() + "]: get data success. update notification");
                NotifyService.updateWeatherNotification(appContext, weatherObj);
            } else if (showLoading) {
                Log.d("[wtapp][HourlyAlarmRr]", "[" + hashCode() + "]: get data fail. stop loading refresh");
                NotifyService.showNotification(appContext, false);
            }
        }
    }
}
