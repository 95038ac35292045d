/*
 * Tests, under Robolectric, the saved-location list, the Korean place-name lookup and the weather
 * cache, all against the shared application context. Within one test the saved locations and
 * preferences carry from step to step, so each assertion depends on what earlier calls wrote.
 * Locations added through Preference are read back through AppModule. A weather object saved
 * through AppModule's instance is polled until it can be read, and its update time is then passed
 * to WeatherRequestManager to check that a fresh cache prevents a new request.
 */
package com.info.weather.forecast.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.weather.request.RequestType;
import app.weather.request.WeatherListener;
import app.weather.request.WeatherRequestManager;

import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.loc.Geometry;
import com.info.weather.forecast.model.loc.Position;
import com.info.weather.forecast.model.weather.WeatherObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppModuleTest {
    /**
     * The application context that every helper below reads and writes its preferences through.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds an address with only a formatted name and a coordinate pair; the tests then use that
     * name to look it up and remove it.
     */
    private static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Position(lat, lng)));
        return address;
    }

    @Test
    public void savedLocationsAreListedAndRemoved() {
        // Added in this order, and the test expects the list to keep it, with Paris at index 1.
        Preference.addDataBase(app, place("Hanoi, Vietnam", 21.03, 105.85));
        Preference.addDataBase(app, place("Paris, France", 48.85, 2.35));
        List<Address> list = AppModule.getAddressList(app);
        assertEquals(2, list.size());
        assertEquals("Paris, France", list.get(1).getFormatted_address());
        // Compared with a 1e-9 tolerance, so the stored longitude must come back as 2.35 to that
        // precision.
        assertEquals(2.35, list.get(1).getGeometry().getLocation().getLng(), 1e-9);

        // Removal is by formatted name; afterwards a lookup of that name returns null.
        Preference.removeAddressInDB(app, "Hanoi, Vietnam");
        list = AppModule.getAddressList(app);
        assertEquals(1, list.size());
        assertEquals("Paris, France", AppModule.getAddressByName(app, "Paris, France").getFormatted_address());
        assertNull(AppModule.getAddressByName(app, "Hanoi, Vietnam"));

        // The current location switched on before any fix: a placeholder page leads the list.
        new PrefHelper().saveBooleanSPR("key_weather_current_loc", true, app);
        // Together with the current-location flag, marking all weather as needing an update is
        // expected to put a current-location entry at index 0, and the lookup of Paris by name
        // must still work with that entry in front.
        PrefHelper.saveKeyWeatherDataCurAllChange(app, AppModule.IS_NEED_UPDATE_ALL);
        assertTrue(AppModule.getAddressList(app).get(0).isCurrentAddress);
        assertEquals("Paris, France", AppModule.getAddressByName(app, "Paris, France").getFormatted_address());
    }

    @Test
    public void aKoreanNeighbourhoodIsNamedWithoutItsSuffix() {
        HashMap<String, HashMap<String, String>> mappings = new HashMap<>();
        // The table is keyed by language code, then by a lowercase name part, so "Sinsa-dong" must
        // be reduced to "sinsa" before it matches.
        mappings.put("ko", new HashMap<>(Map.of("sinsa", "신사")));
        LocalAddrNameMgr.setListMappings(mappings);
        assertEquals("신사", LocalAddrNameMgr.translateOnePartWithRetry(app, "Sinsa-dong", "ko"));
        // The mappings are set through a static setter, so they are cleared here to keep them out
        // of later tests.
        LocalAddrNameMgr.setListMappings(null);
    }

    @Test
    public void weatherIsCachedByAddressAndFreshForThirtyMinutes() throws Exception {
        WeatherObj weather = new WeatherObj();
        weather.setAddressFormatted("Hanoi, Vietnam");
        weather.setTimezone("Asia/Bangkok");
        // The call does not wait for the save to finish, which is why the loop below polls.
        AppModule.getInstants().saveWeatherData(app, weather);
        WeatherObj cached = null;
        // Polls up to 250 times, 20 ms apart (about 5 s), idling the main looper each time so
        // posted work can run. If the entry never appears, cached stays null and the next line
        // throws.
        for (int i = 0; i < 250 && cached == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            cached = AppModule.getInstants().getWeatherData(app, "Hanoi, Vietnam");
        }
        assertEquals("Asia/Bangkok", cached.getTimezone());
        // A name that was never saved gives null.
        assertNull(AppModule.getInstants().getWeatherData(app, "Paris, France"));

        // Within 30 minutes of the cached update no request is sent: the manager answers -101.
        final String[] reply = new String[1];
        new WeatherRequestManager(new WeatherListener() {
            @Override
            public void onError(RequestType type, int code, String error) {
                reply[0] = type + " " + code;
            }
        }).getWeatherData(21.03, 105.85, cached.getUpdatedTime());
        // The manager reports through the main looper, so it must be idled before reply is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("WEATHER_REQUEST -101", reply[0]);
    }
}
