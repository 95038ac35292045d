/*
 * Draws an hourly forecast widget: the current conditions, today's low and high, humidity, UV, and
 * a row of six hourly slots for time, temperature and icon. The slots are filled by updateHourly
 * from the first six hourly entries, and a null weather object shows placeholders in the header
 * fields only. Refresh and settings clicks and the spinner state are set before the whole layout
 * is replaced.
 */
package app.widget;

import app.settings.DateTimeUtils;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.info.weather.forecast.R;
import com.info.weather.forecast.model.weather.DataHour;
import com.info.weather.forecast.model.weather.DayData;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.utility.Utils;

import java.util.ArrayList;
import java.util.Locale;

public abstract class HourlyWidgetBase extends BaseWeatherWidget {

    /**
     * Fills exactly six slots by index from the three id arrays, so the hourly list needs at least
     * six entries; a shorter list throws, and updateWidget catches and logs it.
     */
    private void updateHourly(RemoteViews rViews, WeatherObj weatherObj,
                              int utcOffset) {
        int[] hourlyID = new int[]{R.id.widget_hourly_icon_1,
                R.id.widget_hourly_icon_2, R.id.widget_hourly_icon_3,
                R.id.widget_hourly_icon_4, R.id.widget_hourly_icon_5,
                R.id.widget_hourly_icon_6};
        int[] timeId = new int[]{R.id.widget_hourly_time_1,
                R.id.widget_hourly_time_2, R.id.widget_hourly_time_3,
                R.id.widget_hourly_time_4, R.id.widget_hourly_time_5,
                R.id.widget_hourly_time_6};
        int[] tempId = new int[]{R.id.widget_hourly_temperature_1,
                R.id.widget_hourly_temperature_2,
                R.id.widget_hourly_temperature_3,
                R.id.widget_hourly_temperature_4,
                R.id.widget_hourly_temperature_5,
                R.id.widget_hourly_temperature_6};

        ArrayList<DataHour> hourly = weatherObj.getHourly().getData();
        // Hourly times are in seconds and are multiplied by 1000 for the formatter, e.g.
        // 1700000000 becomes 1700000000000 ms.
        for (int iHourly = 0; iHourly < 6; iHourly++) {
            if (this.timeFormat.equals("12h")) {
                rViews.setTextViewText(
                        timeId[iHourly],
                        DateTimeUtils.formatWithPattern(
                                hourly.get(iHourly).getTime() * 1000L, utcOffset, "hh:mm a").toUpperCase());// "hh:mm a" for 12h forecast
            } else {
                // Any dots the formatter emits are stripped and the text is uppercased.
                rViews.setTextViewText(timeId[iHourly], DateTimeUtils.formatWithPattern(hourly.get(iHourly).getTime() * 1000L, utcOffset, "HH:mm").replaceAll("\\.", "")
                        .toUpperCase());
            }
            // These slots append a literal "°C" or "°F" instead of tempSuffix, after the same
            // Fahrenheit-to-Celsius conversion the header uses.
            if (tempUnit.equals("C")) {
                rViews.setTextViewText(
                        tempId[iHourly],
                        String.valueOf((Math.round(Utils.fahrenheitToCelsius(hourly.get(iHourly).getTemperature())))) + "°C");
            } else {
                rViews.setTextViewText(tempId[iHourly], String.valueOf((Math.round(hourly.get(iHourly).getTemperature()))) + "°F");
            }
            rViews.setImageViewResource(hourlyID[iHourly], Utils.getLargeIconId(hourly.get(iHourly).getIcon()));
        }
    }

