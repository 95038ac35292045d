/*
 * Keeps a status-bar weather notification current and schedules its half-hourly refresh. Static
 * helpers set or cancel the repeating alarm and start the service; on Android 14 and later they
 * skip the service and load weather with AsyncTaskGetWeatherData, showing the result directly. In
 * the service path onHandleIntent checks the preference and quiet hours, starts a load with the
 * service as listener, and blocks in waitForLoad until onWeatherLoaded marks the data loaded or 15
 * s pass. dataLoaded and pendingData are shared between the worker thread and that callback under
 * the service's monitor.
 */
package com.info.weather.forecast.service;

import app.notification.NotificationBuilders;
import app.notification.WeatherNotificationData;
import app.notification.StatusBarNotifier;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.info.weather.forecast.R;
import com.info.weather.forecast.atom.AsyncTaskGetWeatherData;
import com.info.weather.forecast.atom.WeatherListener;
import com.info.weather.forecast.data.LocalAddrNameMgr;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.utility.Utils;
import com.info.weather.forecast.utility.NotificationHelper;

import java.util.Calendar;

public class NotifyService extends IntentService implements WeatherListener {
    private PrefHelper prefHelper = new PrefHelper();
    /**
     * Cached data shown when a real-location update starts, and shown again if that load fails.
     */
    private WeatherNotificationData pendingData;
    /**
     * Reset for each intent; once set, onWeatherLoaded ignores further results.
     */
    private boolean dataLoaded = false;
    private boolean serviceCreated = false;
    /**
     * Set in onDestroy so late load callbacks do nothing.
     */
    private boolean destroyed = false;

    public NotifyService() {
        super("NotifyService");
    }

    /**
     * Stops the alarm before removing the notification, so no scheduled run brings it back.
     */
    public static void resetNotification(Context context) {
        cancelAlarm(context);
        StatusBarNotifier.cancelStatusBar(context);
    }

