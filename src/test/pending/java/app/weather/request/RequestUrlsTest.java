package app.weather.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class RequestUrlsTest {
    private static final String BASE = "https://api.weather-service.example/api.php?param=";

    /** Undoes the request encoding by the protocol's steps, as the server does. */
    private static String decodeParam(String url) throws Exception {
        assertTrue(url, url.startsWith(BASE));
        String s = URLDecoder.decode(url.substring(BASE.length()), "UTF-8");
        s = s.substring(5, s.length() - 5);
        s = s.substring(0, 10) + s.substring(15);
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.DEFAULT)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void eachUrlCarriesItsRequestEncodedInParam() throws Exception {
        Locale.setDefault(Locale.ENGLISH);
        String app = "version=1&type=%d&app_id=com.info.weather.forecast&request=";
        assertEquals(String.format(app, 2) + "https://api.forecast.io/forecast/SERVICE_KEY/21.03,105.85?lang=en",
                decodeParam(RequestUrls.buildForecastUrl(21.03, 105.85)));
        assertEquals(String.format(app, 5) + "https://api.forecast.io/forecast/SERVICE_KEY/21.03,105.85,1700000000?lang=en",
                decodeParam(RequestUrls.buildHourlyForecastUrl(21.03, 105.85, 1700000000L)));
        assertEquals(String.format(app, 4) + "https://maps.googleapis.com/maps/api/geocode/json?latlng=21.03,105.85&key=SERVICE_KEY",
                decodeParam(RequestUrls.buildReverseGeocodeUrl(21.03, 105.85)));
        assertEquals(String.format(app, 4) + "https://maps.googleapis.com/maps/api/geocode/json?address=H%C3%A0+N%E1%BB%99i&key=SERVICE_KEY",
                decodeParam(RequestUrls.buildAddressGeocodeUrl("Hà Nội")));
        assertEquals(String.format(app, 1) + "https://ipfind.co/me?auth=SERVICE_KEY",
                decodeParam(RequestUrls.buildDefaultIpFindUrl()));
        assertEquals("https://ipfind.co/me?auth=KEY1", RequestUrls.buildIpFindUrl("KEY1"));
    }
}
