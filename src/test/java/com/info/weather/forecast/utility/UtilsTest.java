/*
 * Checks the Utils helpers under Robolectric against the app's shared preferences. It covers the
 * temperature unit and the 12/24-hour clock, the wind, precipitation and pressure units, the UV
 * label, and parsing a forecast reply into current, hourly and daily data before past hours are
 * trimmed. Each test first asserts the default output, then writes a preference through PrefHelper
 * and calls Utils again, so the expected text depends on Utils reading those keys at call time.
 * Expected unit labels come from the app's string resources.
 */
package com.info.weather.forecast.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.info.weather.forecast.R;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.weather.WeatherObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Utils puts one space between a number and its unit, so the resource text is prefixed with a
     * space to build the exact expected string.
     */
    private String label(int id) {
        return " " + app.getString(id);
    }

    @Test
    public void temperatureUnitAndClockFollowThePreferences() {
        assertFalse(Utils.isFahrenheit(app));
        PrefHelper.saveStringSPR("key_weather_fahrenheit_temperature", "true", app);
        assertTrue(Utils.isFahrenheit(app));
        // 212 °F is the boiling point of water, so the conversion must give 100 °C within 1e-9.
        assertEquals(100, Utils.fahrenheitToCelsius(212), 1e-9);

        long oneFivePm = 13 * 3600 + 5 * 60; // 1970-01-01 13:05 UTC, in seconds
        assertEquals("13:05", Utils.formatTime(app, oneFivePm, 0));
        // The third argument is an offset in milliseconds: 2 × 3600 × 1000 = 7,200,000 ms is two
        // hours, so 13:05 UTC shows as 15:05.
        assertEquals("15:05", Utils.formatTime(app, oneFivePm, 2 * 3600 * 1000));
        PrefHelper.saveStringSPR("key_weather_format_time_12h_option", "true", app);
        // With the 12-hour option stored as the string "true", 13:05 shows as 01:05 PM, with the
        // hour zero-padded.
        assertEquals("01:05 PM", Utils.formatTime(app, oneFivePm, 0));
    }

    @Test
    public void windPrecipitationAndPressureFollowTheChosenUnit() {
        // The default unit is km/h and results are whole numbers: an input of 10 gives 16 here,
        // and 4 with unit choice 2 (m/s).
        assertEquals("16" + label(R.string.wind_speed_unit_kph), Utils.formatWindSpeed(app, 10));
        PrefHelper.saveIntSPR("key_weather_wind_speed_unit", 2, app);
        assertEquals("4" + label(R.string.wind_speed_unit_ms), Utils.formatWindSpeed(app, 10));

        // The default precipitation unit is mm with one decimal, so 0.34 is shown as 0.3.
        assertEquals("0.3" + label(R.string.precipitation_unit_mm), Utils.formatPrecipitationDefault(app, 0.34));
        PrefHelper.saveIntSPR("key_weather_precipitation_unit", 1, app);
        // Unit choice 1 is inches with two decimals: 10 mm / 25.4 ≈ 0.3937, shown as 0.39.
        assertEquals("0.39" + label(R.string.precipitation_unit_in), Utils.formatPrecipitationDefault(app, 10));

        // Numbered as the settings picker stores it: 0 kPa, 1 inHg (default), 2 kg/m², 3 psi, else mbar.
        assertEquals("29.921" + label(R.string.lang_inhg), Utils.formatPressure(app, 1013.25));
        PrefHelper.saveIntSPR("key_weather_pressure_unit", 0, app);
        // 1013.25 mbar is one standard atmosphere, which is 101.325 kPa, shown with one decimal as
        // 101.3.
        assertEquals("101.3" + label(R.string.lang_kpa), Utils.formatPressure(app, 1013.25));
        PrefHelper.saveIntSPR("key_weather_pressure_unit", 3, app);
        // In psi the same atmosphere is about 14.696, shown with two decimals as 14.70.
        assertEquals("14.70" + label(R.string.lang_psi), Utils.formatPressure(app, 1013.25));
    }

    @Test
    public void uvRowShowsTheUvIndexNotAWindDescription() {
        // The value string is appended after the UV-index label and one space, exactly as given.
        assertEquals(app.getString(R.string.layer_uv_index) + " 7", Utils.formatUvIndexText(app, "7"));
    }

    @Test
    public void forecastReplyParsesIntoCurrentHourlyAndDailyLists() {
        // Unix seconds are floored to the whole hour, e.g. 10:42:17 becomes 10:00:00, so the
        // generated hourly times fall on the hour and one of them equals now.
        long now = System.currentTimeMillis() / 1000 / 3600 * 3600;
        StringBuilder hours = new StringBuilder();
        // Builds fifty hourly entries, from two hours ago to 47 hours ahead, with temperature 50 +
        // i, so the entry at now has temperature 50.
        for (int i = -2; i < 48; i++) {
            hours.append(i == -2 ? "" : ",").append("{\"time\":").append(now + i * 3600L)
                    .append(",\"temperature\":").append(50 + i).append(",\"icon\":\"rain\",\"uvIndex\":3}");
        }
        // "currently" is stamped five hours in the past, so the trim step must replace it. The
        // second daily entry carries only a time, which checks that missing fields still parse.
        String json = "{\"latitude\":21.03,\"longitude\":105.85,\"timezone\":\"Asia/Bangkok\",\"offset\":7,"
                + "\"currently\":{\"time\":" + (now - 5 * 3600) + ",\"summary\":\"Rain\",\"temperature\":61.5,"
                + "\"humidity\":0.8,\"uvIndex\":4},"
                + "\"hourly\":{\"data\":[" + hours + "]},"
                + "\"daily\":{\"data\":[{\"time\":" + now + ",\"temperatureMin\":48,\"temperatureMax\":66,"
                + "\"moonPhase\":0.5,\"precipType\":\"rain\"},{\"time\":" + (now + 86400) + "}]}}";

        WeatherObj weather = Utils.parseWeather(json);
        assertNotNull(weather);
        // Latitude, offset, uvIndex and moonPhase come back as strings, so they are compared as
        // text, while the temperatures are compared as numbers.
        assertEquals("21.03", weather.getLatitude());
        assertEquals("7", weather.getOffset());
        assertEquals(61.5, weather.getCurrently().getTemperature(), 1e-9);
        assertEquals("4", weather.getCurrently().getUvIndex());
        // Right after parsing, all 50 hourly entries are kept, including the two past ones.
        assertEquals(50, weather.getHourly().getData().size());
        assertEquals(2, weather.getDaily().getData().size());
        assertEquals("0.5", weather.getDaily().getData().get(0).getMoonPhase());
        assertEquals(66, weather.getDaily().getData().get(0).getTemperatureMax(), 1e-9);

        // Past hours are dropped and the stale "currently" becomes the current hour.
        Utils.trimHourlyToNextHours(weather);
        // The entries at now − 2 h and now − 1 h are removed, which leaves 48.
        assertEquals(48, weather.getHourly().getData().size());
        assertEquals(now, weather.getCurrently().getTime());
        // The replacement "currently" is the hourly entry at now, whose temperature is 50 + 0.
        assertEquals(50, weather.getCurrently().getTemperature(), 1e-9);
    }
}