    @Override
    protected void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, WeatherObj weatherObj, boolean isLoading) {
        RemoteViews rViews = new RemoteViews(context.getPackageName(), getLayoutId());
        String address = "";

        if (weatherObj != null) {

            rViews.setTextViewText(R.id.widget_tiny_precipitation_temperature_location, weatherObj.getAddressFormatted());

            // Humidity is a fraction; scaling by 100 and rounding turns 0.634 into "63%".
            rViews.setTextViewText(R.id.widget_hourly_humidity_humidity, Math.round(weatherObj.getCurrently().getHumidity() * 100.0) + "%");

            rViews.setTextViewText(R.id.widget_uv_val, weatherObj.getCurrently().getUvIndex());
            int utcOffset = getUtcOffset(weatherObj);
            if (timeFormat.equals("12h")) {
                // The locale's best month-day pattern for "MMdd" is joined with a time pattern,
                // and the 12-hour form is uppercased so the AM/PM marker matches the hourly row.
                rViews.setTextViewText(R.id.widget_tiny_real_feel_time, DateTimeUtils.formatWithPattern(weatherObj.getUpdatedTime(), utcOffset, DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMdd") + " hh:mm a").toUpperCase());
            } else {
                rViews.setTextViewText(R.id.widget_tiny_real_feel_time, DateTimeUtils.formatWithPattern(weatherObj.getUpdatedTime(), utcOffset, DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMdd") + " HH:mm"));
            }
            rViews.setTextViewText(R.id.widget_tiny_precipitation_summary, Utils.translateTextOrTrim(weatherObj.getCurrently().getSummary(), context));

            if (tempUnit.equals("C")) {
                rViews.setTextViewText(R.id.widget_tiny_temperature_temperature, "" + Math.round(Utils.fahrenheitToCelsius(weatherObj.getCurrently().getTemperature())));
                rViews.setTextViewText(R.id.widget_tiny_temperature_unit, this.tempSuffix);
                // The first daily entry supplies today's low and high; an empty daily list throws
                // here.
                DayData currentDataDailyOne = weatherObj.getDaily().getData().get(0);
                rViews.setTextViewText(R.id.widget_hourly_low_temperature_hourly, Math.round(Utils.fahrenheitToCelsius(currentDataDailyOne.getTemperatureMin())) + this.tempSuffix);
                rViews.setTextViewText(R.id.widget_hourly_high_temperature_hourly, Math.round(Utils.fahrenheitToCelsius(currentDataDailyOne.getTemperatureMax())) + this.tempSuffix);
            } else {
                rViews.setTextViewText(R.id.widget_tiny_temperature_temperature, "" + Math.round(weatherObj.getCurrently().getTemperature()));
                rViews.setTextViewText(R.id.widget_tiny_temperature_unit, this.tempSuffix);
                DayData currentDataDailyOne = weatherObj.getDaily().getData().get(0);
                rViews.setTextViewText(R.id.widget_hourly_low_temperature_hourly, Math.round(currentDataDailyOne.getTemperatureMin()) + this.tempSuffix);
                rViews.setTextViewText(R.id.widget_hourly_high_temperature_hourly, Math.round(currentDataDailyOne.getTemperatureMax()) + this.tempSuffix);
            }
            updateHourly(rViews, weatherObj, utcOffset);
        } else {
            showPlaceholders(context, rViews);
        }
        // The refresh click is bound even while the button is hidden, so it works as soon as
        // loading ends.
        rViews.setOnClickPendingIntent(R.id.widget_tiny_refresh, buildReloadIntent(context, appWidgetId, "WIDGET_RELOAD"));
        // While a fetch is running, the spinner replaces the refresh button.
        if (isLoading) {
            rViews.setViewVisibility(R.id.widget_tiny_refresh, View.GONE);
            rViews.setViewVisibility(R.id.widget_tiny_fetching_data_progress, View.VISIBLE);
        } else {
            rViews.setViewVisibility(R.id.widget_tiny_refresh, View.VISIBLE);
            rViews.setViewVisibility(R.id.widget_tiny_fetching_data_progress, View.GONE);
        }
        rViews.setOnClickPendingIntent(R.id.widget_hourly_settings_appcompatbutton, buildSettingsIntent(context, appWidgetId, weatherObj != null ? weatherObj.getAddressFormatted() : address));
        appWidgetManager.updateAppWidget(appWidgetId, rViews);
    }

    /**
     * Resets only the header fields; the six hourly slots keep whatever the inflated layout
     * provides. It returns the same RemoteViews it was given.
     */
    public RemoteViews showPlaceholders(Context context, RemoteViews rViews) {

        rViews.setTextViewText(R.id.widget_tiny_precipitation_temperature_location, "---");
        rViews.setTextViewText(R.id.widget_tiny_real_feel_time, "../..");
        rViews.setTextViewText(R.id.widget_tiny_precipitation_summary, "--");

        rViews.setTextViewText(R.id.widget_tiny_temperature_temperature, "--");
        rViews.setTextViewText(R.id.widget_tiny_temperature_unit, this.tempSuffix);

        // The suffix is shown after the dashes, so the placeholder still displays the chosen unit.
        rViews.setTextViewText(R.id.widget_hourly_low_temperature_hourly, "--" + this.tempSuffix);
        rViews.setTextViewText(R.id.widget_hourly_high_temperature_hourly, "--" + this.tempSuffix);

        rViews.setTextViewText(R.id.widget_hourly_humidity_humidity, "--%");
        rViews.setTextViewText(R.id.widget_uv_val, "--");

        return rViews;
    }
}
