package app.weather.request;

import android.content.Context;
import android.os.Handler;

import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.network.BaseModule;
import com.utility.DebugLog;

/**
 * Utility class that obtains the current user location based on the device's
 * network information. It first requests an API key if needed and then
 * performs a location lookup using a remote API.
 */
public class LocationDetector {
    private WeatherListener listener;
    private Handler handler = null;
    /**
     * Set on the first key request and never reset, so each instance asks for a key at most once.
     * Later calls look up with whatever key is stored, even an empty one.
     */
    private boolean apiKeyRequested = false;
    private RequestType locationSource = RequestType.CURRENT_LOCATION_IP;
    /** Indicates whether an HTTP request is currently in flight */
    private volatile boolean requesting = false;

    /**
     * Both start true so the timeout tasks do nothing until a request clears the matching flag.
     */
    private volatile boolean apiKeyReady = true;
    private volatile boolean locationReady = true;

    /**
     * 10 seconds, used for both the key request and the location lookup.
     */
    private static int TIMEOUT_MS = 10000;

    /**
     * Creates a new LocationDetector with the supplied listener.
     *
     * @param listener callback to receive success and error events
     */
    public LocationDetector(WeatherListener listener) {
        this.listener = listener;
        // Handler() binds to the constructing thread's looper, so this must be built on a thread
        // that has one.
        handler = new Handler();
    }

    Runnable cancelNetworkLocation = new Runnable() {
        @Override
        public void run() {
            if (!locationReady) {
                DebugLog.loge("Cancel get location from network");
                requesting = false;
                BaseModule.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                if (listener != null) {
                    listener.onError(locationSource,-101, "Detect current location failed.");
                }
            }
        }
    };

    Runnable cancelKeyRequest = new Runnable() {
        @Override
        public void run() {
            if (!apiKeyReady) {
                DebugLog.loge("Cancel get API key");
                requesting = false;
                BaseModule.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                if (listener != null) {
                    listener.onError(locationSource,-101, "Detect current location failed.");
                }
            }
        }
    };

    private void requestApiKey(Context context) {
        apiKeyRequested = true;
        apiKeyReady = false;
        requesting = true;
        String url = RequestUrls.buildDefaultIpFindUrl();
        new ServerRequest().request(url, "REQUEST_TAG_GET_KEY", true, new ResponseCallback() {
            @Override
            public void onResult(boolean success, Object response) {
                apiKeyReady = true;

                // Both timeouts are dropped as soon as the key response arrives, whatever its
                // outcome.
                handler.removeCallbacks(cancelNetworkLocation);
                handler.removeCallbacks(cancelKeyRequest);
                if (success) {
                    String responseBody = String.valueOf(response);
                    DebugLog.logd("apiKey received");
                    // Bodies carrying Volley or exception text are treated as failures rather than
                    // keys.
                    if (!responseBody.isEmpty() && !responseBody.contains("com.android.volley") && !responseBody.contains("Exception")) {
                        String apikeySaved = PrefHelper.getApiKeyFindLocation(context);
                        // Writes preferences only when the key changed.
                        if (!responseBody.equals(apikeySaved)) {
                            PrefHelper.saveApiKeyFindLocation(context, responseBody);
                        }

                        // Request location.
                        detectLocation(context);
                    } else {
                        if (listener != null) {
                            requesting = false;
                            listener.onError(locationSource,-101, "Detect current location failed.");
                        }
                    }
                } else {
                    requesting = false;
                    if (listener != null) {
                        listener.onError(locationSource,-101, "Detect current location failed.");
                    }
                }
            }
        });

        try {
            handler.removeCallbacks(cancelNetworkLocation);
            handler.removeCallbacks(cancelKeyRequest);
            // Only the key timeout is left pending. The location timeout is posted once the lookup
            // starts.
            handler.postDelayed(cancelKeyRequest, TIMEOUT_MS);
        } catch (Exception ignore) {
        }
    }

    /**
     * Determines the current location. If no API key is stored and none has
     * been requested yet, a network call is performed to obtain one. Once the key
     * is available, a second request is made to perform the location lookup.
     *
     * @param context context used for the request and shared preferences
     */
    public void detectLocation(final Context context) {
        // A null context returns without any callback to the listener.
        if (context == null) {
            return;
        }
        String apiKey = PrefHelper.getApiKeyFindLocation(context);
        if (apiKey.isEmpty() && !apiKeyRequested) {
            // Request apikey first.
            requestApiKey(context);
        } else {
            DebugLog.logd("getAddressFromNetwork");
            locationReady = false;
            requesting = true;
            String url = RequestUrls.buildIpFindUrl(apiKey);
            new ServerRequest().requestWithContext(context, url, "GET_ADDRESS_FROM_NETWORK", true, new ResponseCallback() {
                @Override
                public void onResult(boolean success, Object response) {
                    requesting = false;
                    locationReady = true;

                    handler.removeCallbacks(cancelNetworkLocation);
                    handler.removeCallbacks(cancelKeyRequest);
                    if (success) {
                        DebugLog.logd("response: " + response);
                        // Success needs a non-empty body containing "country_code"; anything else
                        // is reported as a failure.
                        if (response == null || String.valueOf(response).isEmpty() || !String.valueOf(response).contains("country_code")) {
                            if (listener != null) {
                                listener.onError(locationSource,-101, "Detect current location failed.");
                            }
                        } else {
                            listener.onSuccess(locationSource, String.valueOf(response), "");
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(locationSource,-101, "Detect current location failed.");
                        }
                    }
                }
            });
            try {
                handler.removeCallbacks(cancelNetworkLocation);
                handler.removeCallbacks(cancelKeyRequest);
                // Replaces any pending key timeout with the lookup timeout, so at most one is
                // queued.
                handler.postDelayed(cancelNetworkLocation, TIMEOUT_MS);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Returns whether a location request is currently in progress.
     *
     * @return true if requesting a key or location
     */
    public boolean isRequesting() {
        // Set when either request starts and cleared by the lookup callback, a failed key
        // response or a timeout.
        return requesting;
    }
}
