/*
 * Stores app state in Android SharedPreferences spread over five files. PREF_ROOT holds general
 * settings and the weather key map, PREF_WEATHER_DATA raw weather JSON, PREF_HOURLY_WEATHER_DATA
 * hourly JSON, PREF_WIDGET_DATA widget and notification objects, and PREF_WEATHER_SPR flags,
 * counters and ad limits. Objects are turned into JSON with Gson on write and parsed back on read,
 * and reads return null or a default for a missing or unparsable entry. Every editor here is
 * committed with apply. Most writers return quietly on a null context while most readers do not
 * check it. The gift, full-ad and ad-click times go through the SharedPreference utility instead.
 */
package com.info.weather.forecast.data;

import app.notification.WeatherNotificationData;

import app.settings.RemoteConfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class PrefHelper {
    public static final String PREF_ROOT = "PREF_WEATHER_ROOT";
    private static final String WEATHER_DATA_KEY_MAP = "key_data_map";
    public static final String WEATHER_DATA_IS_NEED_UPDATE = "key_data_need_update";
    private static final String WEATHER_DATA_KEY_MAP_LAST_UPDATE = "key_data_map_lastupdate";
    private static final String WIDGET_APP_IDS = "key_widget_app_ids";
    private static final String PREF_WEATHER_DATA = "PREF_WEATHER_DATA";
    private static final String PREF_WEATHER_SPR = "PREF_WEATHER_SPR";
    private static final String PREF_WIDGET_DATA = "PREF_WIDGET_DATA";
    public static final String PREF_HOURLY_WEATHER_DATA = "PREF_HOURLY_WEATHER_DATA";
    /**
     * Holds the first-open time in milliseconds; 0 means not yet recorded.
     */
    private static final String KEY_TIME_FIRST_OPEN_APP = "key_time_first_open_app";
    private static final String RADAR_TYPE = "key_type_radar";
    private static final String NOTIFY_DATA = "key_notify_data";
    private static final String GIFT_SHOW_TIME = "key_gift_ads_show_time";
    private static final String HAS_SHOW_DLG_PERMISSION = "key_has_show_dlg_permission";
    private static final String OPA_SHOW_TIME = "key_full_ads_show_time";
    private static final String KEY_NUM_CANCEL_SETTING_HIGH_GPS = "key_num_cancel_high_gps";
    private static final String KEY_REMOVE_ADS = "key_remove_ads";

    /**
     * Holds an absolute expiry time in milliseconds, not a flag.
     */
    private static final String KEY_REMOVE_ADS_24H = "key_remove_ads_24h";
    private static final String ADS_CLICKED_TIME = "key_ads_click_time";

    /**
     * Drops every hourly entry at once; the prefix overload below removes only matching keys.
     */
    public static void clearHourlyWeatherData(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_HOURLY_WEATHER_DATA,
                Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }

    /**
     * Cached per instance on first use by the boolean helpers, the only non-static methods here,
     * so each PrefHelper instance looks the file up once.
     */
    SharedPreferences preferencesBooleanSPR = null;

    /**
     * Defaults to false when the key was never saved.
     */
    public boolean getBooleanSPR(String key, Context context) {

        return getBooleanSPR(key, context, false);
    }

    /**
     * Writes the value plus a "<key>_value" marker set to true, and the reader trusts the value
     * only when that marker is present. For key "gps" this stores both "gps" and "gps_value".
     */
    public void saveBooleanSPR(String key, boolean value, Context context) {
        if (context == null) {
            return;
        }

        if (preferencesBooleanSPR == null) {
            preferencesBooleanSPR = context.getSharedPreferences(PREF_WEATHER_SPR,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = preferencesBooleanSPR.edit();
        edit.putBoolean(key, value);
        edit.putBoolean(key+"_value", true);
        edit.apply();
    }

    /**
     * Returns defValue unless "<key>_value" is true, so a boolean stored under the key without the
     * marker, such as by setRemoveAds, reads as defValue.
     */
    public boolean getBooleanSPR(String key, Context context, boolean defValue) {
        if (context == null) {
            return defValue;
        }

        if (preferencesBooleanSPR == null) {
            preferencesBooleanSPR = context.getSharedPreferences(PREF_WEATHER_SPR,
                    Context.MODE_PRIVATE);
        }
        if(preferencesBooleanSPR.getBoolean(key+"_value", false)){
            return preferencesBooleanSPR.getBoolean(key, defValue);
        }
        else return defValue;
    }

    /**
     * Unlike the string and boolean writers, there is no null-context check, so a null context
     * throws.
     */
    public static void saveIntSPR(String key, int value, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_WEATHER_SPR,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.apply();
    }
    /**
     * Returns 0 for a missing key.
     */
    public static int getIntSPR(String key, Context context) {

        return context.getSharedPreferences(PREF_WEATHER_SPR,
                Context.MODE_PRIVATE).getInt(
                key, 0);
    }

    public static int getIntSPR(String key, Context context, int defValue) {

        return context.getSharedPreferences(PREF_WEATHER_SPR,
                Context.MODE_PRIVATE).getInt(
                key, defValue);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences mPrefs = context.getSharedPreferences(PREF_WEATHER_SPR,
                Context.MODE_PRIVATE);
        Editor prefsEditor = mPrefs.edit();
        prefsEditor.putString(key, value);

        prefsEditor.apply();
    }

    /**
     * The default for a missing key is the string "false", not null.
     */
    public static String getStringKey(String key, Context context) {

        return context.getSharedPreferences(PREF_WEATHER_SPR,
                Context.MODE_PRIVATE).getString(
                key, "false");
    }

    /**
     * Does nothing for a null value or context. Any serialization or storage exception is
     * swallowed, leaving the previous entry in place.
     */
    public static void saveObjectSPR(Object value, String key, Context c) {
        if (value == null) {
            return;
        }

        if (c == null) {
            return;
        }

        try {
            SharedPreferences mPrefs = c.getSharedPreferences(PREF_WEATHER_SPR,
                    Context.MODE_PRIVATE);
            Editor prefsEditor = mPrefs.edit();

            Gson gson = new Gson();
            String input = gson.toJson(value);
            if (input == null) {
                return;
            }
            prefsEditor.putString(key, input);
            prefsEditor.apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null when the key is missing or blank, or when parsing fails. It also returns null
     * for a null context, because the dereference happens inside the try. The caller must cast the
     * result to the type it passed.
     */
    public static Object getObjectSPR(String key, Type type, Context c) {
        Gson gson = new Gson();
        String json;
        try {
            SharedPreferences mPrefs = c.getSharedPreferences(PREF_WEATHER_SPR,
                    Context.MODE_PRIVATE);
            json = mPrefs.getString(key, null);
            if (json == null || json.trim().isEmpty()) {
                return null;
            }
            return gson.fromJson(json.trim(), type);
        } catch (Exception e) {
        }
        return null;
    }

    public static void saveWidgetIDUpdateDate(Context c, String value) {
        if (c == null) {
            return;
        }
        SharedPreferences prefs = c.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(WIDGET_APP_IDS, value);
        editor.apply();
    }

    /**
     * Returns "" when nothing was saved.
     */
    public static String getWidgetIDUpdateDate(Context c) {
        return c.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE).getString(
                WIDGET_APP_IDS, "");
    }

    /**
     * The key is turned into text with String.valueOf, so any object works and a null key becomes
     * "null". Failures, including unboxing a null value, are logged and dropped.
     */
    public static void setInt(Context c, Object key, Integer value) {
        if (c == null) {
            return;
        }
        try {
            SharedPreferences mPrefs = c.getSharedPreferences(PREF_ROOT,
                    Context.MODE_PRIVATE);
            Editor prefsEditor = mPrefs.edit();
            prefsEditor.putInt(String.valueOf(key), value);

            prefsEditor.apply();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Uses the same String.valueOf key conversion in PREF_ROOT, so it pairs with setInt, and
     * returns def for a null context.
     */
    public static Integer getInt(Context c, Object key, Integer def) {
        if (c == null) {
            return def;
        }
        return c.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE)
                .getInt(String.valueOf(key), def);
    }
    /**
     * No null-context check, unlike most writers.
     */
    public static void saveHasShowDlgPermission(Context c, boolean value) {
        SharedPreferences prefs = c.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(HAS_SHOW_DLG_PERMISSION, value);
        editor.apply();
    }

    public static boolean getHasShowDlgPermission(Context c) {
        return c.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE).getBoolean(
                HAS_SHOW_DLG_PERMISSION, false);
    }
/**
 * Weather objects are stored under the plain key, while addresses use "<key>_addr" and
 * notification data uses a fixed key, all in PREF_WIDGET_DATA. One widget key can therefore hold
 * both a weather object and an address.
 */
public static void saveWidgetWeatherData(Context c, String key, WeatherObj weatherObj) {
        if (c == null || weatherObj == null) {
            return;
        }
        SharedPreferences preferences = c.getSharedPreferences(
                PREF_WIDGET_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        editor.putString(key, gson.toJson(weatherObj));

        editor.apply();
    }
    /**
     * Holds a single notification object, and each save replaces the previous one.
     */
    public static void saveNotifyWeatherData(Context c, WeatherNotificationData weatherNotificationData) {
        if (c == null ||weatherNotificationData == null) {
            return;
        }
        SharedPreferences preferences = c.getSharedPreferences(
                PREF_WIDGET_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        editor.putString(NOTIFY_DATA, gson.toJson(weatherNotificationData));

        editor.apply();
    }
    /**
     * Returns null when nothing was saved or when the JSON no longer parses as
     * WeatherNotificationData; in the second case the raw text is logged.
     */
    public static WeatherNotificationData getNotifyWeatherData(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(
                PREF_WIDGET_DATA, Context.MODE_PRIVATE);
        String json = preferences.getString(NOTIFY_DATA, null);
        if (json == null) {
            return null;
        }

        try {
            Type type = new TypeToken<WeatherNotificationData>() {
            }.getType();
            Gson gson = new Gson();

            return gson.fromJson(json, type);
        } catch (Exception e) {
            Log.d("weather app", "decode notify obj from json fail: " + json, e);
            return null;
        }
    }
    /**
     * Suffixes the key so the address sits beside the weather object saved under the same key.
     */
    public static void saveWidgetAddrData(Context c, String key, Address addr) {
        if (c == null || addr == null) {
            return;
        }
        SharedPreferences preferences = c.getSharedPreferences(
                PREF_WIDGET_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        editor.putString(key + "_addr", gson.toJson(addr));

        editor.apply();
    }

    /**
     * Reads the "_addr" entry written by saveWidgetAddrData, and returns null when it is absent or
     * unparsable.
     */
    public static Address getWidgetAddrData(Context c, String key) {
        SharedPreferences preferences = c.getSharedPreferences(
                PREF_WIDGET_DATA, Context.MODE_PRIVATE);
        String json = preferences.getString(key + "_addr", null);
        if (json == null) {
            return null;
        }

        try {
            Type type = new TypeToken<Address>() {
            }.getType();
            Gson gson = new Gson();

            return gson.fromJson(json, type);
        } catch (Exception e) {
            Log.d("weather app", "decode weather obj from json fail: " + json, e);
            return null;
        }
    }

    /**
     * Null when absent or unparsable; a parse failure is logged with the stored JSON.
     */
    public static WeatherObj getWidgetWeatherData(Context c, String key) {
        SharedPreferences preferences = c.getSharedPreferences(
                PREF_WIDGET_DATA, Context.MODE_PRIVATE);
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }

        try {
            Type type = new TypeToken<WeatherObj>() {
            }.getType();
            Gson gson = new Gson();

            return gson.fromJson(json, type);
        } catch (Exception e) {
            Log.d("weather app", "decode weather obj from json fail: " + json, e);
            return null;
        }
    }

    /**
     * Stores the JSON text as given, with no validation; getWeatherData returns it unchanged, or
     * null.
     */
    public static void saveWeatherData(Context c, String key, String json) {
        if (c == null) {
            return;
        }
        SharedPreferences preferences = c.getSharedPreferences(
                PREF_WEATHER_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, json);

        editor.apply();
    }

    public static String getWeatherData(Context c, String key) {
        SharedPreferences preferences = c.getSharedPreferences(
                PREF_WEATHER_DATA, Context.MODE_PRIVATE);
        return preferences.getString(key, null);

    }

    /**
     * Entries can later be removed in bulk by key prefix through clearHourlyWeatherData.
     */
    public static void saveHourlyWeatherData(String key, String data, Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(
                PREF_HOURLY_WEATHER_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, data);

        editor.apply();
    }

    public static String getHourlyWeatherData(String key, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREF_HOURLY_WEATHER_DATA, Context.MODE_PRIVATE);
        return preferences.getString(key, null);

    }

    /**
     * Removes one entry from PREF_WEATHER_DATA; a missing key changes nothing.
     */
    public static void removeOldWeatherData(Context c, String key) {
        if (c == null) {
            return;
        }
        SharedPreferences preferences = c.getSharedPreferences(
                PREF_WEATHER_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);

        editor.apply();
    }

    /**
     * Stores the key map as text; getKeyMapWeatherData returns "{}" when it was never saved.
     */
    public static void saveKeyMapWeatherData(Context c, String newKey) {
        if (c == null) {
            return;
        }
        SharedPreferences preferences = c.getSharedPreferences(
                PREF_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(WEATHER_DATA_KEY_MAP, newKey);

        editor.apply();
    }
    /**
     * Removes every hourly key that starts with keyRemove; for prefix "12", both "12_a" and "123"
     * are removed. Keys are gathered first and removed in one editor, and nothing is written when
     * none match.
     */
    public static void clearHourlyWeatherData(Context context, String keyRemove) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_HOURLY_WEATHER_DATA,
                Context.MODE_PRIVATE);
        Map<String, ?> keys = preferences.getAll();
        ArrayList<String> keysRemove = new ArrayList<String>();
        for (String key:
         keys.keySet()) {
            if(key != null && key.startsWith(keyRemove)){
                keysRemove.add (key);
            }
        }
        if(keysRemove.size() > 0) {
            SharedPreferences.Editor edit = preferences.edit();
            for (String key : keysRemove) {
                edit.remove(key);
            }
            edit.apply();
        }
    }

    /**
     * Stores a long; getKeyLastUpdateMapWeatherData returns 0 when it is unset.
     */
    public static void saveKeyMapLastUpdateWeatherData(Context c, long newKey) {
        if (c == null) {
            return;
        }
        SharedPreferences preferences = c.getSharedPreferences(
                PREF_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(WEATHER_DATA_KEY_MAP_LAST_UPDATE, newKey);

        editor.apply();
    }

    /**
     * Stored under WEATHER_DATA_IS_NEED_UPDATE in PREF_ROOT and read back with 0 as the default.
     */
    public static void saveKeyWeatherDataCurAllChange(Context c, int newChange) {
        if (c == null) {
            return;
        }
        SharedPreferences preferences = c.getSharedPreferences(
                PREF_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(WEATHER_DATA_IS_NEED_UPDATE, newChange);

        editor.apply();
    }

    public static int getKeyWeatherDataCurAllChange(Context c) {
        return c.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE).getInt(
                WEATHER_DATA_IS_NEED_UPDATE, 0);
    }
    /**
     * Stores an absolute expiry time: now plus hoursRemove hours in milliseconds. For example, 24
     * hours adds 86,400,000 ms.
     */
    public static void setRemoveAds24hExpTime(Context c, int hoursRemove){
        long exp = System.currentTimeMillis() + (hoursRemove * 60 * 60 * 1000);
        SharedPreferences pref = c.getSharedPreferences(PREF_WEATHER_SPR,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(KEY_REMOVE_ADS_24H, exp);
        editor.apply();
    }
    /**
     * Returns 0 when no expiry was ever set.
     */
    public static long getRemoveAds24hExptime(Context c){
        SharedPreferences pref = c.getSharedPreferences(PREF_WEATHER_SPR,
                Context.MODE_PRIVATE);
        return pref.getLong(KEY_REMOVE_ADS_24H, 0);
    }
    /**
     * A plain flag, kept apart from the timed expiry above.
     */
    public static void setRemoveAds(Context c, boolean removeAds){
        SharedPreferences pref = c.getSharedPreferences(PREF_WEATHER_SPR,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_REMOVE_ADS, removeAds);
        editor.apply();
    }
    public static boolean isRemoveAds(Context c){
        SharedPreferences pref = c.getSharedPreferences(PREF_WEATHER_SPR,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_REMOVE_ADS, false);
    }
    /**
     * Returns the text "{}" when no map was saved.
     */
    public static String getKeyMapWeatherData(Context c) {
        return c.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE).getString(
                WEATHER_DATA_KEY_MAP, "{}");
    }

    public static long getKeyLastUpdateMapWeatherData(Context c) {
        return c.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE).getLong(
                WEATHER_DATA_KEY_MAP_LAST_UPDATE, 0);
    }

    public static void setRadarType(Context c, String type) {
        SharedPreferences preferences = c.getSharedPreferences(
                PREF_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(RADAR_TYPE, type);
        editor.apply();
    }

    /**
     * Returns "TEMPERATURE" when none was saved.
     */
    public static String getRadarType(Context c) {
        return c.getSharedPreferences(
                PREF_ROOT, Context.MODE_PRIVATE).getString(
                RADAR_TYPE, "TEMPERATURE");
    }

    /**
     * Kept in PREF_ROOT under the literal key "key_weather_api"; the getter returns "" when it is
     * unset.
     */
    public static void saveApiKeyFindLocation(Context c, String key) {
        SharedPreferences preferences = c.getSharedPreferences(
                PREF_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("key_weather_api", key);
        editor.apply();
    }

    public static String getApiKeyFindLocation(Context c) {
        return c.getSharedPreferences(
                PREF_ROOT, Context.MODE_PRIVATE).getString(
                "key_weather_api", "");
    }

    /**
     * The first call stores the current time and returns it, and every later call returns that
     * stored time. A stored 0 counts as unset.
     */
    public static long getAndSetTimeOpenAppFirst(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_WEATHER_SPR,
                Context.MODE_PRIVATE);
        long curTime = preferences.getLong(KEY_TIME_FIRST_OPEN_APP, 0);
        if (curTime > 0) return curTime;
        long temptime = System.currentTimeMillis();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_TIME_FIRST_OPEN_APP, temptime);
        editor.apply();
        return temptime;
    }

    /**
     * True once more than 120,000 ms (two minutes) have passed since the saved time. A time never
     * saved reads as 0, so the first check is true.
     */
    public static boolean canShowAdsGift(Context context) {
        long last_time = SharedPreference.getLong(context, GIFT_SHOW_TIME, 0);
       if (System.currentTimeMillis() - last_time > 120000L)
            return true;
        return false;
    }
    public static void saveTimeShowAdsGift(Context context, long time) {
        SharedPreference.setLong(context, GIFT_SHOW_TIME, time);
    }

    /**
     * On the very first check nothing is stored yet, so it saves the current time and returns
     * false, which makes the first full ad wait one whole interval. After that it is true once the
     * RemoteConfig interval, in minutes, has passed: with 3 minutes the gap must exceed 180,000
     * ms.
     */
    public static boolean canShowAdsOPA(Context context) {
        long last_time = SharedPreference.getLong(context, OPA_SHOW_TIME, 0);
        if(last_time == 0){
            saveTimeShowAdsOPA(context, System.currentTimeMillis());
            return false;
        }
        long timeAfter = RemoteConfig.getTimeAfterShowFullAd(context);
        if (System.currentTimeMillis() - last_time > timeAfter * 60000L)
            return true;
        return false;
    }
    public static void saveTimeShowAdsOPA(Context context, long time) {
        SharedPreference.setLong(context, OPA_SHOW_TIME, time);
    }
    /**
     * Starts at 0 when never updated.
     */
    public static int getNumCancelHighGPS(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREF_WEATHER_SPR,
                Context.MODE_PRIVATE);
        return preferences.getInt(KEY_NUM_CANCEL_SETTING_HIGH_GPS, 0);
    }

    /**
     * Reads the count, adds one and writes it back, starting from 0.
     */
    public static void updateNumCancelHighGPS(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREF_WEATHER_SPR,
                Context.MODE_PRIVATE);
        int numCancel = preferences.getInt(KEY_NUM_CANCEL_SETTING_HIGH_GPS, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_NUM_CANCEL_SETTING_HIGH_GPS, numCancel + 1);
        editor.apply();
    }

    public static void saveTimeAdsClicked(Context context) {
        SharedPreference.setLong(context, ADS_CLICKED_TIME, System.currentTimeMillis());
    }

    /**
     * True once the RemoteConfig delay, in minutes times 60000, has passed since the last
     * saveTimeAdsClicked. With no click saved, the reference time is 0.
     */
    public static boolean canLoadAdsAfterClick(Context context) {
        long last_time = SharedPreference.getLong(context, ADS_CLICKED_TIME, 0);
        return System.currentTimeMillis() - last_time > RemoteConfig.getTimeAfterClickAd(context) * 60000L;
    }
}
