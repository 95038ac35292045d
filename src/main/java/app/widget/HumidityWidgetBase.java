/*
 * Draws a compact widget with the current humidity, temperature and weather icon from one weather
 * object, or placeholders when it is null. It binds refresh and settings clicks, sets the spinner
 * state, then replaces the whole layout.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.info.weather.forecast.R;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.utility.Utils;

public abstract class HumidityWidgetBase extends BaseWeatherWidget {

    @Override
    protected void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, WeatherObj weatherObj, boolean isLoading) {
        RemoteViews rViews = new RemoteViews(context.getPackageName(), getLayoutId());

        if (weatherObj != null) {
            // Humidity is stored as a fraction, so 0.45 shows as "45%".
            rViews.setTextViewText(R.id.widget_hourly_humidity_humidity, Math.round(weatherObj.getCurrently().getHumidity() * 100.0) + "%");
            if (tempUnit.equals("C")) {
                // Only a bare degree sign is appended, not tempSuffix, so this widget never shows
                // the unit letter.
                rViews.setTextViewText(R.id.widget_tiny_temperature_temperature, Math.round(Utils.fahrenheitToCelsius(weatherObj.getCurrently().getTemperature())) + "°");
            } else {
                rViews.setTextViewText(R.id.widget_tiny_temperature_temperature, Math.round(weatherObj.getCurrently().getTemperature()) + "°");
            }
            rViews.setImageViewResource(R.id.widget_table_icon_idle, Utils.getLargeIconId(weatherObj.getCurrently().getIcon()));
        } else {
            showPlaceholders(context, rViews);
        }
        rViews.setOnClickPendingIntent(R.id.widget_tiny_refresh, buildReloadIntent(context, appWidgetId, "WIDGET_RELOAD"));
        // While loading, the spinner replaces the refresh button.
        if (isLoading) {
            rViews.setViewVisibility(R.id.widget_tiny_refresh, View.GONE);
            rViews.setViewVisibility(R.id.widget_tiny_fetching_data_progress, View.VISIBLE);
        } else {
            rViews.setViewVisibility(R.id.widget_tiny_refresh, View.VISIBLE);
            rViews.setViewVisibility(R.id.widget_tiny_fetching_data_progress, View.GONE);
        }
        // An empty address is sent to settings when no data has loaded.
        rViews.setOnClickPendingIntent(R.id.widget_humidity_settings_appcompatbutton, buildSettingsIntent(context, appWidgetId, weatherObj != null ? weatherObj.getAddressFormatted() : ""));
        appWidgetManager.updateAppWidget(appWidgetId, rViews);
    }

    /**
     * Sets dashes for temperature and humidity and the icon for an empty key, then returns the
     * same RemoteViews.
     */
    public RemoteViews showPlaceholders(Context context, RemoteViews rViews) {

        rViews.setTextViewText(R.id.widget_tiny_temperature_temperature, "--°");
        rViews.setTextViewText(R.id.widget_hourly_humidity_humidity, "--%");
        rViews.setImageViewResource(R.id.widget_table_icon_idle, Utils.getLargeIconId(""));

        return rViews;
    }
}
