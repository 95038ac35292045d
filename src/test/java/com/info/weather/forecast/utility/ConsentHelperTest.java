/*
 * Tests that ConsentHelper runs its ads-may-load callback only once the app was first opened more
 * than six hours ago. In both tests canRequestAds still reports true. Each test starts from
 * AdUtilsTest.openGate with consent read from the platform instead of forced, and a first-open
 * timestamp written straight into the app's shared preferences.
 */
package com.info.weather.forecast.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentHelperTest {
    private Application app;
    /**
     * A plain Activity is enough to host the consent request.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = AdUtilsTest.openGate();
        activity = Robolectric.buildActivity(Activity.class).create().get();
        // Consent is read from the platform, not forced on.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("admob_force_consent_eu", false));
    }

    @After
    public void tearDown() {
        // Restores the forced-consent default for tests that run later in the same process.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("admob_force_consent_eu", true));
    }

    private void firstOpenedHoursAgo(int hours) {
        // Writes the first-open time that ConsentHelper reads. The long literal keeps hours times
        // milliseconds from overflowing int, for example 5 hours is 18,000,000 ms. commit() writes
        // synchronously, so the helper sees the value at once.
        app.getSharedPreferences("PREF_WEATHER_SPR", Context.MODE_PRIVATE).edit()
                .putLong("key_time_first_open_app", System.currentTimeMillis() - hours * 3600_000L).commit();
    }

    @Test
    public void noConsentRequestInTheFirstSixHours() {
        firstOpenedHoursAgo(5);
        ConsentHelper helper = new ConsentHelper(activity);
        AtomicBoolean loaded = new AtomicBoolean();

        helper.requestConsent(() -> loaded.set(true));
        shadowOf(Looper.getMainLooper()).idle();

        // Five hours is inside the six-hour wait, so the callback is not run even after idling.
        assertFalse(loaded.get());
        assertTrue(helper.canRequestAds());
    }

    @Test
    public void afterSixHoursConsentIsUpdatedAndAdsMayLoad() {
        firstOpenedHoursAgo(7);
        ConsentHelper helper = new ConsentHelper(activity);
        AtomicBoolean loaded = new AtomicBoolean();

        helper.requestConsent(() -> loaded.set(true));
        shadowOf(Looper.getMainLooper()).idle();

        // Seven hours is past the wait, so after idling the callback has run and ads may be
        // requested.
        assertTrue(loaded.get());
        assertTrue(helper.canRequestAds());
    }
}
