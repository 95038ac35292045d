/*
 * One callback that receives a request's success flag and its response object.
 */
package app.weather.request;

public interface ResponseCallback {
    void onResult(boolean result, Object message);
}
