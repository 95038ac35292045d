/*
 * Draws a 4x1 weather widget onto the widget_4x1_pro_clean layout. renderWidget builds a complete
 * RemoteViews from a WeatherObj, or dash placeholders when it is null, and pushes it with
 * updateAppWidget. partialUpdate only swaps the refresh button and progress spinner. Time format,
 * temperature unit and suffix come from the inherited timeFormat, tempUnit and tempSuffix fields.
 */
package com.info.weather.forecast.widgetprovider;

import app.settings.DateTimeUtils;

import app.widget.BaseWeatherWidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.info.weather.forecast.R;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.utility.Utils;

public class WidgetPro extends BaseWeatherWidget {

    @Override
    protected int getLayoutId() {
        return R.layout.widget_4x1_pro_clean;
    }

    @Override
    protected void renderWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, WeatherObj weatherObj, boolean isLoading) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());
        // A null weatherObj takes the else branch, which shows dashes and passes an empty icon key
        // to Utils for the icon and background.
        if (weatherObj != null) {
            views.setTextViewText(R.id.tvAddress, weatherObj.getAddressFormatted());
            // This one offset is used for every time and date formatted below.
            int utcOffset = getUtcOffset(weatherObj);

            // Only the exact value "12h" selects the 12-hour pattern, giving for example 02:05 PM;
            // any other value gives 14:05.
            if (timeFormat.equals("12h"))
                views.setTextViewText(R.id.tvTime, DateTimeUtils.formatWithPattern(weatherObj.getUpdatedTime(), utcOffset, "hh:mm a"));
            else
                views.setTextViewText(R.id.tvTime, DateTimeUtils.formatWithPattern(weatherObj.getUpdatedTime(), utcOffset, "HH:mm"));

            // Joins the "EEE" day abbreviation and the style-formatted date with a single space.
            views.setTextViewText(R.id.tvDate, DateTimeUtils.formatWithPatternAndLocale(weatherObj.getUpdatedTime(), utcOffset, "EEE", context) + " " + DateTimeUtils.formatWithStyle(context, weatherObj.getUpdatedTime(),utcOffset));
            views.setTextViewText(R.id.tvTitle, Utils.translateTextOrTrim(weatherObj.getCurrently().getSummary(), context));
            views.setImageViewResource(R.id.ivWeatherConditions, Utils.getLargeIconId(weatherObj.getCurrently().getIcon()));
            views.setImageViewResource(R.id.widgetBackground, Utils.getWidgetBackgroundId(weatherObj.getCurrently().getIcon()));


            // The stored temperature is treated as Fahrenheit. With "C", 50.0 converts to 10;
            // otherwise the raw value is rounded, so 71.6 shows as 72.
            if (tempUnit.equals("C"))
                views.setTextViewText(R.id.tvTemp, "" + Math.round(Utils.fahrenheitToCelsius(weatherObj.getCurrently().getTemperature())));
            else
                views.setTextViewText(R.id.tvTemp, "" + Math.round(weatherObj.getCurrently().getTemperature()));

            views.setTextViewText(R.id.tvTempPostfix, tempSuffix);
        } else {
            views.setTextViewText(R.id.tvAddress, "--");
            views.setTextViewText(R.id.tvTitle, "--");
            views.setTextViewText(R.id.tvTime, "--:--");
            views.setTextViewText(R.id.tvDate, "--/--");
            views.setImageViewResource(R.id.ivWeatherConditions, Utils.getLargeIconId("") );
            views.setImageViewResource(R.id.widgetBackground, Utils.getWidgetBackgroundId("") );
            views.setTextViewText(R.id.tvTemp, "--");
            views.setTextViewText(R.id.tvTempPostfix, tempSuffix);
        }
        // The reload intent is attached on every full render; isLoading only decides whether the
        // button or the spinner is visible.
        views.setOnClickPendingIntent(R.id.ivRefresh, buildReloadIntent(context, appWidgetId, "WIDGET_RELOAD"));
        if (isLoading) {
            views.setViewVisibility(R.id.ivRefresh, View.GONE);
            views.setViewVisibility(R.id.pbRefresh, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.ivRefresh, View.VISIBLE);
            views.setViewVisibility(R.id.pbRefresh, View.GONE);
        }

        // Without data, the settings intent gets an empty address instead of null.
        views.setOnClickPendingIntent(R.id.ivSettings, buildSettingsIntent(context, appWidgetId, weatherObj != null ? weatherObj.getAddressFormatted() : ""));

        // updateAppWidget replaces the whole view set, so every view has to be set on each render,
        // including the placeholder branch.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * This layout's refresh button and spinner are ivRefresh and pbRefresh, not the ids the base
     * class toggles.
     */
    @Override
    public void partialUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean isLoading) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());
        views.setViewVisibility(R.id.ivRefresh, isLoading ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.pbRefresh, isLoading ? View.VISIBLE : View.GONE);
        // The partial update applies only these two visibility changes and leaves the text and
        // images already shown untouched.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }
}
