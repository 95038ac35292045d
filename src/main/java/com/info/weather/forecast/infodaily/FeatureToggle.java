package com.info.weather.forecast.infodaily;

import android.content.Context;

import com.info.weather.forecast.data.PrefHelper;

/**
 * On/off switch of the weather-news overlay. It uses the key GetStatusScreenReceiver reads, in the
 * receiver's sense: a stored true means "do not show", so the feature is on while it is false or
 * missing.
 */
public class FeatureToggle {
    static final String KEY = "com.utilitySHOW_WEATHER_NEWS_ENABLE";

    public static boolean isEnabled(Context context) {
        return !new PrefHelper().getBooleanSPR(KEY, context, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        new PrefHelper().saveBooleanSPR(KEY, !enabled, context);
    }
}
