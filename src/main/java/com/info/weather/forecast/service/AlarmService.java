/*
 * Schedules, cancels and runs the daily weather notification. scheduleMorningAlarm reads the
 * stored morning time, adds a random offset and passes it to scheduleRepeatingAlarm. That method
 * sets a daily RTC_WAKEUP alarm whose target depends on the API level: this service below Android
 * O, this service as a foreground service from O up to S, and DailyAlarmReceiver from S on. When
 * the service runs, onHandleIntent checks DailyNotifier.isNotifyTime, starts a weather fetch with
 * this object as listener, then blocks until onWeatherLoaded shows the notification and signals,
 * or until 20 seconds pass.
 */
package com.info.weather.forecast.service;

import app.notification.DailyNotifier;
import app.notification.NotificationBuilders;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.info.weather.forecast.R;
import com.info.weather.forecast.atom.AsyncTaskGetWeatherData;
import com.info.weather.forecast.atom.WeatherListener;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.utility.NotificationHelper;
import com.info.weather.forecast.utility.Utils;

import java.util.Calendar;
import java.util.Random;

public class AlarmService extends IntentService implements WeatherListener {


    //this is the id used for requestcode param in pending intents, and alarm manager
    public static final int SERVICE_ALARM_ID = 2000;
    /**
     * Guarded by this object's monitor: signalTaskComplete sets it and waitForTaskComplete reads
     * it.
     */
    private boolean taskComplete = false;
    private WeatherObj weatherData;
    /**
     * Set in onDestroy so that a weather result arriving after the service has stopped shows no
     * notification.
     */
    private boolean destroyed = false;

    public AlarmService() {
        super("AlarmServiceDailyNotify");
    }

    public static void setDailyAlarmEnabled(Context context, boolean enabled) {
    }

