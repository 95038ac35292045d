/*
 * Draws a clock-style widget from one weather object: the last fetch time and date in the
 * location's UTC offset, the address, the summary, the icon and the current temperature. A null
 * object shows dashes instead. It always binds refresh and settings clicks and sets the spinner
 * state before replacing the whole layout.
 */
package app.widget;

import app.settings.DateTimeUtils;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.info.weather.forecast.R;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.utility.Utils;

public abstract class ClockDateWidgetBase extends BaseWeatherWidget {

    @Override
    protected void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, WeatherObj weatherObj, boolean isLoading) {
        RemoteViews rViews = new RemoteViews(context.getPackageName(), getLayoutId());
        String address = "";

        if (weatherObj != null) {
            // The offset from DateTimeUtils is applied to the stamped fetch time, so the clock
            // shows the location's local time at the last fetch, not the device clock.
            int utcOffset = getUtcOffset(weatherObj);
            if (timeFormat.equals("12h")) {
                rViews.setTextViewText(R.id.widget_clock_clockline_time_clockline, DateTimeUtils.formatWithPattern(weatherObj.getUpdatedTime(), utcOffset, "hh:mm a"));// "hh:mm a" for 12h forecast
            } else {
                rViews.setTextViewText(R.id.widget_clock_clockline_time_clockline, DateTimeUtils.formatWithPattern(weatherObj.getUpdatedTime(), utcOffset, "HH:mm"));
            }
            // Joins a short weekday from the "EEE" pattern in the context locale with a
            // style-formatted date, separated by one space.
            String datePattern = DateTimeUtils.formatWithPatternAndLocale(weatherObj.getUpdatedTime(), utcOffset, "EEE", context) + " " + DateTimeUtils.formatWithStyle(context, weatherObj.getUpdatedTime(), utcOffset);
            rViews.setTextViewText(R.id.widget_clock_summary_date, datePattern);

            rViews.setTextViewText(R.id.widget_tiny_precipitation_temperature_location, weatherObj.getAddressFormatted());
            rViews.setTextViewText(R.id.widget_tiny_precipitation_summary, Utils.translateTextOrTrim(weatherObj.getCurrently().getSummary(), context));
            rViews.setImageViewResource(R.id.widget_table_icon_idle, Utils.getLargeIconId(weatherObj.getCurrently().getIcon()));
            // Stored temperatures are Fahrenheit; Celsius converts first and then rounds, e.g.
            // 68.0 gives 20, while Fahrenheit only rounds.
            if (tempUnit.equals("C")) {
                rViews.setTextViewText(R.id.widget_tiny_temperature_temperature, "" + Math.round(Utils.fahrenheitToCelsius(weatherObj.getCurrently().getTemperature())));
            } else {
                rViews.setTextViewText(R.id.widget_tiny_temperature_temperature, "" + Math.round(weatherObj.getCurrently().getTemperature()));
            }
            rViews.setTextViewText(R.id.widget_tiny_temperature_unit, this.tempSuffix);
        } else {
            rViews.setTextViewText(R.id.widget_clock_clockline_time_clockline, "--:--");
            rViews.setTextViewText(R.id.widget_clock_summary_date, "--/--");
            rViews.setTextViewText(R.id.widget_tiny_precipitation_temperature_location, "--");
            rViews.setTextViewText(R.id.widget_tiny_precipitation_summary, "--");
            // An empty icon key is passed so the placeholder still gets an icon from the same
            // lookup.
            rViews.setImageViewResource(R.id.widget_table_icon_idle, Utils.getLargeIconId(""));
            rViews.setTextViewText(R.id.widget_tiny_temperature_temperature, "--");
            rViews.setTextViewText(R.id.widget_tiny_temperature_unit, this.tempSuffix);
        }
        rViews.setOnClickPendingIntent(R.id.widget_tiny_refresh, buildReloadIntent(context, appWidgetId, "WIDGET_RELOAD"));
        // Loading swaps refresh for the spinner. The refresh click is bound in both states.
        if (isLoading) {
            rViews.setViewVisibility(R.id.widget_tiny_refresh, View.GONE);
            rViews.setViewVisibility(R.id.widget_tiny_fetching_data_progress, View.VISIBLE);
        } else {
            rViews.setViewVisibility(R.id.widget_tiny_refresh, View.VISIBLE);
            rViews.setViewVisibility(R.id.widget_tiny_fetching_data_progress, View.GONE);
        }
        // The settings screen receives the current address, or an empty string when nothing has
        // loaded yet.
        rViews.setOnClickPendingIntent(R.id.widget_clock_settings_appcompatbutton, buildSettingsIntent(context, appWidgetId, weatherObj != null ? weatherObj.getAddressFormatted() : address));
        // A full update replaces every view set earlier, unlike partialUpdate, which changes only
        // the loading toggles.
        appWidgetManager.updateAppWidget(appWidgetId, rViews);
    }
}
