/*
 * Builds the URLs for forecast, hourly forecast, geocoding and IP-location requests. Most builders
 * assemble a query of version, a numeric type, the app id and an upstream request URL. They pass
 * the whole query through Utils.encodeSecret and append the result to the endpoint from apiUrl,
 * logging the unencoded query first. buildIpFindUrl differs: it returns a plain URL with the key
 * appended. The SERVER_PROPERTY system property is read on every call, so setting it redirects
 * both kinds of URL from the next call on.
 */
package app.weather.request;

import com.info.weather.forecast.utility.Utils;
import com.utility.DebugLog;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Utility methods for building the various request URLs used throughout the
 * application. Most requests are encoded and sent through the app's API server.
 */
public abstract class RequestUrls {
    /**
     * System property naming one server (e.g. http://127.0.0.1:8080) that then serves both the API
     * and the IP lookup; unset, the app's own hosts are used.
     */
    public static final String SERVER_PROPERTY = "weather.server";

    /**
     * The property is reread each time, so a change at runtime takes effect on the next URL built.
     * The trailing "/api.php?param=" lets the encoded query be concatenated directly.
     */
    private static String apiUrl() {
        return System.getProperty(SERVER_PROPERTY, "https://api.weather-service.example") + "/api.php?param=";
    }

    /**
     * Uses type=4, the same as buildAddressGeocodeUrl. Coordinates go in through
     * StringBuilder.append(double), which always uses '.' as the decimal mark. Example: lat 10.5
     * and lon -3.25 give "latlng=10.5,-3.25".
     */
    public static String buildReverseGeocodeUrl(double lat, double lon) {
        NumberFormat numberFormat = new DecimalFormat("#.####");
        String latStr = numberFormat.format(lat);
        latStr = latStr.replaceAll("\\,", "."); // replace symbol , by .
        String lonStr = numberFormat.format(lon);
        lonStr = lonStr.replaceAll("\\,", "."); // replace symbol , by .
        StringBuilder sb = new StringBuilder();
        sb.append("version=" + 1 + "&");
        sb.append("type=" + 4);
        sb.append("&app_id=");
        sb.append("com.info.weather.forecast");
        sb.append("&request=https://maps.googleapis.com/maps/api/geocode/json?");
        sb.append("latlng=");
        sb.append(lat);
        sb.append(",");
        sb.append(lon);
        sb.append("&key=SERVICE_KEY");
        String encrypt = Utils.encodeSecret(sb.toString());
        // The log line shows the query before encoding; only the encoded form goes into the
        // returned URL.
        DebugLog.loge("URL: " + apiUrl() + sb.toString());
        String url = apiUrl() + encrypt;
        return url.trim();
    }


    /**
     * Not routed through the API endpoint. The key is appended as given, with no encoding, and the
     * host falls back to the IP-lookup service when the property is unset.
     */
    public static String buildIpFindUrl(String apiKey) {
        return System.getProperty(SERVER_PROPERTY, "https://ipfind.co") + "/me?auth=" + apiKey;
    }

    /**
     * Uses type=1. LocationDetector calls this when no key is stored, and saves the response body
     * as the key that buildIpFindUrl later sends.
     */
    public static String buildDefaultIpFindUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("version=" + 1 + "&");
        sb.append("type=" + 1);
        sb.append("&app_id=");
        sb.append("com.info.weather.forecast");
        sb.append("&request=");
        sb.append("https://ipfind.co/me?auth=SERVICE_KEY");
        String encrypt = Utils.encodeSecret(sb.toString());
        DebugLog.loge("URL: " + apiUrl() + sb.toString());
        String url = apiUrl() + encrypt;
        return url.trim();
    }

    /**
     * Uses type=5. The upstream path is latitude, longitude and time joined by commas. Example:
     * 1.5, 2.0 and 1000 give ".../1.5,2.0,1000".
     */
    public static String buildHourlyForecastUrl(double lat, double lon, long time) {
        StringBuilder sb = new StringBuilder();
        sb.append("version=" + 1 + "&");
        sb.append("type=" + 5);
        sb.append("&app_id=");
        sb.append("com.info.weather.forecast");
        sb.append("&request=https://api.forecast.io/forecast/SERVICE_KEY/");
        sb.append(lat);
        sb.append(",");
        sb.append(lon);
        sb.append(",");
        sb.append(time);
        String lang = Utils.getDeviceLanguage();
        // The language is added only when it is non-null and non-empty. It becomes the first
        // parameter of the upstream URL, so it uses '?' rather than '&'.
        if (lang != null && !lang.isEmpty()) {
            sb.append("?lang=" + lang);
        }
        String requestParam = sb.toString();
        String encrypt = Utils.encodeSecret(requestParam);
        DebugLog.loge("URL: " + apiUrl() + requestParam);
        String url = apiUrl() + encrypt;
        url = url.trim();
        // Unlike the other builders, this one also logs the final encoded URL.
        DebugLog.loge("URL encode: " + url);
        return url;
    }

    /**
     * Uses type=2 with the same latitude,longitude path as the hourly builder but no time segment.
     * The language handling is the same.
     */
    public static String buildForecastUrl(double lat, double lon) {
        NumberFormat numberFormat = new DecimalFormat("#.00");
        String latStr = numberFormat.format(lat);
        latStr = latStr.replaceAll("\\,", "."); // replace symbol , by .
        String lonStr = numberFormat.format(lon);
        lonStr = lonStr.replaceAll("\\,", "."); // replace symbol , by .
        StringBuilder sb = new StringBuilder();
        sb.append("version=" + 1 + "&");
        sb.append("type=" + 2);
        sb.append("&app_id=");
        sb.append("com.info.weather.forecast");
        sb.append("&request=https://api.forecast.io/forecast/SERVICE_KEY/");
        sb.append(lat);
        sb.append(",");
        sb.append(lon);
        String lang = Utils.getDeviceLanguage();
        if (lang != null && !lang.isEmpty()) {
            sb.append("?lang=" + lang);
        }
        String encrypt = Utils.encodeSecret(sb.toString());
        DebugLog.loge("URL: " + apiUrl() + sb.toString());
        String url = apiUrl() + encrypt;
        return url.trim();
    }

    public static String buildAddressGeocodeUrl(String address) {
        StringBuilder sb = new StringBuilder();
        sb.append("version=" + 1 + "&");
        sb.append("type=" + 4);
        sb.append("&app_id=");
        sb.append("com.info.weather.forecast");
        sb.append("&request=https://maps.googleapis.com/maps/api/geocode/json?");
        sb.append("address=");
        // The address passes through Utils.urlEncode before it is appended. The coordinate
        // builders have no such step because they append only numbers.
        sb.append(Utils.urlEncode(address));
        sb.append("&key=SERVICE_KEY");
        String encrypt = Utils.encodeSecret(sb.toString());
        DebugLog.loge("URL: " + apiUrl() + sb.toString());
        String url = apiUrl() + encrypt;
        return url.trim();
    }
}
