/*
 * Finds an address, gets the weather for it and hands the result to a WeatherListener.
 * doInBackground picks a saved address, the first custom address or a device location fix. A fix
 * is first reverse-geocoded through ServerRequest, and AddressParseTask saves the result as the
 * current address. tryLoadWeather then uses cached weather under 30 minutes old or requests new
 * data, which WeatherParseTask parses, stamps and stores. The fields address, location,
 * weatherData and finished carry state between these steps, and finished tells onPostExecute or
 * deliverResultPublic whether a result is already ready.
 */
package com.info.weather.forecast.atom;

import app.weather.request.RequestType;
import app.weather.request.RequestUrls;
import app.weather.request.ServerRequest;
import app.weather.request.WeatherRequestManager;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.reflect.TypeToken;
import com.info.weather.forecast.data.AppModule;
import com.info.weather.forecast.data.LocalAddrNameMgr;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.data.Preference;
import com.info.weather.forecast.model.addr.AddressObj;
import com.info.weather.forecast.model.addr.CurrentAddr;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.loc.Geometry;
import com.info.weather.forecast.model.loc.Position;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.utility.LocationPermissionUtils;
import com.info.weather.forecast.utility.Utils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Acts as its own request listener, so the geocode and weather replies both come back to onSuccess
 * or onError, where RequestType tells them apart.
 */
public class AsyncTaskGetWeatherData extends AsyncTask<Void, Void, Void> implements app.weather.request.WeatherListener {
    /**
     * The address whose weather is loaded. doInBackground clears it at the start, and one of the
     * lookup paths sets it before tryLoadWeather reads it.
     */
    private Address address;
    /**
     * The last fix stored by handleLocation. AddressParseTask reads its coordinates, so it must be
     * set before the geocode reply is parsed.
     */
    private Location location;
    private WeatherObj weatherData;
    /**
     * True only when doInBackground resolved on its own thread (no address, or a usable cache).
     * Every asynchronous path returns before this is set, so it stays false and those callbacks
     * deliver instead.
     */
    private boolean finished = false;

    private Context context;
    private WeatherListener listener;
    /**
     * When set through setLoadNames, doInBackground loads the address name mappings before
     * choosing an address.
     */
    private boolean loadNames = false;
    /**
     * Asks for a fresh location fix. In this mode a failed geocode delivers null instead of
     * falling back to the saved address.
     */
    private boolean realtime;

    public AsyncTaskGetWeatherData(Context context, WeatherListener listener, boolean realtime) {
        this.context = context;
        this.listener = listener;
        this.realtime = realtime;
    }

