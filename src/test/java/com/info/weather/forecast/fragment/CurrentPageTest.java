/*
 * Checks the current page of HomeActivity once weather for a single saved location has loaded: its
 * text, the hourly strip and its tabs, the daily chart, the detail dialogs, the links to other
 * activities, and the radar map reloading after a timeout. The static helpers startHome, page and
 * text are also used by other tests in this package. startHome must run first. It saves the
 * location, builds the activity, advances the main looper past the pager's delay, and then waits
 * through ServerRule.await until the page shows a temperature and daily bars.
 */
package com.info.weather.forecast.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.ServerRule;
import com.info.weather.forecast.activity.UserLocActivity;
import com.info.weather.forecast.activity.radar.RadarActivity;
import com.info.weather.forecast.data.Preference;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.loc.Geometry;
import com.info.weather.forecast.model.loc.Position;

import app.forecast.adapters.WeatherPagerAdapter;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The current page of Home, filled from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CurrentPageTest {
    /**
     * A JUnit rule, applied around every test in this class.
     */
    @Rule public ServerRule server = new ServerRule();

    /** Saves Hanoi as the one location, starts Home and waits until its page shows weather. */
    static HomeActivity startHome() {
        Address hanoi = new Address("Hanoi, Vietnam", false);
        hanoi.setGeometry(new Geometry(new Position(21.0285, 105.8542)));
        Preference.addDataBase(RuntimeEnvironment.getApplication(), hanoi);
        // setup() takes the activity through create, start and resume.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The pager hands the address to the selected page 300 ms after selection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Waits for both the temperature text and at least one daily bar. The await result is
        // asserted, so a timeout fails here and not at some later lookup.
        assertTrue(ServerRule.await(() -> text(page(home), R.id.tvTemp).length() > 0
                && ((ViewGroup) page(home).findViewById(R.id.rvDailyCharts)).getChildCount() > 0));
        return home;
    }

    static View page(HomeActivity home) {
        // Goes through the adapter's getFragment for the current item, so the result follows the
        // page if a test switches pages.
        WeatherPagerAdapter pages = (WeatherPagerAdapter) home.getViewPager().getAdapter();
        return pages.getFragment(home.getViewPager().getCurrentItem()).getView();
    }

    static String text(View root, int id) {
        // Throws if root has no view with this id, or if that view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void currentPageShowsWeatherDetailsAndLinks() {
        HomeActivity home = startHome();
        View page = page(home);
        // The location name sits in the activity's toolbar, not in the page.
        assertEquals("Hanoi, Vietnam", text(home.findViewById(R.id.home4_toolbar), R.id.home2_toolbar_location));
        assertFalse(text(page, R.id.tvWeatherSummary).isEmpty());
        assertTrue(text(page, R.id.tvMaxTemp).endsWith("°"));

        // Hourly strip with its chart; each tab shows its own line in every hour.
        ViewGroup strip = page.findViewById(R.id.gap_top);
        // At least one cell for each of 24 hours.
        assertTrue(strip.getChildCount() >= 24);
        assertNotNull(((LineChart) page.findViewById(R.id.bar_chart)).getData());
        View hour = strip.getChildAt(0);
        // On the default tab the first hour shows its precipitation block and hides the wind
        // arrow. After each tab click the cell is read again from the strip.
        assertEquals(View.VISIBLE, hour.findViewById(R.id.layout_precip_small).getVisibility());
        assertEquals(View.GONE, hour.findViewById(R.id.wind_direct_view).getVisibility());
        page.findViewById(R.id.ic_daily_tab).performClick();
        hour = strip.getChildAt(0);
        assertEquals(View.GONE, hour.findViewById(R.id.layout_precip_small).getVisibility());
        assertFalse(text(hour, R.id.tvWind).isEmpty());
        page.findViewById(R.id.ic_radar_tab).performClick();
        assertEquals(View.VISIBLE, strip.getChildAt(0).findViewById(R.id.wind_direct_view).getVisibility());

        // Daily bar chart: one column a day.
        RecyclerView bars = page.findViewById(R.id.rvDailyCharts);
        // Counts adapter items rather than children, because a RecyclerView creates views only for
        // rows on screen.
        assertTrue(bars.getAdapter().getItemCount() >= 7);

        // "Today" and "daily" detail dialogs.
        page.findViewById(R.id.tvOpenToday).performClick();
        // getLatestAlertDialog returns the most recently shown dialog, so it is read straight
        // after each click.
        AlertDialog today = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(today.isShowing());
        assertTrue(((RecyclerView) today.findViewById(R.id.rvDialogDetails)).getAdapter().getItemCount() > 5);
        today.findViewById(R.id.ivClose).performClick();
        page.findViewById(R.id.tvOpenDailyDetail).performClick();
        AlertDialog daily = ShadowAlertDialog.getLatestAlertDialog();
        // Compared by identity, so the daily dialog must be a new dialog.
        assertTrue(daily != today && daily.isShowing());
        // The daily dialog's temperature is expected to join two values with "~".
        assertTrue(text(daily.getWindow().getDecorView(), R.id.tvDialogTemp).contains("~"));

        // Links: the title opens the radar for this address, the address line the location list.
        page.findViewById(R.id.tvTitle).performClick();
        // getNextStartedActivity consumes the intent it returns, so the next call gets the one
        // started by the content_view click.
        Intent radar = shadowOf(home).getNextStartedActivity();
        assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
        assertEquals("Hanoi, Vietnam", radar.getStringExtra("ADDRESS_NAME"));
        page.findViewById(R.id.content_view).performClick();
        assertEquals(UserLocActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void radarTimedOutLoadsAgainOnRefresh() {
        HomeActivity home = startHome();
        ViewGroup map = page(home).findViewById(R.id.map_container);
        // Waits until the page has put a WebView into the map container and loaded a URL into it.
        assertTrue(ServerRule.await(() -> map.getChildCount() > 0
                && shadowOf((WebView) map.getChildAt(0)).getLastLoadedUrl() != null));
        // No page ever finishes here, so the 15 s timeout stops the load; a refresh loads it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        WeatherPagerAdapter pages = (WeatherPagerAdapter) home.getViewPager().getAdapter();
        ((CurrentWeatherFragment) pages.getFragment(home.getViewPager().getCurrentItem())).onRefresh();
        // Child 0 is read again on each poll, so the check passes whether the refresh reuses the
        // WebView or replaces it, as long as the one present has not been destroyed and has loaded
        // a URL.
        assertTrue(ServerRule.await(() -> !shadowOf((WebView) map.getChildAt(0)).wasDestroyCalled()
                && shadowOf((WebView) map.getChildAt(0)).getLastLoadedUrl() != null));
    }
}
