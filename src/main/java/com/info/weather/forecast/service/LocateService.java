/*
 * Finds the device's current position and turns it into the stored current address. A queued work
 * item connects the Play services location client, which asks for one high-accuracy fix that
 * arrives in onLocationChanged. The fix is handed to GetDressService, whose reply returns through
 * resultReceiver and is handled by LocateResultTask. If that reply carries no text or a non-zero
 * code, the coordinates go to a network reverse-geocode request, which AddressLookupTask parses.
 * Success and failure paths all end in broadcastLocateDone, which releases the waiting work item.
 * The callbacks share lastLocation, locationPending and the client.
 */
package com.info.weather.forecast.service;

import app.weather.request.RequestType;
import app.weather.request.ServerRequest;
import app.weather.request.RequestUrls;
import app.weather.request.WeatherListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.core.app.JobIntentService;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.info.weather.forecast.data.AppModule;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.GeoPos;
import com.info.weather.forecast.model.addr.CurrentAddr;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.loc.Geometry;
import com.info.weather.forecast.model.loc.Position;
import com.info.weather.forecast.utility.LocationPermissionUtils;
import com.info.weather.forecast.utility.PlaceUtils;
import com.info.weather.forecast.utility.Utils;
import com.utility.DebugLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LocateService extends JobIntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationSource.OnLocationChangedListener, LocationListener, WeatherListener, Response.ErrorListener {

    /**
     * At most one lookup runs: onSuccess cancels any earlier task before starting a new one.
     */
    private AddressLookupTask addressTask;
    private LocationResultReceiver resultReceiver;

    /**
     * Replaced on every receiver result, with any unfinished predecessor cancelled.
     */
    private LocateResultTask locateTask;
    /**
     * Set to the service itself in onCreate; onConnected does nothing while it is still null.
     */
    private Context context;
    private PrefHelper prefHelper = new PrefHelper();
    /**
     * Latest fix from onLocationChanged. startFetchService sends it out, and both tasks read its
     * coordinates for the saved address and GeoPos.
     */
    protected Location lastLocation;
    private GoogleApiClient apiClient;
    /**
     * Set by requestLocation and cleared when a result is processed. If it is still set when the
     * client connects, onConnected sends the location out again.
     */
    protected boolean locationPending = false;
    /**
     * Released by broadcastLocateDone. onHandleWork waits on it, so the job (and with it this
     * service) does not end before the fix and its address arrive.
     */
    private volatile CountDownLatch locateDone = new CountDownLatch(1);
    /**
     * Registered in onCreate for provider changes. When GPS becomes enabled it reconnects to get a
     * fresh fix; otherwise it resends the last known fix, if any, so the address is resolved
     * again.
     */
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled()) {
                reconnect();
            } else {
                refreshLocationIfKnown();
            }
        }
    };

    /**
     * Runs only with a network connection. The reply comes back to onSuccess or onError through
     * this listener; without a connection, or when sending throws, the locate ends with the done
     * broadcast.
     */
    private void reverseGeocode(double lat, double lon) {
        try {
            if (Utils.isNetworkConnected(this)) {
                // Tagged ADDRESS_DETAILS, the only type that onSuccess and onError act on.
                new ServerRequest().sendRequest(RequestUrls.buildReverseGeocodeUrl(lat, lon), "GET_ADDRESS_FROM_LAT_LONG", true, this, RequestType.ADDRESS_DETAILS);
                return;
            }
        } catch (Exception ignored) {
        }
        // Reached when offline or when building or sending the request threw.
        onLocateFailed();
    }

    /**
     * Disconnects before connecting so a live client is never connected twice. buildApiClient can
     * leave apiClient null when Play services are unavailable: the locate then ends with the done
     * broadcast, as a failed connection does.
     */
    private void reconnect() {
        disconnectClient();

        // An existing client is reused; a new one is built only when none exists yet.
        if (apiClient == null) {
            buildApiClient();
        }

        if (apiClient != null) {
            apiClient.connect();
        } else {
            onLocateFailed();
        }
    }

    private void disconnectClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /**
     * Its Handler is created in onCreate, so onReceiveResult runs on that thread's looper and
     * passes the work to a pool thread through LocateResultTask.
     */
    class LocationResultReceiver extends ResultReceiver {

        public LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A newer result supersedes one still being processed; cancel(true) may interrupt it.
            if (locateTask != null) {
                locateTask.cancel(true);
                locateTask = null;
            }

            locateTask = new LocateResultTask(resultCode, resultData);
            // The cast in doInBackground works because this String[] is passed as the whole
            // argument array; processResult ignores its content.
            locateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
        }
    }

    private class AddressLookupTask extends AsyncTask {
        private String addressText;
        private Context context;

        AddressLookupTask(Context context, String address) {
            this.addressText = address;
            this.context = context;
        }

        protected Boolean lookupAddress(String... params) {
            CurrentAddr currentAddress = Utils.parseCurrentAddr(this.addressText);
            // A reply that cannot be parsed or has no results ends the locate with the done
            // broadcast and saves nothing.
            if (currentAddress == null || currentAddress.getResults() == null || currentAddress.getResults().isEmpty()) {
                broadcastLocateDone();
                return Boolean.FALSE;
            }

            try {
                String fullAddress = currentAddress.getAddressLevel3();
                String shortAddress = currentAddress.getResults().get(0).getShortAddressName();

                // Without GPS, the first result's short name replaces the level-3 name, both in
                // the stored address and in the GeoPos full name.
                if (!Utils.isGpsEnabled(this.context)) {
                    fullAddress = shortAddress;
                }
                // Coordinates come from the fix that started the request, not from the reply.
                Geometry geometry = new Geometry(new Position(lastLocation.getLatitude(), lastLocation.getLongitude()));
                Address address = new Address();
                address.setFormatted_address(fullAddress);
                address.setGeometry(geometry);
                address.isCurrentAddress = true;
                address.setUpdateTime(System.currentTimeMillis());
                // Same key as in LocateResultTask, so both paths overwrite one current address.
                PrefHelper.saveObjectSPR(address, "key_weather_address_object", this.context);
                PrefHelper.saveKeyWeatherDataCurAllChange(this.context, AppModule.IS_NEED_UPDATE_CURRENT);
                // Sent after saving so receivers read the new address; it also releases
                // onHandleWork.
                broadcastLocateDone();
                updateNotification();
                // Locale.ROOT keeps '.' as the separator on every device locale. "#.####" keeps at
                // most four decimals: 51.507351 becomes "51.5074" and 10.5 stays "10.5".
                DecimalFormat decimalFormat = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.ROOT));
                GeoPos geoPos = new GeoPos();
                geoPos.latitude = decimalFormat.format(lastLocation.getLatitude());
                geoPos.longitude = decimalFormat.format(lastLocation.getLongitude());
                geoPos.full_address_name = fullAddress;
                geoPos.short_address_name = shortAddress;
                PlaceUtils.saveGeoPos(context, geoPos);
            } catch (Exception ignored) {
            }
            // Returns TRUE even when a step above threw; onResult ignores the value.
            return Boolean.TRUE;
        }

        protected void onResult(Boolean result) {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return lookupAddress((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((Boolean) result);
        }

    }

    private class LocateResultTask extends AsyncTask {
        int resultCode;
        Bundle resultData;

        LocateResultTask(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        protected Boolean processResult(String... params) {
            // Cleared first, so a later connect does not resend this fix.
            locationPending = false;
            String data = this.resultData.getString("com.info.weather.forecast.RESULT_DATA_KEY");
            if (lastLocation == null) {
                return Boolean.TRUE;
            }

            // Code 0 with text saves the text as the address, e.g. code 0 with "Main St" is stored
            // directly. Code 0 with empty text, or any other code (logged), falls back to the
            // network request.
            if (this.resultCode == 0) {
                if (data == null || data.isEmpty()) {
                    reverseGeocode(lastLocation.getLatitude(), lastLocation.getLongitude());
                    return Boolean.TRUE;
                }

                Address address = new Address();
                address.isCurrentAddress = true;
                address.setUpdateTime(System.currentTimeMillis());
                address.setFormatted_address(data);
                address.setGeometry(new Geometry(new Position(lastLocation.getLatitude(), lastLocation.getLongitude())));

                // Saved before the broadcast so receivers see the new address.
                PrefHelper.saveObjectSPR(address, "key_weather_address_object", context);
                PrefHelper.saveKeyWeatherDataCurAllChange(context, AppModule.IS_NEED_UPDATE_CURRENT);

                broadcastLocateDone();
                updateNotification();
                return Boolean.TRUE;
            }

            DebugLog.loge("ERROR: " + data);
            reverseGeocode(lastLocation.getLatitude(), lastLocation.getLongitude());

            return Boolean.TRUE;
        }

        protected void onResult(Boolean result) {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return processResult((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((Boolean) result);
        }
    }

    /**
     * Exceptions from enqueueing are printed and the work is dropped. Every enqueue of this class
     * must use the same job id.
     */
    public static void enqueueLocate(Context context, Intent intent) {
        try {
            JobIntentService.enqueueWork(context, LocateService.class, 104654, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void broadcastLocateDone() {
        // The explicit package limits delivery to the app's own receivers.
        Intent intent = new Intent("com.info.weather.forecast.locate.service");
        intent.setPackage("com.info.weather.forecast");
        sendBroadcast(intent);
        // Releases the latch waited on in onHandleWork; further calls on a latch already at zero
        // have no effect.
        locateDone.countDown();
    }

    private void refreshLocationIfKnown() {
        if (lastLocation != null) {
            requestLocation();
        }
    }

    public boolean isGpsEnabled() {
        try {
            // Returns false when the system service call throws.
            return ((LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
            return false;
        }
    }

    protected void startFetchService() {
        try {
            Intent intent = new Intent(this, GetDressService.class);
            // The receiver routes the reply back to LocationResultReceiver; lastLocation goes with
            // it as the position to resolve.
            intent.putExtra("com.info.weather.forecast.RECEIVER", this.resultReceiver);
            intent.putExtra("com.info.weather.forecast.LOCATION_DATA_EXTRA", lastLocation);
            this.context.startService(intent);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String error) {
        // Errors for other request types are ignored.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            onLocateFailed();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Every work item restarts the connection. The rest of the flow runs through the client
        // and location callbacks; the work waits for their done broadcast, at most 30 s.
        locateDone = new CountDownLatch(1);
        reconnect();
        try {
            locateDone.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String addressText, String timeStamp) {
        // Only non-empty ADDRESS_DETAILS replies are parsed.
        if (requestType == RequestType.ADDRESS_DETAILS && addressText != null && !addressText.isEmpty()) {
            if (this.addressTask != null) {
                this.addressTask.cancel(true);
                this.addressTask = null;
            }

            this.addressTask = new AddressLookupTask(this, addressText);
            this.addressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (this.context == null) {
            return;
        }
        try {
            if (LocationPermissionUtils.hasLocationPermission(this.context)) {
                // One update at most (setNumUpdates), expiring 10 s after the request; if no fix
                // comes, onHandleWork ends at its 30 s timeout.
                LocationRequest request = LocationRequest.create();
                request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                request.setInterval(10000);
                request.setFastestInterval(1000);
                request.setNumUpdates(1);
                request.setExpirationDuration(10000);
                // The fix is delivered to onLocationChanged with this service as listener.
                LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, request, this);
            } else {
                DebugLog.loge("Location permission not granted");
            }

            // Carries over a request made before or during reconnection, such as one from
            // providerReceiver.
            if (locationPending) {
                requestLocation();
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        disconnectClient();
        onLocateFailed();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects the same client; onConnected then requests a fix again.
        this.apiClient.connect();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        // Handler() binds to the looper of the thread running onCreate, the main thread for a
        // service.
        this.resultReceiver = new LocationResultReceiver(new Handler());

        buildApiClient();
        // Kept for the service's lifetime and unregistered in onDestroy.
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(providerReceiver);
        disconnectClient();
        super.onDestroy();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Volley errors end the locate the same way as other failures.
        onLocateFailed();
    }

    private void onLocateFailed() {
        broadcastLocateDone();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored; each non-null fix is stored and sent out.
        if (location != null) {
            this.lastLocation = location;
            requestLocation();
        }
    }

    /**
     * Leaves apiClient unchanged, null on first build, when Play services are not available;
     * reconnect then sends the failure broadcast.
     */
    protected synchronized void buildApiClient() {
        try {
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context);
            if (result == ConnectionResult.SUCCESS) {
                this.apiClient = new GoogleApiClient.Builder(this.context).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
            }
        } catch (Exception e) {
            onLocateFailed();
        }
    }

    /**
     * Widgets are refreshed every time, but the notification service restarts only when the
     * notification preference is on, and then with a real location.
     */
    public void updateNotification() {
        Utils.updateWidgetsOnMain(this);
        if (this.prefHelper.getBooleanSPR("key_weather_notification_onoff", this)) {
            NotifyService.startUpdateService(this, true);
        }
    }

    /**
     * Marks the request pending before sending, so processResult can clear it and a reconnect can
     * resend it.
     */
    public void requestLocation() {
        locationPending = true;
        startFetchService();
    }
}
