/*
 * Checks the screen-on overlay. After a saved place's weather has been fetched through
 * HomeActivity, a SCREEN_ON broadcast should start InfoDlgActivity unless ads were removed or the
 * overlay permission is missing. broadcast sends the implicit intent, runs the main looper and
 * returns the next started activity, or null. The steps share preferences and must run in order:
 * the remove-ads case, then the overlay built from the returned intent and checked against the
 * cached weather, then loss of the permission.
 */
package com.info.weather.forecast.infodaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.ServerRule;
import com.info.weather.forecast.data.AppModule;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.data.Preference;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.loc.Geometry;
import com.info.weather.forecast.model.loc.Position;
import com.info.weather.forecast.model.weather.WeatherObj;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class GetStatusScreenReceiverTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent broadcast() {
        // As the system sends it: implicit, to the receiver the app registered when it started.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the receiver started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(InfoDlgActivity overlay, int id) {
        // Reads through the overlay's rootView field, so the overlay must already be set up.
        return ((TextView) overlay.rootView.findViewById(id)).getText().toString();
    }

    @Test
    public void screenOnShowsTheSavedPlacesWeatherOrSwitchesTheFeatureOff() {
        Address place = new Address();
        place.setFormatted_address("Paris, France");
        place.setGeometry(new Geometry(new Position(48.85, 2.35)));
        Preference.addDataBase(app, place);
        // The user opens the app, its weather is fetched, then leaves it.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The pager hands the place to its page 300 ms after selection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Later steps read this cached weather, so they depend on this wait.
        ServerRule.await(() -> AppModule.getInstants().getWeatherData(app, "Paris, France") != null);
        // Pausing and stopping Home puts the app in the background, as when the user leaves it.
        home.pause().stop();
        // Drops the intents Home itself started, so broadcast() sees only what the receiver
        // starts.
        shadowOf(app).clearNextStartedActivities();
        ShadowSettings.setCanDrawOverlays(true);

        // A buyer of ad removal never sees the overlay.
        PrefHelper.setRemoveAds(app, true);
        assertNull(broadcast());
        PrefHelper.setRemoveAds(app, false);

        Intent intent = broadcast();
        assertEquals(InfoDlgActivity.class.getName(), intent.getComponent().getClassName());
        // Saved before the overlay is built, so its first layout uses the 12-hour form.
        PrefHelper.saveStringSPR("key_weather_format_time_12h_option", "true", app);
        InfoDlgActivity overlay = Robolectric.buildActivity(InfoDlgActivity.class, intent).setup().get();
        assertFalse(overlay.isFinishing());
        WeatherObj weather = AppModule.getInstants().getWeatherData(app, "Paris, France");
        assertEquals("Paris, France", text(overlay, R.id.tv_address_name));
        // The 12-hour setting shows the AM/PM marker beside the hour.
        assertTrue(text(overlay, R.id.tv_hour_mode).matches("AM|PM"));
        // The expected text is the cached Fahrenheit temperature converted to Celsius and rounded;
        // for example 68 gives (68 - 32) * 5 / 9 = 20, shown as "20".
        assertEquals(String.valueOf(Math.round((weather.getCurrently().getTemperature() - 32) * 5 / 9)),
                text(overlay, R.id.iostv_temperature));

        // Without the overlay permission the feature is switched off, and stays off.
        ShadowSettings.setCanDrawOverlays(false);
        assertNull(broadcast());
        assertFalse(FeatureToggle.isEnabled(app));
        ShadowSettings.setCanDrawOverlays(true);
        // The permission is back, but the broadcast still starts nothing.
        assertNull(broadcast());
    }
}
