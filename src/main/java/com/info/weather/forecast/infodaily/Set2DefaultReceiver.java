/*
 * Re-arms weather alarms when a broadcast arrives. If the stored daily-notification option is on,
 * it cancels and reschedules the morning alarm; if the ongoing-notification option is on, it
 * cancels and reloads NotifyService. Any exception is swallowed, so a failure in the first branch
 * also skips the second.
 */
package com.info.weather.forecast.infodaily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.service.AlarmService;
import com.info.weather.forecast.service.NotifyService;

public class Set2DefaultReceiver extends BroadcastReceiver {
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {

		Log.d("weather app", "Boot receiver trigger");

		try {
			// The option is stored as a string, and parseBoolean treats null or anything other
			// than "true" as false.
			final boolean isWeatherDailyNotification = Boolean.parseBoolean(PrefHelper.getStringKey(
					"key_weather_daily_notification_option", context));
			if (isWeatherDailyNotification) {
				AlarmService.cancelDailyAlarm(context);
				AlarmService.scheduleMorningAlarm(context);
			}

			final boolean isWeatherOngoingNotificationOnoff = (new PrefHelper()).getBooleanSPR(
					"key_weather_notification_onoff", context);
			if (isWeatherOngoingNotificationOnoff) {
				NotifyService.cancelAlarm(context);
				NotifyService.requestReload(context);
			}

		} catch (Exception e) {
		}
	}
}
