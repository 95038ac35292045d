/*
 * Refreshes home-screen weather widgets on the IntentService worker thread, one intent at a time.
 * onHandleIntent reads the widget ids and widget class from the intent and builds that widget
 * class by reflection. It redraws each widget from its saved data in loading mode, then starts a
 * weather fetch and blocks for up to 15 seconds. The fetch reports back through onWeatherLoaded,
 * which saves and draws the new data, or on null clears the loading state. The taskFinished flag,
 * read and written under this object's monitor, lets only the first result per intent be applied
 * and wakes the waiting worker; on Android 8.0 and later each creation and start posts a
 * foreground notification.
 */
package com.info.weather.forecast.service;

import app.notification.NotificationBuilders;

import app.widget.BaseWeatherWidget;

import android.app.IntentService;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;

import com.info.weather.forecast.R;
import com.info.weather.forecast.atom.AsyncTaskGetWeatherData;
import com.info.weather.forecast.atom.WeatherListener;
import com.info.weather.forecast.data.LocalAddrNameMgr;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.utility.ErrorReporter;
import com.info.weather.forecast.utility.NotificationHelper;

/**
 * Service to load weather data to update widget data in background
 */
public class WidgetUpdateService extends IntentService implements WeatherListener {
    private static final String TAG = "[wtapp][WidgetUpdateSv]";

    /**
     * These fields are set by onHandleIntent and read by onWeatherLoaded; they hold the current
     * intent's values and are overwritten by the next intent.
     */
    private BaseWeatherWidget widgetUpdater;
    private int[] widgetIds;
    private String widgetClassName;
    private AppWidgetManager appWidgetManager;
    /**
     * True once the current intent's result has been applied; guarded by this object's monitor and
     * reset before each fetch.
     */
    private boolean taskFinished = false;

    public WidgetUpdateService() {
        super("WidgetUpdateService");
    }

    private void showForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.createForegroundChannel(this);
            Notification.Builder builder = NotificationBuilders.newBuilder(this, "ForegroundService");
            builder.setSmallIcon(R.drawable.iclaunch);
            builder.setContentTitle(getString(R.string.widget_running_desc));
            builder.setContentText(getString(R.string.app_name));
            try {
                // A failure to go foreground is only logged, so the update still runs.
                startForeground(556699, builder.build());
            } catch (Exception e) {
                Log.d(TAG, "start foreground fail: " + e.getMessage(), e);
            }
        }
    }

    private void awaitTaskComplete() {
        synchronized (this) {
            if (!taskFinished) {
                Log.d(TAG, "widget update wait task complete");
                try {
                    // wait releases the monitor so the callback thread can enter onWeatherLoaded;
                    // the notify in markTaskComplete wakes this thread early, otherwise it resumes
                    // after 15 seconds or on interrupt.
                    wait(15000);
                } catch (InterruptedException e) {
                    Log.d(TAG, "interrupted while wait task complete");
                }
                Log.d(TAG, "is finish: " + taskFinished);
                if (!taskFinished) {
                    // The monitor is reentrant, so after a timeout this call runs as a failed
                    // load: widgets leave loading mode and the flag is set, so a late real
                    // callback is then skipped.
                    onWeatherLoaded(null);
                }
            }
        }
    }

    private void markTaskComplete() {
        synchronized (this) {
            taskFinished = true;
            notify();
        }
    }

    @Override
    public void onWeatherLoaded(WeatherObj weatherObj) {
        Log.d(TAG, "onComplete: " + taskFinished);
        synchronized (this) {
            if (!taskFinished) { // skip if the task was already completed
                if (weatherObj != null) {
                    Log.d(TAG, "load data success, update widget view");
                    weatherObj.setUpdatedTime(System.currentTimeMillis());
                    // Replaces the address with its local name, using the data loaded in onCreate.
                    weatherObj.setAddressFormatted(LocalAddrNameMgr.translateAddress(this, weatherObj.getAddressFormatted()));
                    for (int widgetId : widgetIds) {
                        // Each widget keeps its own copy keyed by its id as text, which
                        // onHandleIntent reads back to draw before the next fetch.
                        PrefHelper.saveWidgetWeatherData(this, widgetId + "", weatherObj);
                        widgetUpdater.updateWidget(this, appWidgetManager, widgetId, weatherObj, false);
                    }
                } else {
                    Log.d(TAG, "load data fail, stop loading animation");
                    // update widgets to remove loading animation, data load failed
                    for (int widgetId : widgetIds) {
                        widgetUpdater.partialUpdate(this, appWidgetManager, widgetId, false);
                    }
                }
                markTaskComplete();
            }
        }
    }


    @Override
    public void onCreate() {
        Log.d(TAG, "oncreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "make notify for foreground service");
            showForegroundNotification();
        }
        super.onCreate();
        appWidgetManager = AppWidgetManager.getInstance(this);
        // check and load local address name for translate wt data
        LocalAddrNameMgr.checkDataAndLoadIfNeedFromService(this);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.d(TAG, "start process ...");
        if (intent == null) {
            return;
        }
        widgetIds = intent.getIntArrayExtra("PARAM_LIST_WIDGET_IDS");
        // Without ids there is nothing to update and no fetch starts.
        if (widgetIds == null || widgetIds.length == 0) {
            return;
        }
        widgetClassName = intent.getStringExtra("PARAM_WIDGET_CLASS");
        try {
            // The class name must name a BaseWeatherWidget subclass with a public no-argument
            // constructor; any failure, including a missing extra, is reported and ends this
            // intent.
            widgetUpdater = (BaseWeatherWidget) Class.forName(widgetClassName).getConstructor().newInstance();
        } catch (Exception ign) {
            Log.d(TAG, "make widget instance fail: " + widgetClassName, ign);
            ErrorReporter.recordCrash(ign);
            return;
        }

        // update with old data
        for (int widgetId : widgetIds) {
            try {
                WeatherObj weatherObj = PrefHelper.getWidgetWeatherData(this, widgetId + "");
                if (weatherObj == null) {
                    // With no saved data the widget is fully drawn from null in loading mode;
                    // otherwise only the loading sign is set and the old view stays.
                    widgetUpdater.updateWidget(this, appWidgetManager, widgetId, weatherObj, true);
                } else {
                    // only give sign to update data, keep old data
                    widgetUpdater.partialUpdate(this, appWidgetManager, widgetId, true);
                }
            } catch (Exception ign) {
                Log.d(TAG, "update widget fail old data: " + widgetId, ign);
            }
        }
        // The service instance is reused across queued intents, so the previous intent's true
        // value must be cleared before the new fetch can report.
        taskFinished = false; // reset task complete
        boolean isRealLocation = intent.getBooleanExtra("PARAM_REQ_REAL_LOC", false);
        AsyncTaskGetWeatherData wtTask = new AsyncTaskGetWeatherData(this, this, isRealLocation);
        wtTask.fetchWeather();
        wtTask.deliverResultPublic(null);
        // Blocks the worker so onHandleIntent does not return, and the service does not stop,
        // before the result is applied.
        awaitTaskComplete();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: " + intent);
        // Posted again on each start request, not only on creation.
        showForegroundNotification();
        return super.onStartCommand(intent, flags, startId);
    }
}
