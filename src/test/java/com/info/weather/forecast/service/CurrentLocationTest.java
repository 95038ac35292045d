/*
 * Drives the current-location flow end to end against the stub server in ServerRule. With location
 * permission, HomeActivity schedules LocateService and names the place by IP lookup. Without
 * permission, it asks with request code 1004 and falls back to the IP lookup when refused. A
 * location fix passed to LocateService.onLocationChanged queues a GetDressService start, which
 * runGetDressService runs synchronously. The resulting name lands in AppModule.getCurrentAddress
 * and in the place cache, which later answers the same coordinates while offline. Each test begins
 * with the current-location preference switched on.
 */
package com.info.weather.forecast.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.ServerRule;
import com.info.weather.forecast.data.AppModule;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.utility.PlaceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

import stubs.server.WeatherServer;

/** Current location: permission, LocateService, the IP fallback and naming a fix. */
@RunWith(RobolectricTestRunner.class)
public class CurrentLocationTest {
    /**
     * Both permissions are granted or denied together. The denial result further down has one
     * entry per element here.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * ServerRule.await is always asserted true, so any condition that never holds within its wait
     * fails the test.
     */
    @Rule public ServerRule server = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void currentLocationOn() {
        // Without this preference HomeActivity never takes the current-location path that every
        // test here exercises.
        new PrefHelper().saveBooleanSPR("key_weather_current_loc", true, app);
    }

    @Test
    public void withPermissionHomeLocatesAndShowsThePlaceFirst() {
        shadowOf(app).grantPermissions(LOCATION);
        // setup() runs the activity through create, start and resume. By then the granted
        // permission has led it to schedule a LocateService job, which must be the first pending
        // job.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(LocateService.class.getName(), jobs.get(0).getService().getClassName());

        // No Play services: the IP lookup (key, then /me) names the place; its page is first and
        // gets its weather.
        assertTrue(ServerRule.await(() -> AppModule.getInstants().getWeatherData(app, "Hanoi,Vietnam") != null));
        ViewPager pager = home.findViewById(R.id.home10_pager_content);
        // After the current place is resolved, the pager rests at index 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Hanoi,Vietnam", ((TextView) home.findViewById(R.id.home2_toolbar_location)).getText().toString());
        assertTrue(AppModule.getCurrentAddress(app).isCurrentAddress);

        // The GPS bar: a loading dialog while LocateService works. Without a client the work ends
        // at once with its done broadcast, which closes the dialog.
        home.findViewById(R.id.home2_current_location_layout).performClick();
        // Keeps the last ProgressDialog shown. If none was shown, loading stays null and the next
        // line throws.
        ProgressDialog loading = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) loading = (ProgressDialog) d;
        }
        assertTrue(loading.isShowing());
        long start = System.currentTimeMillis();
        // Runs the work directly on a fresh service instead of through the scheduler. The timing
        // check shows it returns without waiting for a fix.
        Robolectric.buildService(LocateService.class).create().get().onHandleWork(new Intent());
        assertTrue(System.currentTimeMillis() - start < 5000);
        // Idling the main looper delivers the done broadcast that closes the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void withoutPermissionHomeAsksThenFallsBackToTheIpLookup() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The same request code is passed back in the simulated result below.
        assertEquals(1004, shadowOf(home).getLastRequestedPermission().requestCode);

        // Feeds the denial straight into the activity. Both permissions are refused, so the IP
        // fallback must run.
        home.onRequestPermissionsResult(1004, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ServerRule.await(() -> AppModule.getCurrentAddress(app) != null));
        assertEquals("Hanoi,Vietnam", AppModule.getCurrentAddress(app).getFormatted_address());
        // A refusal leaves no LocateService job pending.
        assertTrue(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().isEmpty());
    }

    @Test
    public void getDressServiceNamesAFixThroughTheServerThenFromItsCache() {
        // A locale that writes decimals with a comma: the place cache keeps its "lat,lon" keys.
        Locale.setDefault(Locale.GERMANY);
        LocateService locate = Robolectric.buildService(LocateService.class).create().get();
        Location fix = new Location("gps");
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);

        // The device geocoder has no answer here: GetDressService replies "no address", and
        // LocateService asks the server's reverse geocoder (type 4, latlng).
        locate.onLocationChanged(fix);
        runGetDressService();
        assertTrue(ServerRule.await(() -> AppModule.getCurrentAddress(app) != null));
        Address named = AppModule.getCurrentAddress(app);
        assertTrue(named.getFormatted_address(), named.getFormatted_address().startsWith("Paris"));
        // Compares with a 1e-6 tolerance, because the latitude travels through text and parsing
        // under a comma-decimal locale.
        assertEquals(48.8566, named.getGeometry().getLocation().getLat(), 1e-6);

        // Offline, the same coordinates are named by GetDressService from the place cache.
        assertTrue(ServerRule.await(() -> PlaceUtils.getCachedGeoPos(app, "48.8566", "2.3522") != null));
        WeatherServer.stop();
        // Overwrites the saved address with an empty one, so the next name can only come from the
        // place cache while the server is stopped.
        PrefHelper.saveObjectSPR(new Address(), "key_weather_address_object", app);
        locate.onLocationChanged(fix);
        runGetDressService();
        // Compares against the address captured before going offline. The offline name must equal
        // it.
        assertTrue(ServerRule.await(() -> named.getFormatted_address().equals(AppModule.getCurrentAddress(app).getFormatted_address())));

        // Offline at a place with no cached name: the locate still ends with its done broadcast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Clears earlier broadcasts, so only a done broadcast from the third locate can satisfy
        // the wait below.
        shadowOf(app).clearBroadcastIntents();
        // Moves the fix to a latitude that has no cached name.
        fix.setLatitude(10.5);
        locate.onLocationChanged(fix);
        runGetDressService();
        assertTrue(ServerRule.await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.info.weather.forecast.locate.service".equals(i.getAction()))));
    }

    /**
     * Takes the next queued service start, asserts that it targets GetDressService, and runs
     * onHandleIntent synchronously on a new instance built with that intent. It fails if
     * onLocationChanged queued nothing.
     */
    private void runGetDressService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(GetDressService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(GetDressService.class, intent).create().get().onHandleIntent(intent);
    }
}