    /**
     * From Android 8, a service started with startForegroundService must call startForeground soon
     * after; this runs from both onCreate and onStartCommand. A failure is logged, not rethrown.
     */
    private void startForegroundNotify() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("[wtapp][NotifyService]", "make notify for foreground service");
            NotificationHelper.createForegroundChannel(this);
            Notification.Builder builder = NotificationBuilders.newBuilder(this, "ForegroundService");
            builder.setSmallIcon(R.drawable.ic_notification_icon);
            builder.setContentTitle(getString(R.string.weather_notification_title));
            builder.setContentText(getString(R.string.weather_notification_text));
            try {
                startForeground(556677, builder.build());
            } catch (Exception e) {
                Log.d("[wtapp][NotifyService]", "start notify service foreground fail: " + e.getMessage(), e);
            }
        }
    }

    /**
     * A null intent yields the default value.
     */
    private boolean getBoolExtra(Intent intent, String key, boolean val) {
        if (intent == null) {
            return val;
        }
        return intent.getBooleanExtra(key, val);
    }

    private boolean isRealLocation(Intent intent) {
        return getBoolExtra(intent, "PARAM_REAL_LOCATION", false);
    }

    private boolean isUserReload(Intent intent) {
        return getBoolExtra(intent, "PARAM_USER_RELOAD", false);
    }

    /**
     * Any exception is dropped, including one the platform throws when a foreground start is not
     * allowed.
     */
    private static void startForegroundSafely(Context ctx, Intent intent) {
        try {
            ctx.startForegroundService(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the application context so the task does not hold the caller. A null result leaves the
     * notification unchanged.
     */
    public static void showNotifyAsync(Context context){
        Log.d("[wtapp]", "show notify by asyntask");
        Context appCtx = context.getApplicationContext();
        new AsyncTaskGetWeatherData(appCtx, new WeatherListener() {
            @Override
            public void onWeatherLoaded(WeatherObj weather) {
                if (weather != null) {
                    updateWeatherNotification(appCtx, weather);
                }
            }
        }, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Also loads place names while LocalAddrNameMgr has none.
     */
    public static void loadWeather(Context ctx, WeatherListener listener){
        Context appCtx = ctx.getApplicationContext();
        AsyncTaskGetWeatherData task = new AsyncTaskGetWeatherData(appCtx, listener, false);
        if(!LocalAddrNameMgr.hasData()){
            task.setLoadNames(true);
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Wakes the thread blocked in waitForLoad; the lock is taken here, so callers need not hold
     * it.
     */
    private void signalLoaded() {
        synchronized (this) {
            dataLoaded = true;
            notify();
        }
    }

    /**
     * The PendingIntent must match the one built in scheduleAlarm (same request code, target and
     * kind) or cancel matches nothing.
     */
    public static void cancelAlarm(Context ctx) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 the alarm targets HourlyAlarmReceiver, and an explicit
                // mutability flag is required.
                pendingIntent = PendingIntent.getBroadcast(ctx,
                        112233,
                        new Intent(ctx, HourlyAlarmReceiver.class),
                        Utils.withImmutableFlag(PendingIntent.FLAG_CANCEL_CURRENT));
            } else {
                pendingIntent = PendingIntent.getForegroundService(ctx,
                        112233,
                        new Intent(ctx, NotifyService.class),
                        PendingIntent.FLAG_CANCEL_CURRENT);
            }
        } else {
            pendingIntent = PendingIntent.getService(ctx,
                    112233,
                    new Intent(ctx, NotifyService.class),
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        am.cancel(pendingIntent);
    }

    /**
     * Marked as a user reload so quiet hours do not block it. The alarm is then reset with its
     * first run half an hour out, since a refresh has just begun.
     */
    public static void requestReload(Context ctx) {
        Intent intent = new Intent(ctx, NotifyService.class);
        intent.putExtra("PARAM_USER_RELOAD", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                showNotifyAsync(ctx);
            } else {
                ctx.startForegroundService(intent);
            }
        } else {
            ctx.startService(intent);
        }
        scheduleAlarm(ctx, true);
    }

    public static void scheduleAlarm(Context ctx, boolean startNow) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(ctx,
                        112233,
                        new Intent(ctx, HourlyAlarmReceiver.class),
                        Utils.withImmutableFlag(PendingIntent.FLAG_CANCEL_CURRENT));
            } else {
                pendingIntent = PendingIntent.getForegroundService(ctx,
                        112233,
                        new Intent(ctx, NotifyService.class),
                        PendingIntent.FLAG_CANCEL_CURRENT);
            }
        } else {
            pendingIntent = PendingIntent.getService(ctx,
                    112233,
                    new Intent(ctx, NotifyService.class),
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // true puts the first run 30 min out, false fires at once; with elapsed time 1,000,000 ms
        // and true, the first run comes at 2,800,000 ms. ELAPSED_REALTIME does not wake a sleeping
        // device.
        if (startNow) {
            am.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                    AlarmManager.INTERVAL_HALF_HOUR,
                    pendingIntent);
        } else {
            am.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(),
                    AlarmManager.INTERVAL_HALF_HOUR,
                    pendingIntent);
        }
    }

    /**
     * Redisplays the saved data without loading anything.
     */
    public static void showNotification(Context context, boolean forceNotify) {
        StatusBarNotifier.showStatusBar(context, PrefHelper.getNotifyWeatherData(context), forceNotify);
    }

    /**
     * Saved after showing, so showNotification and pendingData reuse this data later.
     */
    public static void updateWeatherNotification(Context ctx, WeatherObj obj){
        WeatherNotificationData data = StatusBarNotifier.buildData(ctx, obj);
        StatusBarNotifier.showStatusBar(ctx, data, false);
        PrefHelper.saveNotifyWeatherData(ctx, data);
    }

    /**
     * Always marked as a reload, so the quiet-hour check never blocks it. From Android 8 to 13 the
     * foreground start is posted to the main looper.
     */
    public static void startUpdateService(Context ctx, boolean isRealLocation) {
        Intent intent = new Intent(ctx, NotifyService.class);
        intent.putExtra("PARAM_USER_RELOAD", true);
        if (isRealLocation) {
            intent.putExtra("PARAM_REAL_LOCATION", true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                showNotifyAsync(ctx);
            } else {
                new Handler(Looper.getMainLooper()).post(()->{
                    startForegroundSafely(ctx, intent);
                });
            }
        } else {
            ctx.startService(intent);
        }
    }

    /**
     * When off, nothing starts here, but the alarm is still set to fire at once; onHandleIntent
     * then clears the notification if the preference is off.
     */
    public static void refreshSchedule(Context ctx, boolean valueIsOn, boolean isFirstSetup) {
        if (valueIsOn) {
            startUpdateService(ctx, isFirstSetup);
        }
        scheduleAlarm(ctx, valueIsOn);
    }

    // Blocks the worker thread until the weather data arrives or the timeout passes.
    private void waitForLoad() {
        synchronized (this) {
            if (!dataLoaded) {
                Log.d("[wtapp][NotifyService]", "update notification wait task complete");
                try {
                    // wait releases the monitor, so onWeatherLoaded on another thread can enter
                    // and call signalLoaded.
                    wait(15_000);
                } catch (InterruptedException e) {
                    Log.d("[wtapp][NotifyService]", "interrupted while wait task complete");
                }
                Log.d("[wtapp][NotifyService]", "is finish: " + dataLoaded);
                if (!dataLoaded) {
                    // On timeout, a null result shows pendingData and marks the data loaded, so a
                    // late real result is dropped.
                    onWeatherLoaded(null);
                }
            }
        }
    }

    @Override
    public void onWeatherLoaded(WeatherObj weather) {
        if(destroyed){
            return;
        }
        synchronized (this) {
            // The first result wins; later ones, including a late one after a timeout, are
            // ignored.
            if (dataLoaded) {
                return;
            }
            if (weather == null) {
                Log.d("[wtapp][NotifyService]", "load data fail, stop loading notification");
                // pendingData is set only when an intent asks for a real-location update.
                if (pendingData != null) {
                    StatusBarNotifier.showStatusBar(this, pendingData, false);
                }
            } else {
                Log.d("[wtapp][NotifyService]", "load data success, update notification");
                updateWeatherNotification(this, weather);
            }
            signalLoaded();
        }
    }

    @Override
    public void onCreate() {
        Log.d("[wtapp][NotifyService]", "onCreate");
        startForegroundNotify();
        serviceCreated = true;
        destroyed = false;
        // startForeground is called before super.onCreate, as early as the service allows.
        super.onCreate();
        LocalAddrNameMgr.checkDataAndLoadIfNeedFromService(this);
    }

    @Override
    public void onDestroy() {
        Log.d("[wtapp][NotifyService]", "onDestroy");
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("[wtapp][NotifyService]", "onHandleIntent");
        // With the preference off, the notification is removed and no data is loaded.
        if (!prefHelper.getBooleanSPR("key_weather_notification_onoff", this)) {
            Log.d("[wtapp][NotifyService]", "show status currently off. abort");
            StatusBarNotifier.cancelStatusBar(this);
            return;
        }
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 0 to 5 are skipped unless it is a user reload: an alarm run at 03:20 does nothing,
        // while one at 06:00 proceeds.
        if ((currentHour >= 0 && currentHour <= 5) && !isUserReload(intent)) {
            Log.d("[wtapp][NotifyService]", "user is sleeping. no need update");
            return;
        }
        if (isRealLocation(intent)) {
            pendingData = PrefHelper.getNotifyWeatherData(this);
            // Shows the cached data at once, forced, while the new data loads.
            StatusBarNotifier.showStatusBar(this, pendingData, true);
        }
        // Reset before the load starts so this intent waits for its own result.
        dataLoaded = false;
        AsyncTaskGetWeatherData task = new AsyncTaskGetWeatherData(this, this, isRealLocation(intent));
        task.fetchWeather();
        task.deliverResultPublic(null);
        // Blocks the worker thread, since IntentService stops once onHandleIntent returns.
        waitForLoad();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, so each startForegroundService call is paired with startForeground.
        startForegroundNotify();
        return super.onStartCommand(intent, flags, startId);
    }
}