    /**
     * Returns true when the caller should deliver weatherData now: fresh cache, or no coordinates.
     * Returns false when a request was sent and onSuccess or onError will deliver.
     */
    private boolean tryLoadWeather() {
        // Only an address with coordinates can be looked up. Otherwise true is returned without
        // touching weatherData, so the caller delivers its current value, which is null unless set
        // earlier.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();

            String key = address.getLocationKey();
            Log.d("[wtapp]", "Get weather data in db: " + key);
            WeatherObj tmp = AppModule.getInstants().getWeatherData(context, key);
            // cached data is used for up to 30 minutes
            if (tmp != null && System.currentTimeMillis() - tmp.getUpdatedTime() < 30 * 60 * 1000) {
                // A record updated 29 minutes ago (1,740,000 ms) passes the 1,800,000 ms limit. If
                // trimming returns null, the cached record is skipped and a network request
                // follows.
                tmp = Utils.trimHourlyToNextHours(tmp);
                if (tmp != null) {
                    Log.d("[wtapp]", "weather data is still valid. Use it");
                    weatherData = tmp;
                    return true;
                }
            }

            Log.d("[wtapp]", "DB is out of date, get weather data from: " + lat + "," + lng);
            WeatherRequestManager weatherManager = new WeatherRequestManager(RequestType.WIDGET_WEATHER, this);
            // The reply comes back as WIDGET_WEATHER in onSuccess or onError.
            weatherManager.getWeatherData(lat, lng, 0L);
            return false;
        } else {
            Log.d("[wtapp]", "No weather data. abort");
            return true;
        }
    }

    /**
     * Reads the object stored under key_weather_address_object, the same key AddressParseTask
     * writes. The anonymous TypeToken supplies the Address type for deserializing.
     */
    private Address readSavedAddress() {
        Type type = new TypeToken<Address>() {
        }.getType();
        return (Address) PrefHelper.getObjectSPR("key_weather_address_object", type, context);
    }

    /**
     * Receives the single update asked for by the realtime request and passes a fix on to
     * handleLocation.
     */
    private class LocationUpdateCallback extends LocationCallback {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult != null) {
                Log.d("[wtapp]", "got location result");
                Location location = locationResult.getLastLocation();
                if (location != null) {
                    handleLocation(location);
                    return;
                }
            }

            // notify when no location could be obtained
            listener.onWeatherLoaded(null);
        }
    }

    /**
     * Reads the airplane-mode flag with 0 as the default. Any exception is logged and counts as
     * off, so the realtime path still tries for a fix.
     */
    public static boolean isAirplaneModeOn(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } catch (Exception e) {
            Log.d("[wtapp]", "check airplane mode err", e);
        }

        return false;
    }

    /**
     * Delivers null. It is posted as a delayed runnable when airplane mode aborts the realtime
     * path.
     */
    private void deliverEmpty() {
        listener.onWeatherLoaded(null);
    }

    /**
     * With a fix, sends a reverse-geocode request whose reply reaches onSuccess or onError as
     * ADDRESS_DETAILS, and returns. A null fix, or an exception while building the request, falls
     * back to the saved address.
     */
    private void handleLocation(Location location) {
        if (location != null) {
            Log.d("[wtapp]", "Got long,lat=" + location.getLongitude() + "," + location.getLatitude());
            this.location = location;
            // make new volley request to get current address
            try {
                ServerRequest request = new ServerRequest();
                request.sendRequest(
                        RequestUrls.buildReverseGeocodeUrl(location.getLatitude(),
                                location.getLongitude()),
                        "widget-" + System.currentTimeMillis(), true, this, RequestType.ADDRESS_DETAILS);
                return;
            } catch (Exception e) {
                Log.d("[wtapp]", "make volley request err: " + e.getMessage());
            }
        }
        Log.d("[wtapp]", "Can't get long/lat. Try get current loc in db");

        address = readSavedAddress();

        // Delivers here only when tryLoadWeather finished without a request. Otherwise the weather
        // callbacks deliver.
        if (tryLoadWeather()) {
            listener.onWeatherLoaded(weatherData);
        }
    }

    /**
     * A failed weather request delivers weatherData as it stands, since tryLoadWeather sets it
     * only on a cache hit. A failed geocode gives null in realtime mode and otherwise retries with
     * the saved address. Other request types deliver nothing.
     */
    private void handleError(RequestType type, int code, String body) {
        if (type == RequestType.WIDGET_WEATHER) {
            listener.onWeatherLoaded(weatherData);
        } else if (type == RequestType.ADDRESS_DETAILS) {
            if (realtime) {
                listener.onWeatherLoaded(null);
                return;
            }

            // if address request fail, retry with last address saved in db
            address = readSavedAddress();

            if (tryLoadWeather()) {
                listener.onWeatherLoaded(weatherData);
            }
        }
    }

    @Override
    public void onError(RequestType type, int code, String body) {
        Log.d("[wtapp]", "onError: " + type.name() + "," + code + "," + body);
        handleError(type, code, body);
    }

    @Override
    public void onSuccess(RequestType type, String json, String errMsg) {
        // Both replies are parsed on the shared thread pool, and each parse task carries the flow
        // on in its onPostExecute.
        if (type.equals(RequestType.WIDGET_WEATHER)) {
            Log.d("[wtapp]", "success get weather data");
            new WeatherParseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
        } else if (type == RequestType.ADDRESS_DETAILS) {
            Log.d("[wtapp]", "success get address data");
            new AddressParseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
        }
    }

    /**
     * Parses the weather JSON and stamps it with the current time, so the 30-minute check in
     * tryLoadWeather can age it. It is stored only when an address is set. A failed save is logged
     * and the parsed data is still delivered.
     */
    private class WeatherParseTask extends AsyncTask<String, Void, WeatherObj> {

        @Override
        protected WeatherObj doInBackground(String... strings) {
            WeatherObj tmp = Utils.parseWeather(strings[0]);
            if (tmp != null) {
                Log.d("[wtapp]", "parse weather json success");
                tmp.setUpdatedTime(System.currentTimeMillis());

                if (address != null) {
                    Log.d("[wtapp]", "save weather data");
                    tmp.setAddressFormatted(address.getFormatted_address());
                    try {
                        AppModule.getInstants().saveWeatherData(context, tmp);
                    } catch (Exception e) {
                        Log.d("[wtapp]", "save weather data fail: " + e.getMessage());
                    }
                }
            }

            return tmp;
        }

        @Override
        protected void onPostExecute(WeatherObj data) {
            // Delivers the parsed data, or null when parsing failed.
            weatherData = data;
            listener.onWeatherLoaded(weatherData);
        }
    }

    /**
     * Builds a current-location Address from the geocode reply and the stored fix, saves it as the
     * saved address, then continues to tryLoadWeather.
     */
    private class AddressParseTask extends AsyncTask<String, Void, Address> {

        @Override
        protected Address doInBackground(String... strings) {
            CurrentAddr currentAddr = Utils.parseCurrentAddr(strings[0]);
            if (currentAddr != null && !currentAddr.getResults().isEmpty()) {
                try {
                    String addrName = currentAddr.getAddressLevel3();
                    // With GPS off, the short name of the first result replaces the level-3 name.
                    if (!Utils.isGpsEnabled(context))
                        addrName = ((AddressObj) currentAddr.getResults().get(0)).getShortAddressName();

                    Address tmp = new Address();
                    // The coordinates come from the device fix, not from the geocode reply.
                    Geometry geo = new Geometry(new Position(location.getLatitude(), location.getLongitude()));
                    tmp.setFormatted_address(addrName);
                    tmp.setGeometry(geo);
                    tmp.isCurrentAddress = true;
                    tmp.setUpdateTime(System.currentTimeMillis());
                    PrefHelper.saveObjectSPR(tmp, "key_weather_address_object", context);
                    return tmp;
                } catch (Exception e) {
                    Log.d("[wtapp]", "process address data has error: " + e.getMessage());
                }

                return null;
            } else {
                Log.d("[wtapp]", "parse address fail");
                return null;
            }
        }

        @Override
        protected void onPostExecute(Address tmp) {
            // Null means parsing failed. Realtime mode then gives up with null, and other modes
            // use the saved address.
            if (tmp != null) {
                address = tmp;
            } else {
                Log.d("[wtapp]", "get address fail. try get in db");
                if (realtime) {
                    listener.onWeatherLoaded(null);
                    return;
                }

                address = readSavedAddress();
            }

            if (tryLoadWeather()) {
                listener.onWeatherLoaded(weatherData);
            }
        }
    }

    /**
     * Chooses the address and either finishes synchronously or starts a lookup that delivers
     * through a callback. With the current-location setting on and permission held, realtime mode
     * asks for one fresh fix. Otherwise the saved address is reused unless it is missing, or
     * invalid below Android S, in which case the last known location is fetched.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        // force clear address before resolving it again
        boolean currentAddrEnabled = new PrefHelper().getBooleanSPR("key_weather_current_loc", context);
        address = null;

        if (loadNames) {
            LocalAddrNameMgr.loadAddrNameMappingsSync(context);
        }

        if (currentAddrEnabled) {
            Log.d("[wtapp]", "show info for current location");
            if (LocationPermissionUtils.hasLocationPermission(context)) {
                if (realtime) {
                    Log.d("[wtapp]", "get realtime location");
                    if (isAirplaneModeOn(context)) {
                        Log.d("[wtapp]", "airplane mode is on, abort");
                        // The null is posted to the main looper after 1000 ms. finished stays
                        // false, so onPostExecute delivers nothing and only this null arrives.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> deliverEmpty(), 1000l);
                        return null;
                    }

                    FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

                    // Asks for one high-accuracy update that expires after 10,000 ms, with the
                    // callback run on the main looper.
                    LocationRequest mLocationRequest = LocationRequest.create();
                    mLocationRequest.setInterval(10000);
                    mLocationRequest.setFastestInterval(1000);
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setNumUpdates(1);
                    mLocationRequest.setExpirationDuration(10000);

                    fusedLocationClient.requestLocationUpdates(mLocationRequest,
                            new LocationUpdateCallback(),
                            Looper.getMainLooper());
                    // Returns with finished false, so LocationUpdateCallback does the delivering.
                    return null;
                }

                Address addr = readSavedAddress();
                // On Android S and later an invalid saved address is still used. Below S it
                // triggers a last-known-location lookup.
                if (addr == null || (!addr.isValid() && Build.VERSION.SDK_INT < Build.VERSION_CODES.S)) {
                    Log.d("[wtapp]", "has location permission. Get long,lat");
                    FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
                    fusedLocationClient.getLastLocation()
                            .addOnSuccessListener(new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    // Got last known location. In some rare situations this can be null.
                                    handleLocation(location);
                                }
                            })
                            .addOnFailureListener(e -> handleLocation(null));
                    // The success listener delivers; a null location, or a failed task, takes
                    // handleLocation's fallback.
                    return null;
                }

                Log.d("[wtapp]", "old addr is valid. use it");
                address = addr;
            } else {
                Log.d("[wtapp]", "don't has location permission. get address manual 0");
                // Without permission the first custom address is used, and the saved address only
                // when that list is empty.
                List<Address> tmpList = Preference.getAddressList(context);
                if (tmpList != null && tmpList.size() > 0) {
                    address = tmpList.get(0);
                } else {
                    // List address manual empty, try use the last location data
                    address = readSavedAddress();
                }
            }
        } else {
            // update weather info for address 0 in custom list
            Log.d("[wtapp]", "show info for address 0 in custom list");
            // With the setting off there is no saved-address fallback, so an empty list leads to
            // the no-address abort below.
            List<Address> tmpList = Preference.getAddressList(context);
            if (tmpList != null && tmpList.size() > 0) {
                address = tmpList.get(0);
            }
        }

        // With no address, finished is true and the listener gets weatherData, which is null on a
        // first run.
        if (address == null) {
            Log.d("[wtapp]", "no address. abort");
            finished = true;
        } else {
            // False means a network request was sent, so neither onPostExecute nor
            // deliverResultPublic delivers; the reply callbacks do.
            finished = tryLoadWeather();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        deliverResult(unused);
    }

    /**
     * Delivers only results that were settled synchronously. Asynchronous paths return before
     * finished is set and deliver from their own callbacks.
     */
    protected void deliverResult(Void unused) {
        if (finished) {
            listener.onWeatherLoaded(weatherData);
        }
    }

    /**
     * Makes the same check as deliverResult, for callers that ran fetchWeather instead of execute.
     */
    public void deliverResultPublic(Void unused) {
        if (finished) {
            listener.onWeatherLoaded(weatherData);
        }
    }

    /**
     * Runs doInBackground on the caller's thread; the services that wait for the result call it,
     * then deliverResultPublic.
     */
    public void fetchWeather() {
        doInBackground();
    }

    /**
     * Takes effect only if set before execute or fetchWeather runs.
     */
    public void setLoadNames(boolean loadNames) {
        this.loadNames = loadNames;
    }
}
