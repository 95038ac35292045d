package app.weather.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.info.weather.forecast.network.BaseModule;
import com.info.weather.forecast.utility.ErrorReporter;
import com.utility.DebugLog;

import java.nio.charset.StandardCharsets;

/**
 * The HTTP client every request goes through: a GET on BaseModule's Volley queue under the
 * caller's tag (so cancelAll(tag) stops it). The body is read as UTF-8 and the callbacks run on the
 * main thread.
 */
public class ServerRequest {

    /**
     * On success the callback gets (true, body), otherwise (false, the VolleyError).
     *
     * @param useCache whether Volley may keep the reply in its cache
     */
    public void request(String url, String tag, boolean useCache, final ResponseCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> callback.onResult(true, response),
                error -> {
                    DebugLog.loge("Request " + tag + " failed: " + error);
                    ErrorReporter.logErrorEvent(BaseModule.getInstance().getContext(), tag, error);
                    callback.onResult(false, error);
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        request.setShouldCache(useCache);
        BaseModule.getInstance().addRequest(request, tag);
    }

    /**
     * Same as request; the caller's context sets up BaseModule when it has none yet.
     */
    public void requestWithContext(Context context, String url, String tag, boolean useCache, ResponseCallback callback) {
        if (BaseModule.getInstance().getContext() == null) {
            BaseModule.getInstance().setContext(context.getApplicationContext());
        }
        request(url, tag, useCache, callback);
    }

    public void sendRequest(String url, String tag, boolean useCache, WeatherListener listener, RequestType type) {
        sendRequest(url, tag, useCache, listener, type, "");
    }

    /**
     * The listener gets onSuccess(type, body, extra), or onError(type, HTTP status or -1, error
     * text).
     */
    public void sendRequest(String url, String tag, boolean useCache, final WeatherListener listener,
                            final RequestType type, final String extra) {
        request(url, tag, useCache, (success, message) -> {
            if (success) {
                listener.onSuccess(type, String.valueOf(message), extra);
            } else {
                NetworkResponse response = ((VolleyError) message).networkResponse;
                listener.onError(type, response != null ? response.statusCode : -1, String.valueOf(message));
            }
        });
    }
}
