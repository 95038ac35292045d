/*
 * Drives the weather, hourly, geocode and IP-location requests end to end against the server that
 * ServerRule runs, collecting each listener's replies. It checks the parsed models, the cache, the
 * time-outs and the error paths. In these tests, failures surface as onError with code -101.
 * Time-outs are forced by pointing RequestUrls.SERVER_PROPERTY at a ServerSocket that is bound but
 * never answers.
 */
package app.weather.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.settings.RemoteConfig;

import com.google.gson.Gson;
import com.info.weather.forecast.ServerRule;
import com.info.weather.forecast.data.AppModule;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.LocationCode;
import com.info.weather.forecast.model.addr.CurrentAddr;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.loc.LocSearchResult;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.utility.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.WeatherServer;

/** The requests end to end: RequestUrls, ServerRequest and Volley against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        // Home registers the remote-config defaults (the 20 s API timeout among them) before any request.
        RemoteConfig.initRemoteConfig(RuntimeEnvironment.getApplication());
    }

    /** Collects what reaches a listener: "ok" + body, or the error code. */
    private static class Replies implements WeatherListener {
        final List<String> bodies = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();

        @Override
        public void onSuccess(RequestType type, String response, String timeStamp) {
            bodies.add(response);
        }

        @Override
        public void onError(RequestType type, int code, String error) {
            errors.add(code);
        }

        boolean await(int count) {
            // Counts bodies and errors together, so it returns once that many replies of either
            // kind have arrived.
            return ServerRule.await(() -> bodies.size() + errors.size() >= count);
        }
    }

    private static String get(String url) {
        Replies replies = new Replies();
        // Any URL is sent as a LOCATION_REQUEST; only the body matters, and if an error arrives
        // instead, bodies.get(0) throws.
        new ServerRequest().sendRequest(url, "test", true, replies, RequestType.LOCATION_REQUEST);
        assertTrue(replies.await(1));
        return replies.bodies.get(0);
    }

    @Test
    public void weatherIsParsedCachedNotFetchedAgainWithin30MinutesAndTimesOutOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Replies replies = new Replies();
        WeatherRequestManager manager = new WeatherRequestManager(replies);
        // With 0 as the last update, the request goes out and a body comes back.
        manager.getWeatherData(48.8566, 2.3522, 0L);
        assertTrue(replies.await(1));
        WeatherObj weather = Utils.trimHourlyToNextHours(Utils.parseWeather(replies.bodies.get(0)));
        assertNotNull(weather);
        assertEquals("Europe/Paris", weather.getTimezone());
        weather.setAddressFormatted("Paris, France");
        // Saved under the formatted address set just above; the lookup below is polled until the
        // saved entry is readable.
        AppModule.getInstants().saveWeatherData(context, weather);
        ServerRule.await(() -> AppModule.getInstants().getWeatherData(context, "Paris, France") != null);
        WeatherObj cached = AppModule.getInstants().getWeatherData(context, "Paris, France");
        assertEquals(weather.getCurrently().getTemperature(), cached.getCurrently().getTemperature(), 0);

        // Passing the cached entry's own update time brings no second body: the listener gets
        // error -101 instead.
        manager.getWeatherData(48.8566, 2.3522, cached.getUpdatedTime());
        assertTrue(replies.await(2));
        assertEquals(List.of(-101), replies.errors);

        // The answered request's timeout is gone: an unanswered hourly request times out alone.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty(RequestUrls.SERVER_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
            // The silent socket never replies, so this request hangs until its time-out.
            manager.requestHourlyWeather(48.8566, 2.3522, 1781000000L);
            // Advancing the looper clock by 20 s must add exactly one -101; a second one would
            // mean the earlier, answered request's time-out fired too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            assertEquals(List.of(-101, -101), replies.errors);
        }
    }

    @Test
    public void oneDaysHoursByTime() {
        long time = 1781000000L; // 2026-06-09 10:13 UTC, 12:13 in Paris
        Replies replies = new Replies();
        new WeatherRequestManager(replies).requestHourlyWeather(48.8566, 2.3522, time);
        assertTrue(replies.await(1));
        WeatherObj day = Utils.parseWeather(replies.bodies.get(0));
        assertEquals(24, day.getHourly().getData().size());
        // 12 h 13 min 20 s is 44000 s, so the first of the 24 hours lies 44000 s before time,
        // while currently carries time itself.
        assertEquals(time - (12 * 3600 + 13 * 60 + 20), day.getHourly().getData().get(0).getTime());
        assertEquals(time, day.getCurrently().getTime());
    }

    @Test
    public void reverseGeocodeAndSearchByName() {
        CurrentAddr place = Utils.parseCurrentAddr(get(RequestUrls.buildReverseGeocodeUrl(48.9, 2.3)));
        assertEquals("Paris, Ile-de-France", place.getAddressLevel3());

        Gson gson = new Gson();
        LocSearchResult found = gson.fromJson(get(RequestUrls.buildAddressGeocodeUrl("São Paulo")), LocSearchResult.class);
        // Each result is cast to Address before its fields are read.
        Address first = (Address) found.getResults().get(0);
        assertEquals("Sao Paulo, Brazil", first.getFormatted_address());
        assertEquals(-46.6333, first.getGeometry().getLocation().getLng(), 1e-6);
        // A name with no match parses to an empty results list, not to an error.
        assertTrue(gson.fromJson(get(RequestUrls.buildAddressGeocodeUrl("Atlantis")), LocSearchResult.class).getResults().isEmpty());
    }

    @Test
    public void currentLocationByIp() {
        Context context = RuntimeEnvironment.getApplication();
        Replies replies = new Replies();
        new LocationDetector(replies).detectLocation(context);
        assertTrue(replies.await(1));
        // A key has been stored by the time the detection's reply arrives.
        assertTrue(!PrefHelper.getApiKeyFindLocation(context).isEmpty());
        LocationCode code = new Gson().fromJson(replies.bodies.get(0), LocationCode.class);
        assertEquals("VN", code.country_code);
        assertEquals("Hanoi", code.getCity());
        assertEquals(105.8542, code.getLongitude(), 1e-6);
    }

    @Test
    public void aWrongIpKeyOrAServerThatIsDownOrSilentEndsInTheErrorPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A stored key that the server rejects still ends in onError, with -101.
        PrefHelper.saveApiKeyFindLocation(context, "wrong");
        Replies lookup = new Replies();
        new LocationDetector(lookup).detectLocation(context);
        assertTrue(lookup.await(1));
        assertEquals(List.of(-101), lookup.errors);

        // With the server stopped, the connection fails and the weather request reports -101.
        WeatherServer.stop();
        Replies replies = new Replies();
        new WeatherRequestManager(replies).getWeatherData(21.0285, 105.8542, 0L);
        assertTrue(replies.await(1));
        assertEquals(List.of(-101), replies.errors);

        // A server that never answers: the 10 s timeout reports the failure and ends the request.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty(RequestUrls.SERVER_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
            // Reuses lookup, so its errors grow from one entry to two.
            LocationDetector detector = new LocationDetector(lookup);
            detector.detectLocation(context);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(List.of(-101, -101), lookup.errors);
            // The time-out both reports the error and clears the detector's requesting state.
            assertFalse(detector.isRequesting());
        }
    }
}
