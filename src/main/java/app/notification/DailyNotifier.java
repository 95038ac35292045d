package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.weather.DayData;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.utility.Utils;

import java.util.Calendar;

public class DailyNotifier {
    private Context context;
    private WeatherObj weather;

    public DailyNotifier(WeatherObj weather, Context context) {
        this.weather = weather;
        this.context = context;
    }

    /**
     * Returns "" when the daily data is missing or fails, so show() still posts. A failed or null
     * translation keeps the source summary.
     */
    private String buildSummary() {
        try {
            DayData dayData = weather.getDaily().getData().get(0);
            String summary = dayData.getSummary();
            if (!Utils.isDefaultLocaleEnglish()) {
                String azureSummaryStr = Utils.translateForecastText(summary, context);
                if (azureSummaryStr != null) {
                    summary = azureSummaryStr;
                }
            }

            return summary;
        } catch (Exception e) {
            Log.d("[wtapp]", "daily notify get day summary error: " + e.getMessage(), e);
        }

        return "";
    }

    /**
     * True when the current time lies within three hours of the configured morning notification time.
     */
    public static boolean isNotifyTime(Context context) {
        // Device-local clock; the preference values are compared with it directly.
        Calendar calendar = Calendar.getInstance();
        TimeOfDay tod = new TimeOfDay(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

        TimeRange[] checkRanges;
        // Defaults to 07:00 when the preferences were never set.
        int hour = PrefHelper.getIntSPR("key_weather_temp_data_notify_hour_morning", context, 7);
        int minute = PrefHelper.getIntSPR("key_weather_temp_data_notify_minutes_morning", context, 0);

        // The window is three hours each side, both ends inclusive. A window that crosses midnight
        // is split in two because TimeRange cannot wrap. For example, 01:30 gives 22:30–23:59 and
        // 00:00–04:30.
        if (hour < 3) {
            checkRanges = new TimeRange[]{
                    new TimeRange(new TimeOfDay(hour + 21, minute), new TimeOfDay(23, 59)),
                    new TimeRange(new TimeOfDay(0, 0), new TimeOfDay(hour + 3, minute)),
            };
        } else if (hour + 3 >= 24) {
            checkRanges = new TimeRange[]{
                    new TimeRange(new TimeOfDay(hour - 3, minute), new TimeOfDay(23, 59)),
                    new TimeRange(new TimeOfDay(0, 0), new TimeOfDay(hour - 21, minute)),
            };
        } else {
            checkRanges = new TimeRange[]{
                    new TimeRange(new TimeOfDay(hour - 3, minute), new TimeOfDay(hour + 3, minute)),
            };
        }

        boolean isNotifyTime = false;
        for (TimeRange tr : checkRanges) {
            if (tr.contains(tod)) {
                isNotifyTime = true;
                break;
            }
        }

        return isNotifyTime;
    }

    /**
     * Returns null on any failure, and show() then posts nothing. Source values are Fahrenheit and
     * are rounded after conversion. For example, min 32.0 and max 50.0 in Celsius mode give "0°C ~
     * 10°C", using the resource letter for C.
     */
    private String buildTemperature() {
        try {
            DayData dayData = weather.getDaily().getData().get(0);
            double min = dayData.getTemperatureMin();
            double max = dayData.getTemperatureMax();
            long minLong;
            long maxLong;
            String unitName;

            if (Utils.isFahrenheit(context)) {
                minLong = Math.round(min);
                maxLong = Math.round(max);
                unitName = context.getString(R.string.fahrenheit_letter_cap);
            } else {
                minLong = Math.round(Utils.fahrenheitToCelsius(min));
                maxLong = Math.round(Utils.fahrenheitToCelsius(max));
                unitName = context.getString(R.string.celsius_letter_cap);
            }

            return minLong + "°" + unitName + " ~ " + maxLong + "°" + unitName;
        } catch (Exception e) {
            Log.d("[wtapp]", "make temperature part fail: " + e.getMessage(), e);
        }

        return null;
    }

    public void show() {
        if (weather != null) {
            Log.d("[wtapp]", "Make notification");
            Intent intentToMain = new Intent(context, HomeActivity.class);
            intentToMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String summaryString = buildSummary();
            String tempString = buildTemperature();
            // The summary may be empty, but the temperature is required.
            if (tempString == null) {
                Log.d("[wtapp]", "Create content fail. abort");
                return;
            }

            RemoteViews contentNormal = new RemoteViews(context.getPackageName(), R.layout.notification_normal);
            RemoteViews contentExpanded = new RemoteViews(context.getPackageName(), R.layout.notification_expanded);

            // Safe to index here, because buildTemperature already read entry 0 without throwing.
            DayData dayData = weather.getDaily().getData().get(0);

            int iconId = Utils.getWeatherIconId(dayData.getIcon());

            contentNormal.setImageViewResource(R.id.icon, iconId);
            contentExpanded.setImageViewResource(R.id.icon, iconId);

            contentNormal.setTextViewText(R.id.status_bar_norm_over_view, summaryString);
            contentExpanded.setTextViewText(R.id.status_bar_norm_over_view, summaryString);

            contentNormal.setTextViewText(R.id.status_bar_norm_temp, tempString);
            contentExpanded.setTextViewText(R.id.status_bar_norm_temp, tempString);

            contentExpanded.setTextViewText(R.id.weather_bottom_text, context.getString(Utils.getDailyPrecipTextId(dayData)));
            // Probabilities are fractions. For example, 0.35 rounds to 35.
            long precipPercent = Math.round(dayData.getPrecipProbability() * 100.0);
            long humidityPercent = Math.round(dayData.getHumidity() * 100.0);

            // Right-to-left layouts put the percent sign first, as in "%35".
            if (Utils.isRtl(context)) {
                contentNormal.setTextViewText(R.id.status_bar_norm_humidity, "%" + precipPercent);
                contentExpanded.setTextViewText(R.id.status_bar_norm_humidity, "%" + humidityPercent);
                contentExpanded.setTextViewText(R.id.weather_bottom_value, "%" + precipPercent);
            } else {
                contentNormal.setTextViewText(R.id.status_bar_norm_humidity, precipPercent + "%");
                contentExpanded.setTextViewText(R.id.status_bar_norm_humidity, humidityPercent + "%");
                contentExpanded.setTextViewText(R.id.weather_bottom_value, precipPercent + "%");
            }

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notiBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("[wtapp]", "create channel for notify");
                NotificationChannel channel = new NotificationChannel(
                        "DailyNotify",
                        "DailyNotify",
                        NotificationManager.IMPORTANCE_HIGH);

                nm.createNotificationChannel(channel);

                notiBuilder = new NotificationCompat.Builder(context, "DailyNotify");
            } else {
                notiBuilder = new NotificationCompat.Builder(context, "DailyNotify");
                notiBuilder.setPriority(Notification.PRIORITY_HIGH);
                notiBuilder.setColor(Color.WHITE);
            }

            // Cancel-current replaces any earlier intent for request code 0.
            int flag = Utils.withImmutableFlag(PendingIntent.FLAG_CANCEL_CURRENT);
            Notification n = notiBuilder
                    .setContentIntent(PendingIntent.getActivity(
                            context,
                            0,
                            intentToMain,
                            flag))
                    .setCustomContentView(contentNormal)
                    .setCustomBigContentView(contentExpanded)
                    .setSmallIcon(R.drawable.transparent)
                    .build();

            // A fixed id, so each daily post replaces the previous one.
            nm.notify(10000, n);
        } else {
            Log.d("[wtapp]", "weather entity is null. abort");
        }
    }
}
