package app.weather.request;

/**
 * Listener for callbacks dispatched from {@link WeatherRequestManager} and
 * {@link LocationDetector}.
 * <p>
 * Implementors are notified about successful or failed requests
 * both for weather data and location detection.
 * </p>
 */
public interface WeatherListener {
    /**
     * Called when a request completes successfully.
     *
     * @param requestType type of the request that succeeded
     * @param response    raw response body received from server
     * @param timeStamp   optional timestamp association with the response
     */
    default void onSuccess(RequestType requestType, String response, String timeStamp) {
    }

    /**
     * Called when a request fails.
     *
     * @param requestType type of the request that failed
     * @param errorCode   error code
     * @param error       error message
     */
    void onError(RequestType requestType, int errorCode, String error);
}
