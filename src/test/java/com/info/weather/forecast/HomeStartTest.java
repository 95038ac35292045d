/*
 * Drives HomeActivity under Robolectric against the local weather server that ServerRule starts
 * for each test. It covers the first-run unit setup, the location pager with its error, reload,
 * looping and refresh paths, and the exit dialog on back. Screens are chained by passing the
 * intent that AppStart.next returns for a view id into the next Robolectric.buildActivity call.
 * Fetched weather only reaches the views as the main looper runs, so checks on it go through
 * ServerRule.await, which idles the looper until the condition holds or 15 s pass. The private
 * helpers read views from the page the pager currently shows and fall back to Home's own views.
 */
package com.info.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.forecast.adapters.WeatherPagerAdapter;

import com.info.weather.forecast.activity.SettingUnitActivity;
import com.info.weather.forecast.activity.ShowPolicyActivity;
import com.info.weather.forecast.data.AppModule;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.data.Preference;
import com.info.weather.forecast.fragment.CurrentWeatherFragment;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.loc.Geometry;
import com.info.weather.forecast.model.loc.Position;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.utility.AdUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.ads.AdListener;

import java.lang.reflect.Field;
import java.time.Duration;

import manager.AdManager;

import stubs.server.WeatherServer;

/** First run to Home, Home's pager and refresh paths, the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {
    /**
     * Gives each test a fresh server. before() starts it and publishes its base URL through
     * RequestUrls' system property; after() stops it and clears the property, so server state does
     * not carry over between tests.
     */
    @Rule public ServerRule server = new ServerRule();

    /**
     * Walks the first run: pick Celsius, pass the policy screen and land on Home. It then checks
     * that a second launch of the unit screen forwards to Home, and that unit changes made from
     * Home's drawer show on the page that is already open.
     */
    @Test
    public void firstRunReachesHomeAndUnitSettingsChangeThePage() throws Exception {
        SettingUnitActivity setup = Robolectric.buildActivity(SettingUnitActivity.class).setup().get();
        // Opening the temperature row shows a picker, and pick() finds the option by its visible
        // text.
        setup.findViewById(R.id.ll_temperature).performClick();
        pick(setup, R.string.set_temperature_celsius);
        // The policy link's intent is built into ShowPolicyActivity; the unit screen is expected
        // to be finishing once it has handed over.
        Activity policy = Robolectric.buildActivity(ShowPolicyActivity.class, AppStart.next(setup, R.id.tvPolicy1)).setup().get();
        assertTrue(setup.isFinishing());
        Intent toHome = AppStart.next(policy, R.id.button_got_it);
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        // Home binds the weather only after the server replies, so an empty tvTemp means nothing
        // has arrived yet. The test polls for the value instead of asserting at once.
        assertTrue(ServerRule.await(() -> !text(home, R.id.tvTemp).isEmpty()));
        AppStart.settle(1000);
        // The Celsius choice made in the first step must reach the page's unit label.
        assertEquals("°C", text(home, R.id.tvTempUnit));

        // A later start goes straight to Home.
        SettingUnitActivity again = Robolectric.buildActivity(SettingUnitActivity.class).setup().get();
        // With setup already done, the unit screen finishes at once and its next started activity
        // is Home.
        assertTrue(again.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Unit settings from the drawer: °F, mph, 24 h; the open page shows them.
        Intent reset = AppStart.next(home, R.id.unit_setting);
        // Each row is clicked first so its picker is on screen, then the option is tapped by its
        // text; the same click-then-pick order repeats for wind speed, time format and distance.
        SettingUnitActivity units = Robolectric.buildActivity(SettingUnitActivity.class, reset).setup().get();
        units.findViewById(R.id.ll_temperature).performClick();
        pick(units, R.string.set_temperature_fahrenheit);
        units.findViewById(R.id.ll_wind_speed).performClick();
        pick(units, R.string.lang_miles_hr);
        units.findViewById(R.id.ll_time_format).performClick();
        pick(units, R.string.set_format_24h);
        units.findViewById(R.id.ll_distance).performClick();
        pick(units, R.string.lang_in);
        // Tapping tvPolicy1 ends the edit. The open Home page is expected to redraw with the new
        // units, so the first check waits for the °F label rather than reading it at once.
        units.findViewById(R.id.tvPolicy1).performClick();
        assertTrue(ServerRule.await(() -> text(home, R.id.tvTempUnit).equals("°F")));
        // Each assertion passes the view's actual text as its message, so a failure shows what was
        // shown. The 24-hour format is checked by the absence of "M," (as in "AM," or "PM,") in
        // the date. The inches choice shows in the precipitation intensity text.
        assertTrue(text(home, R.id.tvWind), text(home, R.id.tvWind).endsWith(home.getString(R.string.text_mph)));
        assertFalse(text(home, R.id.tvDate), text(home, R.id.tvDate).contains("M,"));
        assertTrue(text(home, R.id.tvValuePrecipIntensity), text(home, R.id.tvValuePrecipIntensity).contains(home.getString(R.string.lang_in)));
    }

    /**
     * Two remembered places, with the server stopped before Home starts; then the reload icon,
     * paging, looping past the end, pull to refresh and the background toggle.
     */
    @Test
    public void homeWithTwoLocationsLoopsRefreshesAndShowsErrors() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // remembered() switches on the remember option before storing each place; Paris is stored
        // first and is the title of the first place page.
        remembered(context, "Paris,France", 48.8566, 2.3522);
        remembered(context, "Tokyo,Japan", 35.6762, 139.6503);
        // Stopped before Home is built, so every request from the first load fails.
        WeatherServer.stop();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppStart.settle(1500);
        // Server down: no weather, the spinner stops and the reload icon is offered.
        WeatherPagerAdapter adapter = (WeatherPagerAdapter) home.getViewPager().getAdapter();
        // Two places give five pages, and Home opens on page 1, the first place; page 4 is used
        // below as the point past the end that loops back.
        assertEquals(5, adapter.getCount());
        assertEquals(1, home.getViewPager().getCurrentItem());
        assertEquals("Paris,France", text(home, R.id.home2_toolbar_location));
        // An empty temperature together with a stopped spinner shows the failed fetch was handled
        // instead of being left loading.
        assertEquals("", text(home, R.id.tvTemp));
        assertFalse(page(home).getView().<SwipeRefreshLayout>findViewById(R.id.swipeRefresh).isRefreshing());
        assertTrue(page(home).getView().findViewById(R.id.error_icon).isShown());

        // Server back: the reload icon fetches the page.
        WeatherServer.start(port(), null);
        // The reload icon belongs to the current page fragment's view, not to Home's own layout.
        page(home).getView().findViewById(R.id.error_icon).performClick();
        assertTrue(ServerRule.await(() -> !text(home, R.id.tvTemp).isEmpty()));

        // Next page and looping past the end.
        home.getViewPager().setCurrentItem(2);
        AppStart.settle(500);
        assertTrue(ServerRule.await(() -> "Tokyo,Japan".equals(text(home, R.id.home2_toolbar_location))));
        assertTrue(ServerRule.await(() -> !text(home, R.id.tvTemp).isEmpty()));
        // Moving to the last page is expected to jump back to page 1, so both the index and the
        // title return to Paris.
        home.getViewPager().setCurrentItem(4);
        AppStart.settle(800);
        assertEquals(1, home.getViewPager().getCurrentItem());
        assertEquals("Paris,France", text(home, R.id.home2_toolbar_location));

        // Pull to refresh fetches again once the cache is old.
        WeatherObj cached = AppModule.getInstants().getWeatherData(context, "Paris,France");
        cached.setUpdatedTime(0);
        AppModule.getInstants().saveWeatherData(context, cached);
        SwipeRefreshLayout swipe = page(home).getView().findViewById(R.id.swipeRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) page(home)).onRefresh();
        // A positive update time proves that a new reply was stored; the spinner must then stop.
        assertTrue(ServerRule.await(() -> AppModule.getInstants().getWeatherData(context, "Paris,France").getUpdatedTime() > 0));
        assertTrue(ServerRule.await(() -> !swipe.isRefreshing()));

        // Background toggle flips the stored option.
        home.findViewById(R.id.home_toggle_bg).performClick();
        assertFalse(new PrefHelper().getBooleanSPR("key_weather_auto_change_bg_flag", home, true));
        home.findViewById(R.id.home_toggle_bg).performClick();
        assertTrue(new PrefHelper().getBooleanSPR("key_weather_auto_change_bg_flag", home, true));
    }

    /**
     * Back shows the exit dialog while its checkbox is unchecked. Once it has been checked and
     * confirmed, a later Home finishes on back with no dialog.
     */
    @Test
    public void backShowsTheExitDialogUntilItsBoxIsChecked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        remembered(context, "Paris,France", 48.8566, 2.3522);
        // A Play install of 7 h ago, so Home loads its exit ad; the ad network (a stand-in) then fills it.
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.android.vending");
        // AdUtils keeps static caches that outlive a single test. Each one is reset by reflection
        // according to its type: long to 0, boolean to false, anything else to null. This makes
        // the install and network checks run again under the setup made here.
        for (String cache : new String[]{"lastNetworkCheckMillis", "adsInstallChecked", "emulatorCache"}) {
            Field field = AdUtils.class.getDeclaredField(cache);
            field.setAccessible(true);
            field.set(null, field.getType() == long.class ? (Object) 0L : field.getType() == boolean.class ? (Object) false : null);
        }
        // The first-open time is 7 * 3600000 ms, seven hours, before now.
        context.getSharedPreferences("PREF_WEATHER_SPR", 0).edit()
                .putLong("key_time_first_open_app", System.currentTimeMillis() - 7 * 3600000L).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppStart.settle(1000);
        // The ad view's private adListener is read by reflection, and onAdLoaded is called by
        // hand, so the exit ad counts as loaded without any network reply.
        Field listener = AdManager.exitAd.getView().getClass().getDeclaredField("adListener");
        listener.setAccessible(true);
        ((AdListener) listener.get(AdManager.exitAd.getView())).onAdLoaded();
        // back() idles after the key, so the dialog exists before ShadowDialog is read.
        back(home);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.info_chkdTut)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(home.isFinishing());

        // A new Home in the same test reads the stored choice, so back finishes it directly.
        HomeActivity later = Robolectric.buildActivity(HomeActivity.class).setup().get();
        back(later);
        assertTrue(later.isFinishing());
    }

    /**
     * Sends only a back key-down, then idles the main looper so the work the key scheduled has run
     * when the caller inspects the screen.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Switches on the remember option, then stores an Address with the given name and coordinates
     * through Preference.addDataBase.
     */
    private static void remembered(Context context, String name, double lat, double lng) {
        PrefHelper.saveStringSPR("key_weather_remember_option", "true", context);
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Position(lat, lng)));
        Preference.addDataBase(context, address);
    }

    /**
     * Reads the port back from the published base URL: the text after the last ':'. For example, a
     * URL ending ":41234" gives 41234. The URL must end with the port, or parseInt throws.
     */
    private static int port() {
        String base = System.getProperty(app.weather.request.RequestUrls.SERVER_PROPERTY);
        return Integer.parseInt(base.substring(base.lastIndexOf(':') + 1));
    }

    /**
     * Returns the fragment at the pager's current index; the cast expects every page it is used on
     * to be a CurrentWeatherFragment.
     */
    private static CurrentWeatherFragment page(HomeActivity home) {
        WeatherPagerAdapter adapter = (WeatherPagerAdapter) home.getViewPager().getAdapter();
        return (CurrentWeatherFragment) adapter.getFragment(home.getViewPager().getCurrentItem());
    }

    /** A text on the current page, or on Home itself. */
    private static String text(HomeActivity home, int id) {
        // With no page, or a page whose view is not created yet, the lookup falls back to Home's
        // views. An id found nowhere gives "", so polling before the page exists returns empty
        // text instead of throwing.
        CurrentWeatherFragment page = page(home);
        View view = page != null && page.getView() != null ? page.getView().findViewById(id) : null;
        if (view == null) view = home.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** Taps the picker row with this text. */
    private static void pick(Activity activity, int text) {
        // The row is searched for by its visible string under main_frame_v2; if it is missing, the
        // assertion message names that string.
        View row = AppStart.find(activity.findViewById(R.id.main_frame_v2), activity.getString(text));
        assertNotNull(activity.getString(text), row);
        row.performClick();
    }
}
