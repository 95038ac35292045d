/*
 * Turns delimited city text into city records for the app's store, and caches geographic positions
 * in shared preferences. Both insert methods split the text into records on "[dev]" and fields on
 * ";", strip double quotes, and hand the whole parsed list to AppModule in one call.
 * addDefaultLocalCities loads a bundled city file only for a listed country and only while the
 * local city store is empty. getCachedGeoPos and saveGeoPos share one JSON object stored under
 * "GEO_PLACES", keyed by "latitude,longitude" text, and saves run on the AsyncTask thread pool.
 */
package com.info.weather.forecast.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.info.weather.forecast.data.AppModule;
import com.info.weather.forecast.model.CommonCity;
import com.info.weather.forecast.model.GeoPos;
import com.info.weather.forecast.model.LocalCity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class PlaceUtils {

    public static void insertLocalCities(Context context, String data) {
        try {
            if (context == null || data == null || data.isEmpty()) {
                return;
            }
            // Field 0 is ignored; fields 1 to 4 are country, city, latitude and longitude. For
            // example, x;"France";"Paris";"48.85";"2.35" gives the address "Paris, France" at
            // 48.85, 2.35.
            String[] list = data.split("\\[dev\\]");
            List<LocalCity> localCities = new ArrayList<>();
            for (int i = 0; i < list.length; i++) {
                try {
                    String[] line = list[i].split("\\;");
                    String _country_name = line[1].replaceAll("\"", ""), _city_name = line[2].replaceAll("\"", "");
                    String _address_name = _city_name + ", " + _country_name;
                    double _latitude = Double.parseDouble(line[3].replaceAll("\"", ""));
                    double _longitude = Double.parseDouble(line[4].replaceAll("\"", ""));

                    LocalCity localCity = new LocalCity();
                    localCity.address_name = _address_name;
                    localCity.search_name = Utils.stripAccents(_address_name);
                    localCity.city_name = _city_name;
                    localCity.country_name = _country_name;
                    localCity.latitude = _latitude;
                    localCity.longitude = _longitude;
                    localCities.add(localCity);
                } catch (NumberFormatException e) {
                    DebugLog.loge(e);
                }
            }
            AppModule.getInstants().insertLocalCities(context, localCities);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Same record format as insertLocalCities. When city and country are equal, the address is
     * the country alone, so "Singapore";"Singapore" gives "Singapore" rather than "Singapore,
     * Singapore".
     */
    public static void insertFamousCities(Context context, String data) {
        try {
            DebugLog.logd("insertFamousCities: \n" + data);
            if (context == null || data == null || data.isEmpty()) {
                return;
            }
            String[] list = data.split("\\[dev\\]");
            List<CommonCity> commonCities = new ArrayList<>();
            for (int i = 0; i < list.length; i++) {
                try {
                    String[] line = list[i].split("\\;");
                    String _country_name = line[1].replaceAll("\"", ""), _city_name = line[2].replaceAll("\"", "");
                    String _address_name = _city_name + ", " + _country_name;
                    if (_city_name.equals(_country_name)) {
                        _address_name = _country_name;
                    }
                    double _latitude = Double.parseDouble(line[3].replaceAll("\"", ""));
                    double _longitude = Double.parseDouble(line[4].replaceAll("\"", ""));

                    CommonCity famousCity = new CommonCity();
                    famousCity.address_name = _address_name;
                    famousCity.search_name = Utils.stripAccents(_address_name);
                    famousCity.city_name = _city_name;
                    famousCity.country_name = _country_name;
                    famousCity.latitude = _latitude;
                    famousCity.longitude = _longitude;
                    commonCities.add(famousCity);
                } catch (NumberFormatException e) {
                    DebugLog.loge(e);
                }
            }
            AppModule.getInstants().insertFamousCity(context, commonCities);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    public static void addDefaultLocalCities(Context context, String country) {
        try {
            if (context == null || country == null || country.isEmpty()) {
                return;
            }
            for (int i = 0; i < CountryConstants.COUNTRIES.length; i++) {
                if (CountryConstants.COUNTRIES[i].equalsIgnoreCase(country)) {
                    // check db contains city list
                    List<LocalCity> localCities = AppModule.getInstants().getLocalCities(context);
                    // An existing list, even one for another country, means nothing is added.
                    if (localCities != null && !localCities.isEmpty()) {
                        return;
                    }
                    // The file's text goes through insertLocalCities, so a null or empty result
                    // adds nothing.
                    insertLocalCities(context, Utils.readCityFile(context, country));
                    return;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static GeoPos getCachedGeoPos(Context context, String latitude, String longitude) {
        StringBuilder address = new StringBuilder();
        // The "{}" default lets an empty cache parse as an empty object.
        String existingCache = SharedPreference.getString(context, "GEO_PLACES", "{}");
        address.append(latitude);
        address.append(",");
        address.append(longitude);
        try {
            JSONObject jsonObject = new JSONObject(existingCache);
            // The key is the caller's strings joined by a comma, so they must match the way
            // saveGeoPos writes the doubles; "21" does not find the saved key "21.0".
            if (jsonObject.has(address.toString().trim())) {
                JSONObject geoPlace = jsonObject.getJSONObject(address.toString().trim());
                Type type = new TypeToken<GeoPos>() {
                }.getType();
                GeoPos geoPos = new Gson().fromJson(String.valueOf(geoPlace), type);
                DebugLog.loge("Get Place:\n" + geoPlace);
                return geoPos;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // Returns null for a missing entry or any parse failure.
        return null;
    }

    public static void saveGeoPos(Context context, GeoPos geoPos) {
        // Returns at once and saves later on a pool thread, so a getCachedGeoPos call right after
        // may not see the entry.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... v) {
                // One save at a time, so two saves cannot both read the old cache and drop each
                // other's entry.
                synchronized (PlaceUtils.class) {
                    String existingCache = SharedPreference.getString(context, "GEO_PLACES", "{}");
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(existingCache);
                        StringBuilder address = new StringBuilder();
                        // The key uses each double's string form, so 21.0 and 105.8 give
                        // "21.0,105.8".
                        address.append(geoPos.latitude);
                        address.append(",");
                        address.append(geoPos.longitude);
                        // An existing entry is never replaced, so the first GeoPos saved for a
                        // position stays.
                        if (!jsonObject.has(address.toString().trim())) {
                            JSONObject json = new JSONObject(new Gson().toJson(geoPos));
                            DebugLog.loge("Save Place:\n" + json.toString());
                            jsonObject.put(address.toString().trim(), json);
                            SharedPreference.setString(context, "GEO_PLACES", jsonObject.toString());
                        }
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                    return null;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
