/*
 * Keeps the app's data in shared preferences. This covers saved addresses, with an optional
 * current-location entry first, and weather stored as Gson JSON under the address plus the device
 * language. It also holds hourly weather, the famous and local city lists, and a history of
 * address searches. getAddressList caches the merged address list in static fields, rebuilds it
 * according to an update flag read from preferences, and then resets that flag. Weather saves run
 * on the AsyncTask thread pool and keep a JSON map of storage key to save time, which drops
 * entries older than seven days once more than seven days have passed since the last purge.
 * searchLocal matches a query against the history and both city lists off the main thread, and
 * reports the result on the main thread.
 */
package com.info.weather.forecast.data;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.info.weather.forecast.model.AddressSearch;
import com.info.weather.forecast.model.AddressSearchResult;
import com.info.weather.forecast.model.CommonCity;
import com.info.weather.forecast.model.LocalCity;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.loc.Geometry;
import com.info.weather.forecast.model.loc.Position;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.utility.Utils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppModule {
    /**
     * These are the values of the update flag read by getAddressList. With 0 and a non-empty cache
     * it serves the cache. With 1 it re-reads the current address, and with 2 it re-reads the
     * saved addresses. Any other value, or 0 with an empty cache, gets a full rebuild.
     */
    public static int IS_NO_UPDATE = 0;
    public static int IS_NEED_UPDATE_CURRENT = 1;
    public static int IS_NEED_UPDATE_ALL = 2;
    /**
     * 24 × 60 × 60 × 1000 × 7 = 604,800,000 ms. It stays below the int maximum, so the int product
     * does not overflow before it widens to long.
     */
    private static final long defaultDayToDel = 24 * 60 * 60 * 1000 * 7; //7 day
    
    /**
     * These are the SharedPreference keys for the Gson-encoded famous and local city lists and for
     * the three search-history JSON objects.
     */
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";
    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "HOURLY_WEATHER_DATA_BY_TIME";
    private static final String WEATHER_DATA = "WEATHER_DATA";
    private static final String WEATHER_DATA_IS_FIRST_TIME = "WEATHER_DATA_IS_FIRST_TIME";
    private static final String WEATHER_DATA_IS_FIRST_TIME_V3 = "WEATHER_DATA_IS_FIRST_TIME_V3";

    private static AppModule applicationModules;
    /**
     * Saved addresses as read from Preference, without the current-location entry.
     */
    private static List<Address> listAddress;
    private static Address currentAddress;
    /**
     * The merged list handed to callers. It is returned as is, so changes a caller makes show up
     * in the cache.
     */
    private static List<Address> mListAddress;

    /**
     * Get singleton instance of this class
     *
     * @return the shared instance
     */
    public static AppModule getInstants() {
        if (applicationModules == null) {
            applicationModules = new AppModule();
        }
        return applicationModules;
    }

    /**
     * Reverses getAddressId. The text matches a formatted address, or the literal CURRENT_ADDRESS
     * picks the entry flagged as current. The first match in list order is returned, and null
     * comes back when nothing matches.
     */
    public static Address getAddressByName(Context c, String addressName) {
        if (c == null || addressName == null) {
            return null;
        }
        List<Address> addressList = getAddressList(c);
        if (addressList != null && !addressList.isEmpty()) {
            for (Address temp : addressList) {
                if (addressName.equals(temp.getFormatted_address())
                        || (temp.isCurrentAddress && addressName.equals("CURRENT_ADDRESS"))){
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * The current-location entry gets the fixed id CURRENT_ADDRESS, and any other entry gets its
     * formatted address, trimmed. A null data is logged and yields an empty string.
     */
    public static String getAddressId(Address data) {
        try {
            StringBuilder result = new StringBuilder();
            if (data.isCurrentAddress) {
                result.append("CURRENT_ADDRESS");
            } else {
                result.append(data.getFormatted_address());
            }
            return result.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    /**
     * Any failure while reading or converting the stored object is logged and gives null.
     */
    public static Address getCurrentAddress(Context context) {
        try {
            return (Address) PrefHelper.getObjectSPR("key_weather_address_object", new TypeToken<Address>() {
            }.getType(), context);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return null;
    }

    public static List<Address> getAddressList(Context context) {
        // The class-wide lock serialises reading the flag and rebuilding the static lists, so two
        // callers cannot interleave the clear and refill steps.
        synchronized (AppModule.class) {
            PrefHelper prefHelper = new PrefHelper();
            int isNeedUpdate = PrefHelper.getKeyWeatherDataCurAllChange(context);
            // Fast path: the same list object is returned. An empty cache falls through to the
            // else branch even when the flag is 0.
            if (isNeedUpdate == IS_NO_UPDATE && mListAddress != null && mListAddress.size() != 0) {
                return mListAddress;
            }

            // Flag 1 reloads the current address and reuses the cached saved addresses, loading
            // them only if none were loaded yet. Flag 2 reloads the saved addresses and keeps any
            // cached current address.
            if (isNeedUpdate == IS_NEED_UPDATE_CURRENT || isNeedUpdate == IS_NEED_UPDATE_ALL) {
                // Clearing before replacing also empties the list object that earlier callers
                // received.
                if (mListAddress != null) mListAddress.clear();
                mListAddress = new ArrayList<>();
                if (isNeedUpdate == IS_NEED_UPDATE_CURRENT) {
                    currentAddress = getCurrentAddress(context);
                    // A missing address, or one without geometry, is replaced by an empty
                    // placeholder flagged as current, so the first slot is never null.
                    if (currentAddress == null || currentAddress.getGeometry() == null) {
                        currentAddress = new Address();
                        currentAddress.isCurrentAddress = true;
                    }
                    if (listAddress == null) {
                        listAddress = new ArrayList<>();
                        listAddress.addAll(Preference.getAddressList(context));
                    }
                }
                if (isNeedUpdate == IS_NEED_UPDATE_ALL) {
                    if(listAddress != null) listAddress.clear();
                    listAddress = new ArrayList<>();
                    listAddress.addAll(Preference.getAddressList(context));
                    if (currentAddress == null) {
                        currentAddress = getCurrentAddress(context);
                    }
                    // With no stored current address either, the same placeholder as above.
                    if (currentAddress == null) {
                        currentAddress = new Address();
                        currentAddress.isCurrentAddress = true;
                    }
                }

                // The current entry is placed first only when the key_weather_current_loc
                // preference is true. The saved addresses follow in the order
                // Preference.getAddressList returns them.
                if (prefHelper.getBooleanSPR("key_weather_current_loc", context)) {

                    mListAddress.add(currentAddress);


                }
                mListAddress.addAll(listAddress);
                // Resetting the flag to 0 sends the next call down the fast path, unless the list
                // is empty.
                PrefHelper.saveKeyWeatherDataCurAllChange(context, IS_NO_UPDATE);

                return mListAddress;
            } else {
                // Full rebuild. Here the current address is re-read only when the preference asks
                // for it.
                try {
                    if (listAddress != null) {
                        listAddress.clear();
                    }

                    listAddress = new ArrayList<>();
                    mListAddress = new ArrayList<>();

                    if (prefHelper.getBooleanSPR("key_weather_current_loc", context)) {

                        currentAddress = getCurrentAddress(context);
                        if (currentAddress == null || currentAddress.getGeometry() == null) {
                            currentAddress = new Address();
                            currentAddress.isCurrentAddress = true;
                        }

                        mListAddress.add(currentAddress);


                    }
                    listAddress.addAll(Preference.getAddressList(context));
                    mListAddress.addAll(listAddress);
                    PrefHelper.saveKeyWeatherDataCurAllChange(context, IS_NO_UPDATE);

                    return mListAddress;
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                // When the rebuild throws, the flag is not reset, so the next call tries the
                // rebuild again.
                return new ArrayList<>();
            }
        }
    }

    /**
     * Matches when the search starts a word of the name. Both strings are lowercased and get a
     * leading space, so york matches New York through " york", but ork does not. Only the search
     * is trimmed.
     */
    private boolean isMatch(String name, String search) {
        String paddedName = " " + name.toLowerCase();
        String paddedSearch = " " + search.toLowerCase().trim();

        return paddedName.contains(paddedSearch);
    }


    /**
     * Rewrites the JSON map of storage key to save time, and the key being saved gets
     * currentTimeMillis. With isDel, every other entry older than seven days is dropped and its
     * weather data removed, and the purge time is stamped. Any failure returns false and leaves
     * the map unwritten, although removals already done stay done.
     */
    private synchronized boolean saveMapKey(Context context, String key, long currentTimeMillis, boolean isDel) {
        try {
            String strMap = PrefHelper.getKeyMapWeatherData(context);
            JSONObject json = new JSONObject(strMap);
            Map<String, Long> mapNewData = new HashMap<String, Long>();
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String keyMap = iter.next();
                long oldTime = (long) json.get(keyMap);
                // For example, an entry saved 700,000,000 ms before now is past the 604,800,000 ms
                // limit and is removed. The key being saved is kept even when it is old.
                if (isDel && (currentTimeMillis - oldTime) > defaultDayToDel && !key.equals(keyMap)) {
                    PrefHelper.removeOldWeatherData(context, keyMap);
                } else {
                    mapNewData.put(keyMap, oldTime);
                }
            }
            // The stamp is set only on a purge pass, so the seven-day check in
            // AsyncTaskSaveWeatherData counts from the last purge.
            if (isDel) {
                PrefHelper.saveKeyMapLastUpdateWeatherData(context, currentTimeMillis);
            }
            mapNewData.put(key, currentTimeMillis);
            PrefHelper.saveKeyMapWeatherData(context, new JSONObject(mapNewData).toString());

            return true;
        } catch (Exception ignored) {

        }
        return false;
    }

    public void clearOldDataOfHourlyWeather(Context c) {
        try {
            PrefHelper.clearHourlyWeatherData(c);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Uses the same address-dash-language key as saveWeatherData, so data saved under another
     * device language stays.
     */
    public void clearWeatherData(Context c, WeatherObj weatherObj) {
        try {
            String addressId = weatherObj.getAddressFormatted() + "-" + Utils.getDeviceLanguage();
            PrefHelper.removeOldWeatherData(c, addressId);
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the whole stored list with the Gson JSON of cities. A null context or list leaves
     * it unchanged, and an empty list stores [].
     */
    public void insertFamousCity(Context context, List<CommonCity> cities) {
        if (context == null || cities == null) return;
        try {
            Gson gson = new Gson();
            String jsonCities = gson.toJson(cities);
            DebugLog.logd("cities: " + cities.size());
            SharedPreference.setString(context, FAMOUS_CITIES, jsonCities);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertLocalCities(Context context, List<LocalCity> cities) {
        if (context == null || cities == null) return;
        try {
            Gson gson = new Gson();
            String jsonCities = gson.toJson(cities);
            SharedPreference.setString(context, LOCAL_CITIES, jsonCities);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * searchLocal calls this from onPostExecute, so it runs on the main thread.
     */
    public interface SearchLocalListener {
        void onSuccess(String strSearch, List<Address> addressList);
    }

    /**
     * An empty stored value or a failed parse gives a new empty list, and failures are logged.
     */
    public List<CommonCity> getFamousCities(Context context) {
        try {
            if (context == null) return new ArrayList<>();
            String value = SharedPreference.getString(context, FAMOUS_CITIES, "");
            if (value.isEmpty()) {
                return new ArrayList<>();
            } else {
                List<CommonCity> cities = new ArrayList<>();
                Gson gson = new Gson();

                if (!value.isEmpty()) {
                    Type type = new TypeToken<List<CommonCity>>() {
                    }.getType();
                    cities = gson.fromJson(value, type);
                }

                return cities;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return new ArrayList<>();
    }

    /**
     * Only JsonSyntaxException is caught here, so other runtime errors reach the caller.
     */
    public List<LocalCity> getLocalCities(Context context) {
        if (context == null) return new ArrayList<>();
        try {
            String value = SharedPreference.getString(context, LOCAL_CITIES, "");
            if (value.isEmpty()) {
                return new ArrayList<>();
            } else {
                List<LocalCity> cities = new ArrayList<>();
                Gson gson = new Gson();

                if (!value.isEmpty()) {
                    Type type = new TypeToken<List<LocalCity>>() {
                    }.getType();
                    cities = gson.fromJson(value, type);
                }
                return cities;
            }
        } catch (JsonSyntaxException e) {

        }
        return new ArrayList<>();
    }

    /**
     * Holds past search results keyed by latitude, ll and longitude. A missing or unparsable value
     * gives an empty object.
     */
    public JSONObject getAddressSearched(Context context) {
        try {
            if (context == null) return new JSONObject();
            String json = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
            return new JSONObject(json);
        } catch (Exception e) {
        }
        return new JSONObject();
    }


    /**
     * Merges the results into three stored JSON objects. The first holds each result under its
     * coordinate key. The second maps the accent-stripped result name to that key, and the third
     * maps the accent-stripped search key to that key.
     */
    public void saveAddressSearched(Context context, AddressSearchResult addressSearchedData) {
        try {
            if (context == null || addressSearchedData == null || addressSearchedData.results == null)
                return;

            String json = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
            String jsonMapAddressName = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
            String jsonMapKeySearch = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
            JSONObject rootData = new JSONObject(json);
            JSONObject mapAddressName = new JSONObject(jsonMapAddressName);
            JSONObject mapKeySearch = new JSONObject(jsonMapKeySearch);

            for (int i = 0; i < addressSearchedData.results.size(); i++) {
                String jsonData = new Gson().toJson(addressSearchedData.results.get(i));
                StringBuilder result = new StringBuilder();
                // For example, latitude 10.5 and longitude 20.25 make the key 10.5ll20.25.
                result.append(addressSearchedData.results.get(i).latitude);
                result.append("ll");
                result.append(addressSearchedData.results.get(i).longitude);
                rootData.put(result.toString().trim(), new JSONObject(jsonData));
                mapAddressName.put(Utils.stripAccents(addressSearchedData.results.get(i).address_name), result.toString().trim());
                // The search key can hold only one value, so a search with several results keeps
                // only the last result's coordinate key.
                mapKeySearch.put(Utils.stripAccents(addressSearchedData.key), result.toString().trim());
            }

            DebugLog.logd("rootData: " + rootData);
            DebugLog.logd("mapAddressName: " + mapAddressName);
            DebugLog.logd("mapKeySearch: " + mapKeySearch);
            // The writes come after the loop, so a failure part-way through the loop stores
            // nothing.
            SharedPreference.setString(context, ADDRESS_SEARCHED, rootData.toString());
            SharedPreference.setString(context, ADDRESS_NAME_SEARCH, mapAddressName.toString());
            SharedPreference.setString(context, ADDRESS_KEY_SEARCH, mapKeySearch.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError ignored) {
        }
    }


    /**
     * Writes one WeatherObj on a worker thread. It stamps the save time, stores the JSON under
     * key, and then records the key in the save-time map, purging when more than seven days have
     * passed since the last purge stamp.
     */
    private class AsyncTaskSaveWeatherData extends AsyncTask<String, Void, String> {
        private String key;
        private WeatherObj weatherEntity;
        private Context context;

        public AsyncTaskSaveWeatherData(Context context, String key, WeatherObj weatherEntity) {
            this.context = context;
            this.key = key;
            this.weatherEntity = weatherEntity;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (context == null || weatherEntity == null) return "";

                long currentTimeMillis = System.currentTimeMillis();
                // This sets the time on the caller's own object, from the worker thread.
                weatherEntity.setUpdatedTime(currentTimeMillis);
                Gson gson = new Gson();
                String weatherData = gson.toJson(weatherEntity);
                PrefHelper.saveWeatherData(context, key, weatherData);
                long oldStartTime = PrefHelper.getKeyLastUpdateMapWeatherData(context);
                boolean isDelOldDate = false;
                // Zero means no purge stamp exists yet, so the first save only sets it. A save
                // eight days later (691,200,000 ms, above the 604,800,000 ms limit) triggers a
                // purge.
                if (oldStartTime == 0) {
                    PrefHelper.saveKeyMapLastUpdateWeatherData(context, currentTimeMillis);
                } else if (currentTimeMillis - oldStartTime > defaultDayToDel) {
                    isDelOldDate = true;
                }
                saveMapKey(context, key, currentTimeMillis, isDelOldDate);
            } catch (Exception | OutOfMemoryError exception) {

            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {

        }

    }

    /**
     * Any key type works because String.valueOf turns it into text, so a null key is stored under
     * "null".
     */
    public void saveHourlyWeatherData(Context context, Object key, WeatherObj object) {
        try {
            if (context == null || object == null) return;
            Gson gson = new Gson();
            String weatherData = gson.toJson(object);
            PrefHelper.saveHourlyWeatherData("" + String.valueOf(key), weatherData, context);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * Builds the key text the same way as saveHourlyWeatherData. It returns null when nothing is
     * stored or the JSON does not parse.
     */
    public WeatherObj getHourlyWeatherData(Context context, Object key) {
        if (context == null) return null;
        String data = PrefHelper.getHourlyWeatherData("" + String.valueOf(key), context);
        if (data != null) {
            try {
                Type type = new TypeToken<WeatherObj>() {
                }.getType();
                return new Gson().fromJson(data, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Results come in a fixed order: history matches first (in HashSet order), then famous cities,
     * then local cities in list order. The same place found in several sources appears once per
     * source.
     */
    public void searchLocal(Context context, String strSearch, final SearchLocalListener searchLocalListener) {
        new AsyncTask<Object, Object, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Object... objects) {
                List<Address> addressList = new ArrayList<>();
                searchAddressHaveBeenSearchedInLocal(context, strSearch, addressList);

                List<CommonCity> cities = getFamousCities(context);
                List<LocalCity> localCities = getLocalCities(context);
                for (int i = 0; i < cities.size(); i++) {
                    // The stored search_name is used as is, while the query has its accents
                    // stripped, and isMatch lowercases both.
                    if (isMatch(cities.get(i).search_name, Utils.stripAccents(strSearch))) {
                        Address address = new Address();
                        Position position = new Position(cities.get(i).latitude, cities.get(i).longitude);
                        address.setFormatted_address(cities.get(i).address_name);
                        address.setGeometry(new Geometry(position));
                        addressList.add(address);
                    }
                }
                for (int i = 0; i < localCities.size(); i++) {
                    if (isMatch(localCities.get(i).search_name, Utils.stripAccents(strSearch))) {
                        Address address = new Address();
                        Position position = new Position(localCities.get(i).latitude, localCities.get(i).longitude);
                        address.setFormatted_address(localCities.get(i).address_name);
                        address.setGeometry(new Geometry(position));
                        addressList.add(address);
                    }
                }
                return addressList;
            }

            @Override
            protected void onPostExecute(List<Address> addressList) {
                super.onPostExecute(addressList);
                if (searchLocalListener != null)
                    searchLocalListener.onSuccess(strSearch, addressList);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The device language is appended as in saveWeatherData, so weather saved under another
     * language is not found. A failed parse gives null.
     */
    public WeatherObj getWeatherData(Context context, String addressId) {
        if (context != null) {
            String weatherData = PrefHelper.getWeatherData(context, addressId + "-" + Utils.getDeviceLanguage());
            if (weatherData != null) {
                try {
                    Type type = new TypeToken<WeatherObj>() {
                    }.getType();
                    return new Gson().fromJson(weatherData, type);
                } catch (Exception ignore) {
                    return null;
                }
            }

        }
        return null;
    }

    public void saveWeatherData(Context context, WeatherObj data) {
        try {

            // The lock covers only building the key and starting the task. The write itself runs
            // later on the thread pool, so saves do not wait for each other, except in saveMapKey,
            // which takes the same lock for its read-modify-write of the key map. A null data
            // throws here and is swallowed.
            synchronized (this) {
                // For example, if the language is fr, an address formatted as Paris is stored
                // under Paris-fr.
                String addressId = data.getAddressFormatted() + "-" + Utils.getDeviceLanguage();
                new AsyncTaskSaveWeatherData(context, addressId, data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Appends each stored result whose name, or the query that once found it, has a word starting
     * with strSearch. The HashSet merges coordinate keys hit by both maps, so each result is added
     * only once.
     */
    public void searchAddressHaveBeenSearchedInLocal(Context context, String strSearch, List<Address> addressList) {
        try {
            JSONObject rootData = getAddressSearched(context);
            HashSet<String> hashSet = new HashSet<>();

            String jsonMapAddressName = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
            String jsonMapKeySearch = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
            JSONObject mapAddressName = new JSONObject(jsonMapAddressName);
            JSONObject mapKeySearch = new JSONObject(jsonMapKeySearch);

            Iterator<String> iterator = mapAddressName.keys();
            while (iterator.hasNext()) {
                String addressName = iterator.next();
                if (isMatch(addressName, Utils.stripAccents(strSearch))) {
                    // The value is the coordinate key used in rootData.
                    hashSet.add(mapAddressName.getString(addressName));
                }

            }
            Iterator<String> iteratorKey = mapKeySearch.keys();
            while (iteratorKey.hasNext()) {
                String addressName = iteratorKey.next();
                if (isMatch(addressName, Utils.stripAccents(strSearch))) {
                    hashSet.add(mapKeySearch.getString(addressName));
                }

            }
            DebugLog.loge("hashSet: " + hashSet);

            for (String key : hashSet) {
                try {
                    Type type = new TypeToken<AddressSearch>() {
                    }.getType();
                    // A key missing from rootData throws JSONException, which skips just that
                    // entry.
                    AddressSearch address = new Gson().fromJson(String.valueOf(rootData.getJSONObject(key)), type);
                    Address addressData = new Address();
                    Position position = new Position(address.latitude, address.longitude);
                    addressData.setFormatted_address(address.address_name);
                    addressData.setGeometry(new Geometry(position));
                    addressList.add(addressData);
                } catch (JSONException e) {
                    DebugLog.loge(e);
                }
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
