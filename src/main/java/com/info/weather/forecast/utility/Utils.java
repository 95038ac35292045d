/*
 * Static helpers for the weather screens, notifications and home-screen widgets. They turn
 * forecast values (pressure, wind, precipitation, temperature, time) into display strings in the
 * unit chosen in preferences, map icon codes and condition wording to drawables and localized
 * strings, and parse forecast and address JSON through Gson. Unit preferences are read from
 * PrefHelper on every call, so a changed setting applies at the next format call. Condition text
 * passes from translateForecastText to translateConditionWithAnd to translateCondition, and each
 * step returns null so the caller can fall back to the untranslated trimmed text. Widget refreshes
 * go from updateWidgetsOnMain to updateAllWidgets, which makes one sendWidgetUpdate call per
 * provider class; the one piece of shared mutable state is the static progress dialog.
 */
package com.info.weather.forecast.utility;

import app.settings.DateTimeUtils;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.info.weather.forecast.R;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.Precipitation;
import com.info.weather.forecast.model.Pressure;
import com.info.weather.forecast.model.WindSpeed;
import com.info.weather.forecast.model.addr.CurrentAddr;
import com.info.weather.forecast.model.weather.CurrentlyData;
import com.info.weather.forecast.model.weather.DataHour;
import com.info.weather.forecast.model.weather.DayData;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.widgetprovider.KWidgetPro;
import com.info.weather.forecast.widgetprovider.KWidgetProBlack;
import com.info.weather.forecast.widgetprovider.NewWidgetTransPro;
import com.info.weather.forecast.widgetprovider.NewWidgetTransProBlack;
import com.info.weather.forecast.widgetprovider.Widget1x1Pro;
import com.info.weather.forecast.widgetprovider.Widget1x1ProBlack;
import com.info.weather.forecast.widgetprovider.WidgetPro;
import com.info.weather.forecast.widgetprovider.WidgetTransPro;
import com.info.weather.forecast.widgetprovider.WidgetTransProBlack;
import com.utility.DebugLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public abstract class Utils {
    /**
     * The single dialog shown by showProgressDialog. dismissProgressDialog hides it and sets this
     * back to null, so at most one dialog is tracked at a time across all callers.
     */
    private static ProgressDialog progressDialog;

    public static final String[] conditionKeywords = {
            "cloudy", "overcast", "clear", "drizzle",
            "rain", "breezy", "humid", "foggy"
    };

    /**
     * Lowercase hex digits indexed by a 4-bit value, so bytesToHex can map each half of a byte
     * straight to its character.
     */
    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    /**
     * Finds the lowest (minimum) value in a float array.
     *
     * @param floatArray The input array of floats.
     * @return The minimum float value.
     */
    public static float min(float[] floatArray) {
        // Starts from the first element and scans the rest, so the array must hold at least one
        // value; an empty array throws ArrayIndexOutOfBoundsException. For {3.5, -1, 2} the result
        // is -1.
        float minVal = floatArray[0];

        for (int i = 1; i < floatArray.length; i++) {
            if (floatArray[i] < minVal) {
                minVal = floatArray[i];
            }
        }

        return minVal;
    }

    public static void setTranslatedText(Context context, String text, boolean skipTranslation, TextView textView) {
        // Null or blank text hides the view instead of showing an empty line.
        if (text == null || text.trim().isEmpty()) {
            textView.setVisibility(View.GONE);
            return;
        }

        // Made visible explicitly so that a view hidden by an earlier blank call appears again.
        textView.setVisibility(View.VISIBLE);

        if (skipTranslation) {
            textView.setText(text.trim());
            return;
        }
        // translateForecastText returns null when no known phrase matches, and in that case the
        // untranslated trimmed text is shown.
        String translated = Utils.translateForecastText(text, context);
        if (translated != null) {
            textView.setText(translated);
        } else {
            textView.setText(text.trim());
        }
    }

    public static int getWeatherIconId(String iconCode) {
        // Null and any code not listed below fall back to the cloudy drawable.
        if (iconCode == null) return R.drawable.cloudy;
        switch (iconCode) {
            case "clear-day":
                return R.drawable.clear_day;
            case "clear-night":
                return R.drawable.clear_night;
            case "rain":
                return R.drawable.rain;
            case "snow":
                return R.drawable.snow;
            case "wind":
                return R.drawable.wind;
            case "fog":
                return R.drawable.fog;
            case "cloudy":
                return R.drawable.cloudy;
            case "partly-cloudy-day":
                return R.drawable.partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.partly_cloudy_night;
            default:
                return R.drawable.cloudy;
        }
    }

    public static String getCompassDirection(double degrees, Context context) {
        String[] directions = {
                "N", "NNE", "NE", "ENE",
                "E", "ESE", "SE", "SSE",
                "S", "SSW", "SW", "WSW",
                "W", "WNW", "NW", "NNW"
        };
        // Splits the circle into 16 sectors of 22.5 degrees, and adding half a sector (11.25)
        // centres each name on its heading. For 100 degrees, 111.25 / 22.5 = 4.94 is truncated to
        // 4, giving "E". For 350 degrees, 361.25 / 22.5 = 16.06 truncates to 16, and 16 % 16 = 0
        // wraps back to "N".
        int index = (int) ((degrees + 11.25) / 22.5) % 16;
        return directions[index];
    }

    public static int withImmutableFlag(int originalFlag) {
        int flags = originalFlag;
        // From Android 12 (API 31) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
        // is added there and older versions get the flags unchanged. For example,
        // FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }


    public static void toggleKeyboard(@NonNull Activity activity, boolean isShow) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when no view has focus, since hiding needs that view's window token.
        if (activity.getCurrentFocus() != null) {
            if (isShow) {
                // toggleSoftInput flips the current keyboard state, so calling it while the
                // keyboard is already shown hides it.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public static String formatPrecipitationDefault(@NonNull Context context, double mm) {
        return formatPrecipitation(context, mm, "#.##");
    }

    public static void showProgressDialog(Context context, String text) {
        // Any previous dialog is dismissed first, so only the newest one is held in the static
        // field.
        dismissProgressDialog();
        // Failures while creating or showing are swallowed. If show throws, the field keeps the
        // unshown dialog, and dismissProgressDialog later clears it without dismissing.
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(text);
            progressDialog.show();
        } catch (Exception ignore) {
        }
    }

    public static String translateForecastText(String text, Context context) {
        // Null in gives null out. Other text is trimmed, lowercased and stripped of one trailing
        // period so it can match the lowercase keys of translateCondition.
        if (text == null) return null;
        text = text.trim().toLowerCase();
        if (text.endsWith(".")) {
            text = text.substring(0, text.length() - 1);
        }

        // Xóa các từ như "throughout the day", "possible"
        text = text.replaceAll("throughout the day|possible|overnight", "");

        // Cắt nếu có từ "in the"
        int inThe = text.indexOf("in the");
        // Cuts only when "in the" is not at the very start, keeping the condition before it.
        // Example: "Rain in the afternoon." becomes "rain in the afternoon", then "rain ", which
        // translateCondition trims to "rain" and maps to cond_rain. Because "possible" was already
        // removed above, "possible light rain" reaches the lookup as " light rain".
        if (inThe > 0) {
            text = text.substring(0, inThe);
        }
        // Returns null when neither the whole text nor its two halves around "and" match, which
        // setTranslatedText treats as a signal to show the untranslated text.
        text = translateConditionWithAnd(text, context);
        return text;
    }

    public static String formatPrecipitation(@NonNull Context context, double mm, String pattern) {
        // The preference is read on each call and defaults to 0. A value of 0 means millimetres
        // and any other value means inches; DecimalFormat uses the default locale's decimal
        // separator.
        final int unit = PrefHelper.getIntSPR("key_weather_precipitation_unit", context, 0);
        if (unit == 0) {
            // Amounts under 1 mm keep one decimal and larger ones are rounded to whole
            // millimetres: 0.46 gives "0.5" and 12.6 gives "13".
            DecimalFormat formatter = (mm < 1) ? new DecimalFormat("#.#") : new DecimalFormat("#");
            return formatter.format(mm) + " " + context.getString(R.string.precipitation_unit_mm);
        } else {
            // Inches get up to two decimals: 10 mm is 0.3937 in, shown as "0.39".
            DecimalFormat formatter = new DecimalFormat("#.##");
            return formatter.format(mmToInches(mm)) + " " + context.getString(R.string.precipitation_unit_in);
        }
    }

    public static String urlDecode(String value) {
        // Null passes through, and on any decoding failure the input is returned unchanged. Both
        // "+" and "%20" decode to a space.
        if (value == null) {
            return null;
        }
        try {
            return URLDecoder.decode(value, "utf-8");
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * Follows the unit picker of the settings screen, which stores the choice: 0 kPa, 1 inHg (the
     * default), 2 kg/m², 3 psi, and any other value mbar. 1013.25 hPa gives "101.3" kPa.
     */
    public static String formatPressure(@NonNull Context context, double hpa) {
        // String.format here and in the pressure helpers below uses the device's default locale,
        // so the decimal separator may be a comma.
        final int unit = PrefHelper.getIntSPR("key_weather_pressure_unit", context, 1);
        if (unit == 0) { // kPa
            return String.format("%.1f", hpa / 10) + " " + context.getString(R.string.lang_kpa);
        } else if (unit == 1) { // inHg
            return formatPressureInHg(hpa) + " " + context.getString(R.string.lang_inhg);
        } else if (unit == 2) { // kg/m²
            // 1 hPa is about 10.197 kg/m², rounded to a whole number: 1013.25 hPa gives 10332.
            return Math.round(hpa * 10.19716) + " " + context.getString(R.string.lang_kg_m2);
        } else if (unit == 3) { // psi
            // 1013.25 hPa × 0.0145038 = 14.696, shown as "14.70".
            return String.format("%.2f", hpa * 0.0145038) + " " + context.getString(R.string.lang_psi);
        } else { // mbar
            return formatPressureMbar(hpa) + " " + context.getString(R.string.lang_mbar);
        }
    }

    public static String urlEncode(String value) {
        // Null passes through. Spaces become "+" and other reserved characters become UTF-8 %XX
        // escapes; the input is returned unchanged if encoding throws.
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (Exception ignored) {
        }
        return value;
    }

    public static int getCurrentPrecipIconId(CurrentlyData currently) {
        // An explicit "snow" type in any case wins. A missing or blank type falls back to
        // temperature, and any other type, such as "rain" or "sleet", gives the rain icon.
        String type = currently.getPrecipType();
        if ("snow".equalsIgnoreCase(type)) {
            return R.drawable.ic_snow_clear;
        } else {
            if ((type == null || type.trim().isEmpty())) {
                // 32 is freezing on the Fahrenheit scale, so a blank type at or below it is drawn
                // as snow. A non-blank type other than snow never is, however cold.
                if (currently.getTemperature() <= 32) {
                    return R.drawable.ic_snow_clear;
                }
            }
            return R.drawable.ic_rain_clear;
        }
    }

    public static WeatherObj trimHourlyToNextHours(WeatherObj weatherObj) {
        // Returns null instead of the input whenever the data cannot supply 25 hourly entries from
        // now. Otherwise the passed object itself is modified and returned.
        if (weatherObj == null) return null;

        if (weatherObj.getHourly() == null || weatherObj.getDaily() == null || weatherObj.getCurrently() == null) return null;

        ArrayList<DayData> dayDataList = weatherObj.getDaily().getData();
        // Needs at least two daily entries and, below, at least 25 hourly ones; anything shorter
        // is rejected.
        if (dayDataList == null || dayDataList.size() < 2) return null;

        ArrayList<DataHour> dataHourList = weatherObj.getHourly().getData();
        if (dataHourList == null || dataHourList.size() < 25) return null;

        int indexToCut = -1;
        long nowInSecond = System.currentTimeMillis() / 1000L;

        // Finds the first hour whose start is less than an hour in the past or lies in the future.
        // With now at 10:30 and entries at 9:00, 10:00 and 11:00, 9:00 is 5400 s old and skipped,
        // while 10:00 is 1800 s old and chosen, giving index 1.
        for (int i = 0; i < dataHourList.size(); i++) {
            long timeInSecond = dataHourList.get(i).getTime();
            if (nowInSecond - timeInSecond < 3600) { // 60 minutes -> 3600 second
                indexToCut = i;
                break;
            }
        }

        // If every entry is at least an hour old, the data is rejected.
        if (indexToCut == -1) return null;

        // At least 25 entries must remain after the cut: the current hour plus the following 24.
        if ((dataHourList.size() - indexToCut) < 25) return null;

        if (indexToCut > 0) {
            // subList is a view on the old list, so it is copied into a new ArrayList before being
            // stored.
            List<DataHour> newSubList = dataHourList.subList(indexToCut, dataHourList.size());
            weatherObj.getHourly().setData(new ArrayList<>(newSubList));
        }

        ArrayList<DataHour> updatedDataHour = weatherObj.getHourly().getData();

        // When the current block belongs to a different hour of the day than now, it is replaced
        // by a clone of the first remaining hour, so the current conditions line up with the
        // hourly list.
        if (!Utils.isSameHour(weatherObj.getCurrently().getTime(), nowInSecond)) {
            weatherObj.setCurrently(updatedDataHour.get(0).clone());
        }
        return weatherObj;
    }

    public static int getDailyPrecipIconId(@NonNull DayData day) {
        // Same rule as getCurrentPrecipIconId, but the fallback compares the day's maximum
        // temperature with 32. A blank-type day therefore counts as snow only if it never rises
        // above freezing.
        String type = day.getPrecipType();
        if ("snow".equalsIgnoreCase(type)) {
            return R.drawable.ic_snow_clear;
        } else {
            if ((type == null || type.trim().isEmpty())) {
                if (day.getTemperatureMax() <= 32) {
                    return R.drawable.ic_snow_clear;
                }
            }
            return R.drawable.ic_rain_clear;
        }
    }

    public static String getCompassDirectionLocalized(double degrees, Context context) {
        String[] directions = {
                context.getString(R.string.wind_N),
                context.getString(R.string.wind_NNE),
                context.getString(R.string.wind_NE),
                context.getString(R.string.wind_ENE),
                context.getString(R.string.wind_E),
                context.getString(R.string.wind_ESE),
                context.getString(R.string.wind_SE),
                context.getString(R.string.wind_SSE),
                context.getString(R.string.wind_S),
                context.getString(R.string.wind_SSW),
                context.getString(R.string.wind_SW),
                context.getString(R.string.wind_WSW),
                context.getString(R.string.wind_W),
                context.getString(R.string.wind_WNW),
                context.getString(R.string.wind_NW),
                context.getString(R.string.wind_NNW)
        };
        // Same sector arithmetic as getCompassDirection, but the names come from string resources
        // so they follow the app language.
        int index = (int) ((degrees + 11.25) / 22.5) % 16;
        return directions[index];
    }

    public static int getHourlyPrecipIconId(@NonNull DataHour hourData) {
        // Same snow-or-rain choice as getCurrentPrecipIconId, applied to one hour's temperature.
        String type = hourData.getPrecipType();
        if ("snow".equalsIgnoreCase(type)) {
            return R.drawable.ic_snow_clear;
        } else {
            if ((type == null || type.trim().isEmpty())) {
                if (hourData.getTemperature() <= 32) {
                    return R.drawable.ic_snow_clear;
                }
            }
            return R.drawable.ic_rain_clear;
        }
    }

    public static int getDailyPrecipTextId(@NonNull DayData day) {
        // Text counterpart of getDailyPrecipIconId with the same rule, so the label agrees with
        // the icon for the same day.
        String type = day.getPrecipType();
        if ("snow".equalsIgnoreCase(type)) {
            return R.string.snow;
        } else {
            if ((type == null || type.trim().isEmpty())) {
                if (day.getTemperatureMax() <= 32) {
                    return R.string.snow;
                }
            }
            return R.string.rain;
        }
    }

    public static String getStringResByName(@NonNull Context context, @NonNull String name) {
        // getIdentifier looks the name up at run time and returns 0 when no string resource of
        // that name exists. That case and any exception both give null, not fallback text.
        try {
            String packageName = context.getPackageName(); // Retrieve package name
            int resId = context.getResources().getIdentifier(name, "string", packageName); // Get resource ID
            if (resId == 0) return null;
            return context.getString(resId);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Enum values without a case give an empty string, and a null unit makes the switch throw
     * NullPointerException.
     */
    @NonNull
    public static String getPrecipitationUnitName(@NonNull Context context, Precipitation unit) {
        switch (unit) {
            case mm:
                return context.getString(R.string.precipitation_unit_mm);
            case in:
                return context.getString(R.string.precipitation_unit_in);
            default:
                return "";
        }
    }

    /**
     * Values not listed fall through to an empty string, and a null unit makes the switch throw
     * NullPointerException.
     */
    @NonNull
    public static String getPressureUnitName(@NonNull Context context, Pressure unit) {
        switch (unit) {
            case mmHg:
                return context.getString(R.string.pressure_unit_mmHg);
            case hPa:
                return context.getString(R.string.pressure_unit_hPa);
            case inHg:
                return context.getString(R.string.pressure_unit_inHg);
            case mbar:
                return context.getString(R.string.pressure_unit_mbar);
        }
        return "";
    }

    /**
     * Values not listed fall through to an empty string, and a null unit makes the switch throw
     * NullPointerException.
     */
    @NonNull
    public static String getWindSpeedUnitName(@NonNull Context context, WindSpeed unit) {
        switch (unit) {
            case Ms:
                return context.getString(R.string.wind_speed_unit_ms);
            case Mph:
                return context.getString(R.string.wind_speed_unit_mph);
            case Kmh:
                return context.getString(R.string.wind_speed_unit_kph);
            case Knot:
                return context.getString(R.string.wind_speed_unit_knot);
            case Fts:
                return context.getString(R.string.wind_speed_unit_fts);
        }
        return "";
    }

    /**
     * 0.5 = full
     * 0.25 = first quarter
     * 0.75 = last quarter
     * range [0, 1]
     *
     * @return : phase name
     */
    public static String getMoonPhaseName(double value, Context context) {
        // Returns an empty string for a null context and for values outside [0, 1], since no
        // branch matches them.
        String phase = "";
        if (context == null) {
            return phase;
        }
        // The quarters and the full moon each own a band of ±0.01 around their exact value, with
        // crescents and gibbous phases in between: 0.245 gives first quarter, 0.3 waxing gibbous
        // and 0.505 full. Exactly 0 and exactly 1 both mean new moon but come from two different
        // string resources.
        if (value == 0) {
            phase = context.getString(R.string.moon_phase_new);
        } else if (0 < value && value < 0.24) {
            phase = context.getString(R.string.moon_phase_waxing_crescent);
        } else if (0.24 <= value && value <= 0.26) {
            phase = context.getString(R.string.moon_phase_first_quarter);
        } else if (0.26 < value && value < 0.49) {
            phase = context.getString(R.string.moon_phase_waxing_gibbous);
        } else if (0.49 <= value && value <= 0.51) {
            phase = context.getString(R.string.moon_phase_full);
        } else if (0.51 < value && value < 0.74) {
            phase = context.getString(R.string.moon_phase_waning_gibbous);
        } else if (0.74 <= value && value <= 0.76) {
            phase = context.getString(R.string.moon_phase_last_quarter);
        } else if (0.76 < value && value < 1.0) {
            phase = context.getString(R.string.moon_phase_waning_crescent);
        } else if (value == 1.0) {
            phase = context.getString(R.string.moon_phase_new_moon);
        }
        return phase;
    }

    public static String translateTextOrTrim(String originText, Context context) {
        // In an English default locale the text is returned trimmed, with no lookup, and null
        // becomes "".
        if (isDefaultLocaleEnglish()) {
            return originText == null ? "" : originText.trim();
        }
        // Unlike translateForecastText, no words are stripped before lookup, so phrases such as
        // "possible light rain" can match their own case.
        String translated = translateConditionWithAnd(originText, context);
        return translated == null ? (originText == null ? "" : originText.trim()) : translated;
    }

    public static String formatTime(Context context, long timeInSecond, int timeZone) {
        String TIME_H_12 = "hh:mm a";
        String TIME_H_24 = "HH:mm";
        // The 12-hour option is stored as the text "true" or "false", and a missing value parses
        // as false, so 24-hour is the default. A time of 14:05 shows as "02:05 PM" or "14:05".
        if (Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_format_time_12h_option", context))) {
            // Seconds are multiplied by 1000 because the formatter takes milliseconds.
            return DateTimeUtils.formatWithPattern(timeInSecond * 1000, timeZone, TIME_H_12);
        } else {
            return DateTimeUtils.formatWithPattern(timeInSecond * 1000, timeZone, TIME_H_24);
        }
    }

    public static String getWindDescription(Context context, float speed_ms) {
        String ret;
        // Bands in metres per second: below 3 is a light breeze, 3 to under 6 a gentle breeze, 6
        // to under 8 a breeze, 8 to under 11 a strong breeze, and 11 or more a gale. For example,
        // 7.5 gives breeze.
        if (speed_ms < 3) {
            ret = context.getString(R.string.wind_speed_light_breeze);
        } else if (speed_ms < 6) {
            ret = context.getString(R.string.wind_speed_gentle_breeze);
        } else if (speed_ms < 8) {
            ret = context.getString(R.string.wind_speed_breeze);
        } else if (speed_ms < 11) {
            ret = context.getString(R.string.wind_speed_strong_breeze);
        } else {
            ret = context.getString(R.string.wind_speed_gale);
        }
        return ret;
    }

    public static String formatWindSpeed(@NonNull Context context, double speedInMph) {
        // The input is always in mph. Preference 0 (the default) shows km/h, 1 shows mph and any
        // other value m/s, each rounded to a whole number: 10 mph gives "16" km/h, "10" mph or "4"
        // m/s.
        final int unit = PrefHelper.getIntSPR("key_weather_wind_speed_unit", context, 0);
        if (unit == 0) {
            return Math.round(mphToKmh(speedInMph)) + " " + context.getString(R.string.wind_speed_unit_kph);
        } else if (unit == 1) {
            return Math.round(speedInMph) + " " + context.getString(R.string.wind_speed_unit_mph);
        } else {
            return Math.round(mphToMs(speedInMph)) + " " + context.getString(R.string.wind_speed_unit_ms);
        }
    }

    public static void openWebsite(Context context) {
        String url = "https://appinfo.example/";
        Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A failure to start the activity, such as no app able to view the URL, is swallowed so
        // the caller is unaffected.
        try {
            context.startActivity(openURL);
        } catch (Exception ignore) {
        }
    }

    public static boolean is12HourFormat(Context context) {
        // Reads the same preference as formatTime, so both agree on 12-hour versus 24-hour
        // display.
        return Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_format_time_12h_option", context));
    }

    private static boolean isGzip(byte[] data) {
        // GZIP_MAGIC is 0x8b1f, and gzip data starts with it in little-endian order, so byte 0
        // must be 0x1f and byte 1 must be 0x8b. The array needs at least two bytes; a one-byte
        // array throws here, and the catch in gunzipToString turns that into an empty result.
        return data[0] == (byte) (GZIPInputStream.GZIP_MAGIC & 0xFF) &&
                data[1] == (byte) ((GZIPInputStream.GZIP_MAGIC >> 8) & 0xFF);
    }

    public static boolean isEnglishLocale(Context context) {
        // Reads the app's resource configuration, which can differ from the JVM default used by
        // isDefaultLocaleEnglish. Any failure reports false.
        boolean isEnglishDevice = false;
        try {
            Locale locale;
            // From Android 7 (API 24) the configuration holds a priority list of locales, and its
            // first entry is used; older versions have a single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            // Compare the language code of the configuration locale with "en" (English)
            isEnglishDevice = locale.getLanguage().equalsIgnoreCase("en");
        } catch (Exception ignored) {
        }
        return isEnglishDevice;
    }

    public static boolean isFahrenheit(Context context) {
        // The option is stored as text, so only "true" in any case turns Fahrenheit on; null or
        // any other value gives false.
        return Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_fahrenheit_temperature", context));
    }

    public static boolean isGpsEnabled(@NonNull Context context) {
        // Checks only the GPS provider; network-based location being on does not count.
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkConnected(Context context) {
        // Any exception leaves the result false, the same as having no connected active network.
        boolean result = false;
        try {
            ConnectivityManager conMgr =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr.getActiveNetworkInfo() != null
                    && conMgr.getActiveNetworkInfo().isConnected()) {
                result = true;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static String bytesToHex(final byte[] bytes) {
        // Two characters per byte, high half first: {0x0A, (byte) 0xFF} gives "0aff".
        final char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; ++j) {
            // Masking with 0xFF turns a negative byte into 0–255 before it is split, so (byte)
            // 0xFF yields index 15 twice instead of a negative index.
            final int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_CHARS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static boolean isRtl(Context context) {
        // Uses the configuration's layout direction, which follows the locale, not the direction
        // of any single view.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private static byte[] gzip(final String text) {
        // Compresses the UTF-8 bytes of the text and returns null on any failure.
        try {
            final ByteArrayOutputStream rstBao = new ByteArrayOutputStream(text.length());
            final GZIPOutputStream zos = new GZIPOutputStream(rstBao);
            zos.write(text.getBytes(StandardCharsets.UTF_8));
            // The gzip stream is closed before the bytes are read because closing writes the gzip
            // trailer; reading first would give incomplete data.
            zos.close();
            final byte[] bytes = rstBao.toByteArray();
            rstBao.close();
            return bytes;
        } catch (Exception ignored) {
        }
        return null;
    }

    public static boolean isDefaultLocaleEnglish() {
        // Uses the process-wide default locale, unlike isEnglishLocale, which reads the resource
        // configuration.
        return Locale.getDefault().getLanguage().equals("en");
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        // 212 °F gives (212 − 32) / 1.8 = 100 °C.
        return (fahrenheit - 32) / 1.8;
    }


    public static boolean isSameHour(long timeInSecond, long otherTimeInSecond) {
        // Compares only the hour of day in the device's default time zone and ignores the date, so
        // 10:05 today and 10:50 tomorrow count as the same hour.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInSecond * 1000);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        Calendar otherCalendar = Calendar.getInstance();
        otherCalendar.setTimeInMillis(otherTimeInSecond * 1000);
        int otherHour = otherCalendar.get(Calendar.HOUR_OF_DAY);

        return hour == otherHour;
    }

    public static String formatPressureAtm(double hpa) {
        // 1013.25 hPa gives 1.00008, shown as "1.000" atm.
        hpa *= 0.000987;
        return String.format("%.3f", hpa);
    }

    private static void updateAllWidgets(Context context) {
        // Sends one broadcast per provider class, nine in all. sendWidgetUpdate already catches
        // its own errors, so the outer catch only guards the calls themselves.
        try {
            updateWidgetPro(context);
            updateWidgetTransPro(context);
            updateNewWidgetTransPro(context);
            updateKWidgetPro(context);

            updateWidgetTransProBlack(context);
            updateNewWidgetTransProBlack(context);
            updateKWidgetProBlack(context);

            updateWidget1x1(context);
            updateWidget1x1Black(context);
        } catch (Exception ignored) {
        }
    }

    public static String formatPressureInHg(double hpa) {
        // 1013.25 hPa × 0.02952998 = 29.921 inHg.
        hpa *= 0.02952998;
        return String.format("%.3f", hpa);
    }

    public static void loadImage(Context context, final int drawableId, ImageView target) {
        // A null context is ignored, and Glide failures are logged rather than thrown.
        if (context == null) return;
        try {
            // The same drawable serves as the image, the placeholder and the error image, so the
            // view shows that icon however the load ends.
            Glide.with(context)
                    .load(drawableId)
                    .centerCrop()
                    .placeholder(drawableId)
                    .error(drawableId)
                    .into(target);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static String formatPressureMbar(double hpa) {
        // hPa and millibar are equal, so the value is only formatted to two decimals.
        return String.format("%.2f", hpa);
    }

    public static String formatWindText(Context context, String windSpeedText) {
        try {
            // The text is read as a number in m/s for the description, so "5.2" gives the wind
            // label, "5.2" and the gentle-breeze text in brackets. If it does not parse, as with
            // "5 km/h", only the label and the raw text are returned.
            float windSpeed = Float.parseFloat(windSpeedText);
            return context.getString(R.string.wind_string) + " " + windSpeedText + " (" + getWindDescription(context, windSpeed) + ")";
        } catch (Exception e) {
            return context.getString(R.string.wind_string) + " " + windSpeedText;
        }
    }

    /**
     * The UV rows of the detail lists: the UV label and the value.
     */
    public static String formatUvIndexText(Context context, String uvIndexText) {
        return context.getString(R.string.layer_uv_index) + " " + uvIndexText;
    }

    public static String formatPressureMmHg(double hpa) {
        // 1013.25 hPa × 0.7500616 = 759.9999, shown as "760.000".
        hpa *= 0.7500616;
        return String.format("%.3f", hpa);
    }

    public static WeatherObj parseWeather(String data) {
        try {
            Gson gson = new Gson();
            // Parsed in two steps: first into a JsonObject, so malformed JSON fails here, then
            // mapped onto WeatherObj through an anonymous TypeToken. Any failure prints the stack
            // trace and returns null.
            JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
            Type type = new TypeToken<WeatherObj>() {
            }.getType();
            return gson.fromJson(jsonObject, type);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static double mphToMs(double speed) {
        // 1000 / 2236.932 is about 0.44704, the number of metres per second in one mph, so 10 mph
        // gives 4.47.
        return speed * 1000 / 2236.932;
    }

    @Nullable
    public static CurrentAddr parseCurrentAddr(String s) {
        try {
            Gson gson = new Gson();
            // Same two-step parse as parseWeather, but failures are silent and give null, which is
            // why the result is marked @Nullable.
            JsonObject jsonObject = gson.fromJson(s, JsonObject.class);
            Type type = new TypeToken<CurrentAddr>() {
            }.getType();
            return gson.fromJson(jsonObject, type);
        } catch (Exception ignored) {

        }
        return null;
    }

    public static double mmToInches(double val) {
        // 0.03937 inches per millimetre: 25.4 mm gives about 1.0 in.
        return val * 3.937E-2;
    }

    private static String randomAlphaNumeric(int count) {
        // Draws count characters uniformly from the 62 digits and ASCII letters using
        // SecureRandom; a count of 0 gives "".
        Random random = new SecureRandom();
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    public static double mphToKmh(double speed) {
        // Dividing by 0.62137 miles per kilometre converts mph to km/h: 60 mph gives about 96.6.
        return speed / 0.62137;
    }

    public static String readCityFile(@NonNull Context context, @NonNull String cityCode) {
        // Reads assets/cities/<cityCode>.txt as UTF-8.
        final String path = String.format("cities/%s.txt", cityCode);
        BufferedReader buffer = null;
        try {
            buffer = new BufferedReader(new InputStreamReader(context.getAssets().open(path), "UTF-8"));
            final StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks, so all lines are joined with no separator before the
            // final trim.
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString().trim();
        } catch (IOException e) {
            DebugLog.loge(e);
        } finally {
            // The reader is closed in finally, whether reading succeeded or not.
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException ignored) {
                }
            }
        }
        return "";
    }

    public static String decodeSecret(String encodedValue) {
        // Null or empty input gives null, as does any failure below.
        if (encodedValue == null || encodedValue.isEmpty()) {
            return null;
        }

        try {
            // Drops five characters from each end, then removes the five at positions 10–14,
            // matching the layout encodeSecret builds. Input shorter than 25 characters makes a
            // substring throw, so it returns null.
            encodedValue = encodedValue.substring(0, encodedValue.length() - 5).substring(5);
            final String tmpSk = encodedValue.substring(0, 10) + encodedValue.substring(15);
            // The remainder is Base64-decoded, then gunzipped (or taken as plain bytes when it
            // lacks the gzip header), and finally URL-decoded.
            return Utils.urlDecode(Utils.gunzipToString(Base64.decode(tmpSk, Base64.DEFAULT)));
        } catch (Exception ignored) {
            return null;
        }
    }

    public static void updateWidgetsOnMain(final Context context) {
        // Posting to the main looper returns at once, and the broadcasts go out later on the main
        // thread, whichever thread called this.
        new Handler(Looper.getMainLooper()).post(() -> updateAllWidgets(context));
    }

    public static void dismissProgressDialog() {
        try {
            // The field is cleared even if the dialog was not showing; if dismiss throws, the
            // field stays set.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    public static void sendWidgetUpdate(Context context, Class<?> widgetClass) {
        // A null context returns silently.
        if (context == null) return;

        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName provider = new ComponentName(context, widgetClass);
            int[] widgetIds = manager.getAppWidgetIds(provider);

            // Broadcasts only when at least one widget of this provider has been placed, so
            // providers with no instances get nothing.
            if (widgetIds != null && widgetIds.length > 0) {
                // Sends an explicit intent to the provider class with the standard update action,
                // all of its widget IDs and the boolean extra PARAM_UPDATE_FROM_MAIN set to true.
                Intent updateIntent = new Intent(context, widgetClass);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                updateIntent.putExtra("PARAM_UPDATE_FROM_MAIN", true);
                context.sendBroadcast(updateIntent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private static String translateConditionWithAnd(String input, Context context) {
        // Tries the whole phrase first. If that fails and the phrase contains "and", each side is
        // translated separately and two matches are joined with " & ".
        if (input == null || context == null) return null;
        try {
            String translated = translateCondition(input, context);
            if (translated != null) return translated;

            if (input.contains("and")) {
                int andIndex = input.indexOf("and");
                String beforeAnd = input.substring(0, andIndex).trim();
                // andIndex + 4 skips "and" plus the following space. For "cloudy and windy", which
                // has no direct match, the sides are "cloudy" and "windy", and their translations
                // are joined with " & ". If "and" is at the very end, this substring throws and
                // the catch returns null.
                String afterAnd = input.substring(andIndex + 4).trim();

                String translatedBefore = translateCondition(beforeAnd, context);
                String translatedAfter = translateCondition(afterAnd, context);

                // If either half is unknown, the result is null rather than a half-translated
                // phrase.
                if (translatedBefore != null && translatedAfter != null) {
                    return translatedBefore + " & " + translatedAfter;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static void updateWidget1x1(Context context) {
        // Each update* helper targets one provider class through sendWidgetUpdate.
        sendWidgetUpdate(context, Widget1x1Pro.class);
    }

    private static String translateCondition(String input, Context context) {
        if (input == null || context == null) return null;
        // Matching is exact after trimming and lowercasing, and several source wordings share one
        // string: "few clouds", "clear" and "clear sky" all give the clear-sky text.
        input = input.trim().toLowerCase();
        switch (input) {
            case "few clouds":
            case "clear":
            case "clear sky":
                return context.getString(R.string.condition_clear_sky);
            case "scattered clouds":
            case "partly cloudy":
                return context.getString(R.string.condition_partly_cloudy);
            case "broken clouds":
            case "mostly cloudy":
                return context.getString(R.string.condition_mostly_cloudy);
            case "blowing snow":
                return context.getString(R.string.condition_blowing_snow);
            case "breezy":
                return context.getString(R.string.condition_breezy);
            case "breezy, light wind":
                return context.getString(R.string.cond_breezy_light_wind);
            case "drizzle or light rain":
                return context.getString(R.string.condition_drizzle_or_light_rain);
            case "humid and overcast":
                return context.getString(R.string.condition_humid_and_overcast);
            case "humid and mostly cloudy":
                return context.getString(R.string.cond_humid_mostly_cloudy);
            case "light drizzle":
                return context.getString(R.string.condition_light_drizzle);
            case "mostly clear":
                return context.getString(R.string.condition_mostly_clear);
            case "patchy light drizzle":
                return context.getString(R.string.condition_patchy_light_drizzle);
            case "thundery outbreaks":
            case "thundery outbreaks possible":
                return context.getString(R.string.condition_thundery_outbreaks);
            case "light shower snow":
            case "light snow showers":
                return context.getString(R.string.condition_light_snow_showers);
            case "light sleet showers":
                return context.getString(R.string.condition_light_sleet_showers);
            case "patchy light rain":
                return context.getString(R.string.condition_patchy_light_rain);
            case "haze":
                return context.getString(R.string.condition_haze);
            case "mist":
                return context.getString(R.string.cond_mist);
            case "wintry mix":
                return context.getString(R.string.condition_wintry_mix);
            case "patchy light snow":
                return context.getString(R.string.condition_patchy_light_snow);
            case "humid and partly cloudy":
                return context.getString(R.string.condition_humid_partly_cloudy);
            case "rain and snow":
                return context.getString(R.string.condition_rain_and_snow);
            case "smoke":
                return context.getString(R.string.cond_smoke);
            case "freezing drizzle or light rain":
                return context.getString(R.string.cond_freezing_drizzle);
            case "light rain and humid":
            case "possible light rain and humid":
                return context.getString(R.string.condition_light_rain_and_humid);
            case "patchy sleet possible":
            case "patchy sleet":
                return context.getString(R.string.cond_patchy_sleet_possible);
            case "heavy rain at times":
                return context.getString(R.string.condition_heavy_rain_at_times);
            case "flurries or light snow":
                return context.getString(R.string.condition_snow);
            case "cloudy":
                return context.getString(R.string.cond_cloudy);
            case "rain and breezy":
                return context.getString(R.string.cond_rain_breezy);
            case "light rain shower":
                return context.getString(R.string.cond_light_rain_shower);
            case "torrential rain shower":
                return context.getString(R.string.cond_torrential_rain_shower);
            case "heavy snow":
                return context.getString(R.string.cond_heavy_snow);
            case "patchy heavy snow":
                return context.getString(R.string.cond_patchy_heavy_snow);
            case "smoky":
                return context.getString(R.string.cond_smoky);
            case "hurricane":
                return context.getString(R.string.cond_hurricane);
            case "windy":
                return context.getString(R.string.cond_wind);
            case "fog":
                return context.getString(R.string.cond_fog);
            case "foggy":
                return context.getString(R.string.cond_foggy);
            case "moderate rain at times":
                return context.getString(R.string.cond_moderate_rain_at_times);
            case "light intensity drizzle":
                return context.getString(R.string.cond_light_drizzle);
            case "moderate or heavy sleet showers":
                return context.getString(R.string.cond_moderate_heavy_sleet_showers);
            case "heavy rain":
                return context.getString(R.string.cond_heavy_rain);
            case "light sleet":
                return context.getString(R.string.cond_light_sleet);
            case "moderate or heavy snow showers":
                return context.getString(R.string.cond_moderate_heavy_snow_showers);
            case "thunderstorms":
                return context.getString(R.string.cond_thunderstorms);
            case "tropical storm":
                return context.getString(R.string.cond_tropical_storm);
            case "very heavy rain":
                return context.getString(R.string.cond_very_heavy_rain);
            case "sunny":
                return context.getString(R.string.cond_sunny);
            case "moderate or heavy rain with thunder":
                return context.getString(R.string.cond_heavy_rain_with_thunder);
            case "blowing or drifting snow":
                return context.getString(R.string.cond_blowing_drifting_snow);
            case "blowing dust or sandstorm":
                return context.getString(R.string.cond_blowing_dust_sandstorm);
            case "rain with visible sun":
                return context.getString(R.string.cond_rain_with_visible_sun);
            case "snow flurries with visible sun":
                return context.getString(R.string.cond_snow_flurries_with_visible_sun);
            case "moderate or heavy rain shower":
                return context.getString(R.string.cond_heavy_rain_shower);
            case "freezing rain":
                return context.getString(R.string.cond_freezing_rain);
            case "humid":
                return context.getString(R.string.cond_humid);
            case "notably strong thunderstorms":
                return context.getString(R.string.cond_notably_strong_thunderstorms);
            case "overcast clouds":
            case "overcast":
                return context.getString(R.string.cond_overcast);
            case "numerous thunderstorms spread across up to 50% of the forecast area":
                return context.getString(R.string.condition_numerous_thunderstorms);
            case "frigid conditions, low temperatures, or ice crystals":
                return context.getString(R.string.condition_frigid_conditions);
            case "drizzle":
                return context.getString(R.string.cond_drizzle);
            case "patchy snow possible":
            case "patchy snow":
                return context.getString(R.string.cond_patchy_snow_possible);
            case "patchy moderate snow":
                return context.getString(R.string.cond_patchy_moderate_snow);
            case "patchy rain nearby":
                return context.getString(R.string.cond_patchy_rain_nearby);
            case "patchy rain possible":
            case "patchy rain":
                return context.getString(R.string.cond_patchy_rain_possible);
            case "light rain":
            case "possible light rain":
                return context.getString(R.string.cond_light_rain);
            case "light snow":
                return context.getString(R.string.cond_light_snow);
            case "rain":
            case "moderate rain":
                return context.getString(R.string.cond_rain);
            case "rain and humid":
                return context.getString(R.string.condition_rain_and_humid);
            case "patchy light snow with thunder":
                return context.getString(R.string.cond_patchy_light_snow_with_thunder);
            case "patchy light rain with thunder":
                return context.getString(R.string.cond_patchy_light_rain_with_thunder);
            case "snow":
                return context.getString(R.string.cond_snow);
            case "moderate snow":
                return context.getString(R.string.cond_moderate_snow);
            case "thunderstorms covering less than 1/8 of the forecast area":
                return context.getString(R.string.cond_thunderstorms_less_than_18);
            case "sleet":
                return context.getString(R.string.cond_sleet);
            case "blizzard":
                return context.getString(R.string.cond_blizzard);
            case "moderate or heavy snow with thunder":
                return context.getString(R.string.cond_moderate_heavy_snow_with_thunder);
            case "moderate or heavy sleet":
                return context.getString(R.string.cond_moderate_heavy_sleet);
            case "freezing fog":
                return context.getString(R.string.cond_freezing_fog);
            case "heavy intensity rain":
                return context.getString(R.string.condition_heavy_intensity_rain);
            case "light freezing rain":
                return context.getString(R.string.condition_light_freezing_rain);
            case "hot":
                return context.getString(R.string.condition_hot);
            default:
                // Unknown wording returns null, so callers can try splitting on "and" or show the
                // untranslated text.
                return null;
        }
    }

    public static void updateWidget1x1Black(Context context) {
        sendWidgetUpdate(context, Widget1x1ProBlack.class);
    }

    public static String encodeSecret(String sk) {
        // The gzip output is Base64-encoded, and Base64.DEFAULT inserts a line break every 76
        // characters.
        final String base64sk = Base64.encodeToString(gzip(sk), Base64.DEFAULT);
        // Five random characters are inserted after the first ten, and five more are added at each
        // end.
        final String tmpSk = base64sk.substring(0, 10) + randomAlphaNumeric(5) + base64sk.substring(10);
        final String oneSignature = randomAlphaNumeric(5) + tmpSk + randomAlphaNumeric(5);
        // Line breaks are removed so the result is one line, then the whole string is URL-encoded,
        // which turns Base64 characters such as "+", "/" and "=" into %XX escapes.
        return urlEncode(oneSignature.replace("\n", ""));
    }

    public static void updateKWidgetPro(Context context) {
        sendWidgetUpdate(context, KWidgetPro.class);
    }

    private static String gunzipToString(final byte[] compressed) {
        // Null or empty input gives an empty string, and any read failure below also leaves the
        // result empty.
        String rst = "";
        if (compressed == null || compressed.length == 0) return rst;
        try {
            if (isGzip(compressed)) {
                final GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(compressed));
                final BufferedReader bf = new BufferedReader(new InputStreamReader(gis, "UTF-8"));
                StringBuffer outStr = new StringBuffer();
                String line;
                // Lines are joined without separators, so line breaks inside the compressed text
                // are lost.
                while ((line = bf.readLine()) != null) {
                    outStr.append(line);
                }
                rst = outStr.toString();
            } else {
                // Data without the gzip header is read as-is with the platform's default charset.
                rst = new String(compressed);
            }
        } catch (Exception ignored) {
        }
        return rst;
    }

    public static void updateKWidgetProBlack(Context context) {
        sendWidgetUpdate(context, KWidgetProBlack.class);
    }

    public static int getWidgetBackgroundId(String iconCode) {
        // Besides the codes known to getWeatherIconId, this also handles "sleet" and "night". Null
        // and unknown codes get a default background distinct from the "cloudy" one.
        if (iconCode == null) return R.drawable.cloudybg_default;
        switch (iconCode) {
            case "clear-day":
                return R.drawable.clear_daybg;
            case "clear-night":
                return R.drawable.clear_nightbg;
            case "rain":
                return R.drawable.rainbg;
            case "snow":
                return R.drawable.snowbg;
            case "sleet":
                return R.drawable.sleetbg;
            case "wind":
                return R.drawable.windbg;
            case "fog":
                return R.drawable.fogbg;
            case "cloudy":
                return R.drawable.cloudybg;
            case "partly-cloudy-day":
                return R.drawable.partly_cloudy_daybg;
            case "partly-cloudy-night":
                return R.drawable.partly_cloudy_nightbg;
            case "night":
                return R.drawable.nightbg;
            default:
                return R.drawable.cloudybg_default;
        }
    }

    public static void updateWidgetPro(Context context) {
        sendWidgetUpdate(context, WidgetPro.class);
    }

    public static int getWidgetIconId(String iconCode) {
        // Uses the same set of codes as getWidgetBackgroundId, mapped to widget icons, with its
        // own default for null and unknown codes.
        if (iconCode == null) return R.drawable.cloudy_w_default;
        switch (iconCode) {
            case "clear-day":
                return R.drawable.clear_day_w;
            case "clear-night":
                return R.drawable.clear_night_w;
            case "rain":
                return R.drawable.rain_w;
            case "snow":
                return R.drawable.snow_w;
            case "sleet":
                return R.drawable.sleet_w;
            case "wind":
                return R.drawable.wind_w;
            case "fog":
                return R.drawable.fog_w;
            case "cloudy":
                return R.drawable.cloudy_w;
            case "partly-cloudy-day":
                return R.drawable.partly_cloudy_day_w;
            case "partly-cloudy-night":
                return R.drawable.partly_cloudy_night_w;
            case "night":
                return R.drawable.night_w;
            default:
                return R.drawable.cloudy_w_default;
        }
    }

    public static void updateNewWidgetTransPro(Context context) {
        sendWidgetUpdate(context, NewWidgetTransPro.class);
    }

    public static String formatDate(long utcMillis, String pattern) {
        // Uses the device's default locale and time zone, and DateFormat.format accepts the long
        // as a Number of milliseconds. An invalid pattern throws IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(utcMillis);
    }

    public static void updateNewWidgetTransProBlack(Context context) {
        sendWidgetUpdate(context, NewWidgetTransProBlack.class);
    }

    public static String formatDateInZone(long dateInMillis, String timeZone, String pattern) {
        // Converts to the zone with the given ID, such as "Europe/Paris". An unknown ID throws
        // inside Joda-Time, and the device's default zone is used instead.
        DateTime d = new DateTime(dateInMillis);
        DateTime result;
        try {
            result = d.withZone(DateTimeZone.forID(timeZone));
        } catch (Exception ignored) {
            // The default java.util.TimeZone is converted to a Joda-Time zone, and its ID is
            // looked up again.
            result = d.withZone(DateTimeZone.forID(
                    DateTimeZone.forTimeZone(TimeZone.getDefault()).toString()));
        }
        return result.toString(DateTimeFormat.forPattern(pattern));
    }

    public static void updateWidgetTransPro(Context context) {
        sendWidgetUpdate(context, WidgetTransPro.class);
    }

    public static String getDayOfWeekName(long utcTimeInSecond, String timeZone, Context context) {
        // An unknown zone ID makes TimeZone.getTimeZone return GMT, so the weekday is then
        // computed in GMT.
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(utcTimeInSecond * 1000);
        // Seconds are converted to milliseconds and the weekday is read in that zone, so the same
        // instant can give different days in different zones.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String dayOfWeekName = "";
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                dayOfWeekName = context.getString(R.string.sunday);
                break;

            case Calendar.MONDAY:
                dayOfWeekName = context.getString(R.string.monday);
                break;

            case Calendar.TUESDAY:
                dayOfWeekName = context.getString(R.string.tuesday);
                break;

            case Calendar.WEDNESDAY:
                dayOfWeekName = context.getString(R.string.wednesday);
                break;

            case Calendar.THURSDAY:
                dayOfWeekName = context.getString(R.string.thursday);
                break;

            case Calendar.FRIDAY:
                dayOfWeekName = context.getString(R.string.friday);
                break;

            case Calendar.SATURDAY:
                dayOfWeekName = context.getString(R.string.saturday);
                break;
        }
        return dayOfWeekName;
    }

    public static void updateWidgetTransProBlack(Context context) {
        sendWidgetUpdate(context, WidgetTransProBlack.class);
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 14 (API 34) a runtime receiver must state whether it is exported, and
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.registerReceiver(receiver, filter);
        } else {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    public static int getSmallIconId(String iconCode) {
        // Null, "cloudy" and unknown codes share the same notification icon.
        if (iconCode == null) return R.drawable.notimg;
        switch (iconCode) {
            case "clear-day":
                return R.drawable.not_clear_day;
            case "clear-night":
                return R.drawable.not_clear_night;
            case "rain":
                return R.drawable.not_rain;
            case "snow":
                return R.drawable.not_snow;
            case "wind":
                return R.drawable.not_wind;
            case "fog":
                return R.drawable.not_fog;
            case "cloudy":
                return R.drawable.notimg;
            case "partly-cloudy-day":
                return R.drawable.not_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.not_partly_cloudy_night;
            default:
                return R.drawable.notimg;
        }
    }

    public static String stripAccents(String s) {
        try {
            // NFD splits accented letters into a base letter plus combining marks, which are then
            // removed. đ and Đ have no decomposition, so they are mapped by hand first: "café"
            // gives "cafe" and "đường" gives "duong". Any remaining non-ASCII character is
            // dropped, and a null input throws inside the try and is returned as null.
            s = Normalizer.normalize(s, Normalizer.Form.NFD);
            s = s.replaceAll("đ", "d");
            s = s.replaceAll("Đ", "D");
            s = s.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
            s = s.replaceAll("[^\\p{ASCII}]", "");
            s = s.replaceAll("\\p{M}", "");
        } catch (Exception ignored) {
        }
        return s;
    }

    public static int getLargeIconId(String iconCode) {
        // Null, "cloudy" and unknown codes all share the default large icon.
        if (iconCode == null) return R.drawable.not_large;
        switch (iconCode) {
            case "clear-day":
                return R.drawable.not_clear_largeday;
            case "clear-night":
                return R.drawable.not_clear_largenight;
            case "rain":
                return R.drawable.not_rain_large;
            case "snow":
                return R.drawable.not_snow_large;
            case "wind":
                return R.drawable.not_windl;
            case "fog":
                return R.drawable.not_fog_large;
            case "cloudy":
                return R.drawable.not_large;
            case "partly-cloudy-day":
                return R.drawable.not_partly_cloudy_largeday;
            case "partly-cloudy-night":
                return R.drawable.not_partly_cloudy_largenight;
            default:
                return R.drawable.not_large;
        }
    }

    public static void sendEmail(Context context, String sendToEmail, String subject, String sendUsing) {
        // SENDTO with a bare "mailto:" URI limits the chooser to email apps, and the address and
        // subject are passed as extras.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("mailto:"));
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{sendToEmail});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            context.startActivity(Intent.createChooser(sendIntent, sendUsing));
        } catch (Exception ignored) {
            // If no activity can handle the intent, a short toast with the error text is shown
            // through the application context.
            Toast.makeText(context.getApplicationContext(),
                    context.getString(R.string.error_send_email),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static float max(float[] floatArray) {
        // Mirror of min: needs at least one element and returns the largest, so {3.5, -1, 2} gives
        // 3.5.
        float maxVal = floatArray[0];

        for (int i = 1; i < floatArray.length; i++) {
            if (floatArray[i] > maxVal) {
                maxVal = floatArray[i];
            }
        }

        return maxVal;
    }

    public static void setTextAutoTranslate(Context context, String text, TextView textView) {
        // Passes isDefaultLocaleEnglish as skipTranslation, so an English default locale shows the
        // text as given, trimmed.
        setTranslatedText(context, text, isDefaultLocaleEnglish(), textView);
    }
}
