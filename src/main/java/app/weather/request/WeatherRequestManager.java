package app.weather.request;

import app.settings.RemoteConfig;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.info.weather.forecast.network.BaseModule;
import com.info.weather.forecast.utility.Utils;
import com.utility.DebugLog;

/**
 * Manager responsible for requesting weather data via API and reporting results
 * back to a {@link WeatherListener}. Handles request throttling and timeouts.
 */
public class WeatherRequestManager {
    /** Listener to report results to */
    private WeatherListener listener;
    /** Handler for posting UI tasks */
    private Handler handler = null;
    /** Indicates if a request is currently in progress */
    private boolean inProgress = false;
    /** Value passed to the listener along with current weather results */
    private String updatedTime = "";
    /** Request type for current weather */
    private RequestType requestType = RequestType.WEATHER_REQUEST;
    /** Request type for hourly weather */
    private RequestType hourlyRequestType = RequestType.WEATHER_REQUEST_HOURLY;

    /**
     * Creates a manager with default request types.
     *
     * @param listener listener to report results
     */
    public WeatherRequestManager(WeatherListener listener) {
        this.listener = listener;
        // Bound to the main looper, so busy reports and timeout tasks run on the main thread
        // whatever thread calls in.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only requestType is replaced; hourlyRequestType keeps WEATHER_REQUEST_HOURLY.
     */
    public WeatherRequestManager(RequestType requestType, WeatherListener listener) {
        this.listener = listener;
        this.requestType = requestType;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Starts a request for weather data for the given coordinates. Prevents new
     * requests if one is already in progress and handles timeout using a handler.
     *
     * @param latitude latitude of the location
     * @param longitude longitude of the location
     */
    private void requestWeather(double latitude, double longitude) {
        // inProgress is shared with requestHourlyWeather, so a request of either kind in flight
        // makes the other report busy. The report is posted, so it reaches the listener after this
        // method returns.
        if (inProgress) {
            if (listener != null) {
                handler.post(this::reportCurrentBusy);
            }
            return;
        }
        inProgress = true;

        String url = RequestUrls.buildForecastUrl(latitude, longitude);
        // This tag must stay identical to the one cancelWeatherTask passes to cancelAll, or a
        // timeout cannot cancel the request.
        new ServerRequest().request(url, "GET_WEATHER_DATA" + requestType.toString(), true, new ResponseCallback() {
            @Override
            public void onResult(boolean success, Object response) {
                inProgress = false;
                handler.removeCallbacks(cancelWeatherTask);
                if (success) {
                    String responseBody = String.valueOf(response);
                    // A body is accepted only if it contains both "timezone" and "hourly". A null
                    // response becomes the text "null" and fails here.
                    if (!responseBody.isEmpty() && responseBody.contains("timezone") && responseBody.contains("hourly")) {
                        if (listener != null) {
                            // updatedTime is never changed from "" in this class, so current
                            // weather results always carry an empty timestamp.
                            listener.onSuccess(requestType, responseBody, updatedTime);
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onError(requestType,-101, "");
                }
            }
        });

        // Cancel the request if it is still running when the timeout elapses.
        handler.removeCallbacks(cancelWeatherTask);
        // Because the earlier pending cancel is removed first, at most one timeout per request
        // kind is queued.
        handler.postDelayed(cancelWeatherTask, getTimeout());
    }


    /**
     * Timeout in milliseconds, read from remote config on every request.
     */
    private int getTimeout() {
        return RemoteConfig.getTimeoutApiMillis(BaseModule.getInstance().getContext());
    }

    private void reportCurrentBusy() {
        listener.onError(requestType,-101, "");
    }

    private void reportHourlyBusy() {
        listener.onError(hourlyRequestType,-101, "");
    }

    /**
     * Uses the same -101 code as the busy reports, so a listener cannot tell the two apart by
     * code.
     */
    private void reportRecentlyFetched() {
        listener.onError(requestType,-101, "");
    }

    /** Runnable that cancels an in-progress weather request due to timeout */
    Runnable cancelWeatherTask = new Runnable() {
        @Override
        public void run() {
            // Acts only while a request is still marked in progress. The response callback clears
            // the flag and removes this task.
            if (inProgress) {
                DebugLog.loge("Cancel get weather data");
                try {
                    // cancelAll failures are swallowed so the listener still receives the error.
                    BaseModule.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + requestType.toString());
                } catch (Exception ignored) {

                }
                if (listener != null) {
                    listener.onError(requestType,-101, "");
                }
            }
        }
    };

    /** Runnable that cancels an in-progress hourly weather request due to timeout */
    Runnable cancelHourlyTask = new Runnable() {
        @Override
        public void run() {
            if (inProgress) {
                DebugLog.loge("Cancel get weather data hourly");
                try {
                    BaseModule.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA_HOURLY" + hourlyRequestType.toString());
                } catch (Exception ignored) {

                }
                if (listener != null) {
                    listener.onError(hourlyRequestType,-101, "");
                }
            }
        }
    };

    /**
     * Requests hourly forecast data from the API.
     *
     * @param latitude latitude of the location
     * @param longitude longitude of the location
     * @param time time of the requested forecast
     */
    public void requestHourlyWeather(double latitude, double longitude, long time) {
        if (inProgress) {
            if (listener != null) {
                handler.post(this::reportHourlyBusy);
            }
            return;
        }
        inProgress = true;

        String url = RequestUrls.buildHourlyForecastUrl(latitude, longitude, time);
        new ServerRequest().request(url, "GET_WEATHER_DATA_HOURLY" + hourlyRequestType.toString(), true, new ResponseCallback() {
            @Override
            public void onResult(boolean success, Object response) {
                inProgress = false;
                handler.removeCallbacks(cancelHourlyTask);
                if (success) {
                    String responseBody = String.valueOf(response);
                    if (!responseBody.isEmpty() && responseBody.contains("timezone") && responseBody.contains("hourly")) {
                        if (listener != null) {
                            // Hourly results carry the requested time as text instead.
                            listener.onSuccess(hourlyRequestType, responseBody, String.valueOf(time));
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onError(hourlyRequestType,-101, "");
                }
            }
        });

        // Cancel the request if it is still running when the timeout elapses.
        handler.removeCallbacks(cancelHourlyTask);
        handler.postDelayed(cancelHourlyTask, getTimeout());
    }

    /**
     * Requests weather data for specified coordinates. If data was fetched recently
     * (within 30 minutes), no request is made and an error is reported to the listener.
     *
     * @param latitude latitude of the location
     * @param longitude longitude of the location
     * @param updatedTimeMillis timestamp when data was last updated
     */
    public void getWeatherData(double latitude, double longitude, long updatedTimeMillis) {
        DebugLog.logd("start getWeatherData");
        // 30 * 60 * 1000 = 1,800,000 ms. Data updated 10 minutes ago (600,000 ms) skips the
        // request, and a timestamp of 0 or less always requests.
        if (updatedTimeMillis > 0 && (System.currentTimeMillis() - updatedTimeMillis) < 30 * 60 * 1000) {
            Log.d("[wtapp]", "RETURN WHEN request lower 30 minutes: Current Time: " + Utils.formatDate(System.currentTimeMillis(), "HH:mm:ss") + ", Updated Time: " + Utils.formatDate(updatedTimeMillis, "HH:mm:ss"));
            if (listener != null) {
                handler.post(this::reportRecentlyFetched);
            }
            return;
        }
        requestWeather(latitude, longitude);
    }

    /**
     * Overrides the internal busy flag.
     *
     * @param inProgress {@code true} if a request is in progress
     */
    public void setBusy(boolean inProgress) {
        // The cancel tasks never reset inProgress. Besides a response callback, this is the only
        // way to change it.
        this.inProgress = inProgress;
    }

}
