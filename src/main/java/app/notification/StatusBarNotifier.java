/*
 * Renders current conditions as an ongoing, low-priority status bar notification with a refresh
 * button. buildData turns a WeatherObj into a WeatherNotificationData: display-ready strings plus
 * a remapped temperature number that picks the small icon. showStatusBar places that data, or dash
 * placeholders when it is null, into normal and expanded RemoteViews and posts them under id
 * 112233. createContentIntent supplies the refresh action, and cancelStatusBar removes the
 * notification by the same id. The on/off preference is checked on every show, so switching it off
 * takes effect on the next update.
 */
package app.notification;

import app.settings.DateTimeUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.data.LocalAddrNameMgr;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.weather.CurrentlyData;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.service.HourlyAlarmReceiver;
import com.info.weather.forecast.service.NotifyService;
import com.info.weather.forecast.utility.LocationPermissionUtils;
import com.info.weather.forecast.utility.NotificationHelper;
import com.info.weather.forecast.utility.Utils;

public abstract class StatusBarNotifier {


    /**
     * Builds the refresh action for the refresh circle. The service intent asks NotifyService for
     * a user reload with the app visible and the real location. Below UPSIDE_DOWN_CAKE it starts
     * that service directly, as a foreground service from O on. From UPSIDE_DOWN_CAKE on, the
     * service route is used only when the current-location preference is on and location
     * permission is held. Otherwise it broadcasts a forced update with a loading indicator to
     * HourlyAlarmReceiver.
     */
    private static PendingIntent createContentIntent(Context context) {
        Intent serviceIntent = new Intent(context, NotifyService.class);
        serviceIntent.putExtra("PARAM_USER_RELOAD", true);
        serviceIntent.putExtra("PARAM_APP_VISIBLE", true);
        serviceIntent.putExtra("PARAM_REAL_LOCATION", true);

        // Cancel-current makes each call produce a fresh PendingIntent carrying these extras
        // instead of reusing an older one.
        int flag = Utils.withImmutableFlag(PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return PendingIntent.getForegroundService(context, 0, serviceIntent, flag);
            } else {
                return PendingIntent.getService(context, 0, serviceIntent, flag);
            }
        } else {
            PrefHelper prefHelper = new PrefHelper();
            if (prefHelper.getBooleanSPR("key_weather_current_loc", context)
                    && LocationPermissionUtils.hasLocationPermission(context)) {
                return PendingIntent.getForegroundService(context, 0, serviceIntent, flag);
            }

            Intent forceUpdateIntent = new Intent(context, HourlyAlarmReceiver.class);
            forceUpdateIntent.putExtra("PARAM_FORCE_UPDATE", true);
            forceUpdateIntent.putExtra("PARAM_SHOW_LOADING", true);

            return PendingIntent.getBroadcast(context, 0, forceUpdateIntent, flag);
        }
    }

    /**
     * Maps the current conditions to display strings. weatherObj and its currently data are
     * dereferenced without checks, so both must be non-null.
     */
    public static WeatherNotificationData buildData(Context context, WeatherObj weatherObj) {
        WeatherNotificationData weatherNotificationData = new WeatherNotificationData();
        CurrentlyData currentlyData = weatherObj.getCurrently();
        int temperature;
        String textTemperature;
        String unit;

        // Negative temperatures are mapped above the positive range for the status bar icon lookup.
        boolean fahrenheit = Utils.isFahrenheit(context);
        if (fahrenheit) {
            unit = "°"+ context.getString(R.string.fahrenheit_letter_cap);
            temperature = (int) Math.round(currentlyData.getTemperature());
            // The text is built before the remap below, so the visible temperature keeps its sign.
            textTemperature = temperature + unit;
            // Example: -5 is stored as 140 - (-5) = 145. Readings below -130 are left negative,
            // and zero or above pass through unchanged.
            if (-130 <= temperature && temperature <= -1) {
                temperature = 140 - temperature;
            }
        } else {
            unit = "°"+ context.getString(R.string.celsius_letter_cap);
            temperature = (int) Math.round(Utils.fahrenheitToCelsius(currentlyData.getTemperature()));
            textTemperature = temperature + unit;
            // Example: -12 is stored as 60 - (-12) = 72. Readings below -60 stay negative.
            if (-60 <= temperature && temperature <= -1) {
                temperature = 60 - temperature;
            }
        }


        weatherNotificationData.setTemperatureValue(temperature);
        weatherNotificationData.setFahrenheit(fahrenheit);
        weatherNotificationData.setTemperature(textTemperature);

        weatherNotificationData.setAddress(LocalAddrNameMgr.translateAddress(context, weatherObj.getAddressFormatted()));
        weatherNotificationData.setIcon(currentlyData.getIcon());

        // The offset from getOffsetMillis is passed to formatCurrentTime. The pattern is hh:mm a
        // when 12-hour format is in effect, otherwise HH:mm.
        int time = DateTimeUtils.getOffsetMillis(weatherObj);
        String textTime = Utils.is12HourFormat(context) ? DateTimeUtils.formatCurrentTime(time, "hh:mm a") :
                DateTimeUtils.formatCurrentTime(time, "HH:mm");
        weatherNotificationData.setTime(textTime);

        // A humidity fraction of 0.64 becomes 64%, or %64 in right-to-left locales.
        if (Utils.isRtl(context)) {
            weatherNotificationData.setHumidity("%" + Math.round(currentlyData.getHumidity() * 100));
        } else {
            weatherNotificationData.setHumidity(Math.round(currentlyData.getHumidity() * 100) + "%");
        }

        weatherNotificationData.setSummary(Utils.translateTextOrTrim(currentlyData.getSummary(), context));

        return weatherNotificationData;
    }

    /**
     * Posts or replaces the status bar notification. If the on/off preference is off, it cancels
     * any existing one and returns before building views.
     */
    public static void showStatusBar(Context context, WeatherNotificationData weatherNotificationData, boolean showLoading) {
        PrefHelper prefHelper = new PrefHelper();
        if (!prefHelper.getBooleanSPR("key_weather_notification_onoff", context)) {
            Log.d("[wtapp]", "show on status is off when pushing notification");
            cancelStatusBar(context);
            return;
        }

        RemoteViews remoteViewsNormal = new RemoteViews(context.getPackageName(),
                R.layout.notification_status_bar_normal);

        RemoteViews remoteViewsExpanded = new RemoteViews(context.getPackageName(),
                R.layout.notification_status_bar_expanded);

        // Null data draws dash placeholders and the icon Utils returns for a null key in both
        // layouts.
        if (weatherNotificationData == null) {
            remoteViewsNormal.setTextViewText(R.id.status_bar_norm_time, "--:--");
            remoteViewsNormal.setTextViewText(R.id.status_bar_norm_temp, "--");
            remoteViewsNormal.setTextViewText(R.id.status_bar_norm_humidity, "--");
            remoteViewsNormal.setTextViewText(R.id.status_bar_norm_over_view, "---");

            remoteViewsNormal.setImageViewResource(R.id.status_bar_norm_icon, Utils.getWeatherIconId(null));

            remoteViewsExpanded.setTextViewText(R.id.status_bar_norm_time, "--:--");
            remoteViewsExpanded.setTextViewText(R.id.status_bar_norm_temp, "--");
            remoteViewsExpanded.setTextViewText(R.id.status_bar_norm_humidity, "--");
            remoteViewsExpanded.setTextViewText(R.id.status_bar_norm_over_view, "---");

            remoteViewsExpanded.setTextViewText(R.id.status_bar_norm_address, "---");
            remoteViewsExpanded.setImageViewResource(R.id.status_bar_norm_icon, Utils.getWeatherIconId(null));
        } else {
            int resIcon = Utils.getWeatherIconId(weatherNotificationData.getIcon());

            remoteViewsNormal.setImageViewResource(R.id.status_bar_norm_icon, resIcon);
            remoteViewsNormal.setTextViewText(R.id.status_bar_norm_time, weatherNotificationData.getTime());
            // From Android S the collapsed layout hides the temperature text and GifImageView,
            // while the expanded layout still shows the temperature.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                remoteViewsNormal.setViewVisibility(R.id.status_bar_norm_temp, View.GONE);
                remoteViewsNormal.setViewVisibility(R.id.GifImageView, View.GONE);
            } else {
                remoteViewsNormal.setTextViewText(R.id.status_bar_norm_temp, weatherNotificationData.getTemperature());
            }
            remoteViewsNormal.setTextViewText(R.id.status_bar_norm_humidity, weatherNotificationData.getHumidity());
            remoteViewsNormal.setTextViewText(R.id.status_bar_norm_over_view, weatherNotificationData.getSummary());

            remoteViewsExpanded.setImageViewResource(R.id.status_bar_norm_icon, resIcon);
            remoteViewsExpanded.setTextViewText(R.id.status_bar_norm_time, weatherNotificationData.getTime());
            remoteViewsExpanded.setTextViewText(R.id.status_bar_norm_temp, weatherNotificationData.getTemperature());
            remoteViewsExpanded.setTextViewText(R.id.status_bar_norm_humidity, weatherNotificationData.getHumidity());
            remoteViewsExpanded.setTextViewText(R.id.status_bar_norm_over_view, weatherNotificationData.getSummary());
            remoteViewsExpanded.setTextViewText(R.id.status_bar_norm_address, weatherNotificationData.getAddress());
        }

        // While loading, circle_fah replaces circle_cec in both layouts, so the refresh click
        // target stays hidden until a later call passes showLoading false.
        if (showLoading) {
            remoteViewsNormal.setViewVisibility(R.id.status_bar_norm_circle_cec, View.GONE);
            remoteViewsNormal.setViewVisibility(R.id.status_bar_norm_circle_fah, View.VISIBLE);
            remoteViewsExpanded.setViewVisibility(R.id.status_bar_norm_circle_cec, View.GONE);
            remoteViewsExpanded.setViewVisibility(R.id.status_bar_norm_circle_fah, View.VISIBLE);
        } else {
            remoteViewsNormal.setViewVisibility(R.id.status_bar_norm_circle_cec, View.VISIBLE);
            remoteViewsNormal.setViewVisibility(R.id.status_bar_norm_circle_fah, View.GONE);
            remoteViewsExpanded.setViewVisibility(R.id.status_bar_norm_circle_cec, View.VISIBLE);
            remoteViewsExpanded.setViewVisibility(R.id.status_bar_norm_circle_fah, View.GONE);
        }

        // Only the refresh circle (circle_cec, hidden while loading) carries the refresh intent. The
        // rest of the notification opens HomeActivity.
        PendingIntent contentIntent = createContentIntent(context);
        remoteViewsNormal.setOnClickPendingIntent(R.id.status_bar_norm_circle_cec, contentIntent);
        remoteViewsExpanded.setOnClickPendingIntent(R.id.status_bar_norm_circle_cec, contentIntent);

        Intent intentToMain = new Intent(context, HomeActivity.class);
        intentToMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with no update flag, so an equal PendingIntent that already exists is
        // reused unchanged.
        PendingIntent pendingToMain = PendingIntent.getActivity(context, 0, intentToMain,
                Utils.withImmutableFlag(0));

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // StatusBarChannel is low importance, so updates stay quiet. The builder's low priority
        // covers devices before O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("StatusBarChannel",
                    "StatusBarChannel", NotificationManager.IMPORTANCE_LOW);

            nm.createNotificationChannel(chan);
        }

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context,
                "StatusBarChannel");

        nb.setPriority(Notification.PRIORITY_LOW);
        // The small icon follows the temperature: the primary set indexed by the remapped value
        // for Fahrenheit, the secondary set for Celsius, and secondary index 0 when there is no
        // data.
        if (weatherNotificationData == null) {
            nb.setSmallIcon(NotificationHelper.getSecondaryIconId(0));
        } else if (weatherNotificationData.isFahrenheit()) {
            nb.setSmallIcon(NotificationHelper.getPrimaryIconId(weatherNotificationData.getTemperatureValue()));
        } else {
            nb.setSmallIcon(NotificationHelper.getSecondaryIconId(weatherNotificationData.getTemperatureValue()));
        }
        // Ongoing plus only-alert-once lets repeated calls refresh the same entry without alerting
        // again.
        nb.setOngoing(true);
        nb.setContentIntent(pendingToMain);
        nb.setCustomContentView(remoteViewsNormal);
        nb.setCustomBigContentView(remoteViewsExpanded);
        nb.setOnlyAlertOnce(true);

        Notification notify = nb.build();
        notify.flags = Notification.FLAG_NO_CLEAR;
        // Id 112233 is shared with cancelStatusBar, so each call replaces the single status bar
        // notification.
        nm.notify(112233, notify);
    }

    public static void cancelStatusBar(Context context) {
        NotificationManagerCompat.from(context).cancel(112233);
    }
}