    /**
     * Rebuilds the PendingIntent with the same request code, target component and kind (service,
     * foreground service or broadcast) as scheduleRepeatingAlarm, because AlarmManager.cancel
     * removes only an alarm whose PendingIntent matches. FLAG_INCLUDE_STOPPED_PACKAGES is not part
     * of Intent.filterEquals, so leaving it out here still matches.
     */
    public static void cancelDailyAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                Intent alarmIntent = new Intent(context, AlarmService.class);
                pendingIntent = PendingIntent.getForegroundService(context, SERVICE_ALARM_ID, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                Intent alarmIntent = new Intent(context, DailyAlarmReceiver.class);
                pendingIntent = PendingIntent.getBroadcast(context, SERVICE_ALARM_ID, alarmIntent, Utils.withImmutableFlag(PendingIntent.FLAG_CANCEL_CURRENT));
            }
        } else {
            Intent alarmIntent = new Intent(context, AlarmService.class);
            pendingIntent = PendingIntent.getService(context, SERVICE_ALARM_ID, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        am.cancel(pendingIntent);
    }

    private void startForegroundNotification() {
        int id = 556677;
        // From Android O on, a service started with startForegroundService must call
        // startForeground soon afterwards, which is why this runs from both onCreate and
        // onStartCommand. Below O it does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.createForegroundChannel(this);
            Notification.Builder builder = NotificationBuilders.newBuilder(this, "ForegroundService");

            builder.setSmallIcon(R.drawable.ic_launcher_round)
                    .setContentTitle(getString(R.string.notify_foreground_desc))
                    .setContentText(getString(R.string.notify_check_weather))
            ;

            // Any failure from startForeground is swallowed, and the service then carries on
            // without a foreground notification.
            try {
                startForeground(id, builder.build());
            } catch (Exception ignored) {
            }
        }
    }

    private void waitForTaskComplete() {
        synchronized (this) {
            // The flag is checked inside the lock, so a signal sent before the wait begins is not
            // lost. wait(20000) returns on notify or after 20 seconds, whichever comes first.
            if (!taskComplete) {
                Log.d("weather app", "daily notify wait task complete");
                try {
                    this.wait(20000);
                    //make sure wont stop more than 20sec
                } catch (InterruptedException ex) {
                    Log.d("weather app", "interrupted while wait task complete");
                }
                Log.d("weather app", "is finish: " + taskComplete);
            }
        }
    }

    private void signalTaskComplete() {
        synchronized (this) {
            taskComplete = true;
            this.notify();
        }
    }

    /**
     * Re-arms the daily alarm when the daily option is on, the same cancel and schedule that
     * Set2DefaultReceiver runs at boot.
     */
    public static void setupAlarm(Context context) {
        // The option is stored as a string, so only the text "true" in any case turns it on. A
        // null or any other value leaves the alarm as it is.
        if (Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_daily_notification_option", context))) {
            cancelDailyAlarm(context);
            scheduleMorningAlarm(context);
        }
    }

    public static void cancelDailyNotification(Context ctx) {
        // 10000 is the id DailyNotifier posts the daily notification under.
        NotificationManagerCompat.from(ctx).cancel(10000);
    }

    private static void scheduleRepeatingAlarm(Context context, int alarm_id, int hour, int minutes, int seconds) {
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                Intent alarmIntent = new Intent(context, AlarmService.class);
                alarmIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                pendingIntent = PendingIntent.getForegroundService(context, alarm_id, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                Intent alarmIntent = new Intent(context, DailyAlarmReceiver.class);
                alarmIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                pendingIntent = PendingIntent.getBroadcast(context, alarm_id, alarmIntent, Utils.withImmutableFlag(PendingIntent.FLAG_CANCEL_CURRENT));

            }
        } else {
            Intent alarmIntent = new Intent(context, AlarmService.class);
            alarmIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            pendingIntent = PendingIntent.getService(context, alarm_id, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // Today's date at the requested hour, minute and second. The milliseconds keep their
        // current value.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);
        Log.d("weather app", "alarm set at: " + hour + ":" + minutes);
        long alarmTime = calendar.getTimeInMillis();

        //if the time is past or less than 10 sec away, start from the next day
        if (alarmTime < (System.currentTimeMillis() + 10000L)) {
            // Example: at 09:00, a target of 07:03:42 today is already past, so the first trigger
            // moves to 07:03:42 tomorrow.
            alarmTime = alarmTime + AlarmManager.INTERVAL_DAY;
        }

        // Repeats every INTERVAL_DAY from the first trigger. On recent Android versions
        // setRepeating is inexact, so the system may shift the actual firing time.
        am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void scheduleMorningAlarm(Context context) {
        // 0–4 extra minutes and 0–58 seconds spread trigger times across devices. Example: a
        // stored 7:00 with 3 extra minutes and 42 seconds fires at 07:03:42. A stored minute of 58
        // plus 4 gives 62, which the lenient Calendar rolls over to 08:02.
        int extraMinutes = new Random().nextInt(5);
        int seconds = new Random().nextInt(59);

        //-------------schedule morning notify
        int morning_notify_hour = PrefHelper.getIntSPR("key_weather_temp_data_notify_hour_morning", context, 7);
        int morning_notify_min = PrefHelper.getIntSPR("key_weather_temp_data_notify_minutes_morning", context, 0) + extraMinutes;
        // Always uses SERVICE_ALARM_ID, the same request code cancelDailyAlarm uses, so the two
        // stay paired.
        scheduleRepeatingAlarm(context, SERVICE_ALARM_ID, morning_notify_hour, morning_notify_min, seconds);
    }

    @Override
    public void onWeatherLoaded(WeatherObj weatherObj) {
        if (destroyed) {
            return;
        }
        weatherData = weatherObj;
        new DailyNotifier(weatherData, this).show();
        signalTaskComplete();
    }

    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("[wtapp]", "make notify for foreground service");
            startForegroundNotification();
        }
        this.destroyed = false;

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        this.destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d("weather app", "daily notify alarm trigger ...");
        // Returns early without fetching when isNotifyTime rejects the current moment.
        boolean allow_notify = DailyNotifier.isNotifyTime(this);
        if (!allow_notify) {
            Log.d("weather app", "trigger too late. abort");
            return;
        }

        AsyncTaskGetWeatherData task = new AsyncTaskGetWeatherData(this, this, false);
        task.fetchWeather();
        task.deliverResultPublic(null);
        // Keeps onHandleIntent open so the IntentService, which stops itself once its work is
        // handled, stays alive while the fetch runs. It returns after at most about 20 seconds
        // even if no result arrives.
        waitForTaskComplete();

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();
        return super.onStartCommand(intent, flags, startId);
    }
}
