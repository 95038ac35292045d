package com.info.weather.forecast.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.ServerRule;

import stubs.server.WeatherServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A day's hours, the next hours and the daily forecast, each opened from the page and closed with back. */
@RunWith(RobolectricTestRunner.class)
public class ForecastScreensTest {
    @Rule public ServerRule server = new ServerRule();

    static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.list);
    }

    static void back(HomeActivity home) {
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ServerRule.await(() -> shown(home) == null);
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, home.getViewPager().getVisibility());
    }

    @Test
    public void dayHoursNextHoursAndDailyScreensOpenAndCloseWithBack() {
        HomeActivity home = CurrentPageTest.startHome();
        View page = CurrentPageTest.page(home);

        // Tomorrow in the bar chart: its hours come from the time-machine request and are cached.
        RecyclerView bars = page.findViewById(R.id.rvDailyCharts);
        bars.getChildAt(1).findViewById(R.id.daily_item).performClick();
        assertTrue(ServerRule.await(() -> hoursShown(home)));
        assertTrue(list(shown(home)).getAdapter().getCount() >= 24);
        back(home);

        // "More" on the hourly strip: the next hours.
        page.findViewById(R.id.tvOpenHourly).performClick();
        assertTrue(ServerRule.await(() -> shown(home) instanceof HourlyForecastFragment2));
        assertTrue(list(shown(home)).getAdapter().getCount() >= 24);
        View hour = ((ViewGroup) shown(home).getView().findViewById(R.id.gap_top)).getChildAt(0);
        assertEquals(View.VISIBLE, hour.findViewById(R.id.tvChartHumidity).getVisibility());
        assertEquals(View.GONE, hour.findViewById(R.id.tv15).getVisibility());
        back(home);

        // "More" on the daily part: the daily list, and a row's day dialog.
        page.findViewById(R.id.tvOpenDaily).performClick();
        assertTrue(ServerRule.await(() -> shown(home) instanceof DailyForecastFragment));
        // The screen covers Home, its bar included, on a background of its own.
        View container = home.findViewById(R.id.container);
        assertEquals(home.findViewById(R.id.app_bar_container).getTop(), container.getTop());
        assertNotNull(container.getBackground());
        ListView days = list(shown(home));
        int first = days.getHeaderViewsCount();
        assertTrue(days.getAdapter().getCount() - first >= 7);
        days.getAdapter().getView(first + 1, null, days).findViewById(R.id.detail_item_r1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // A day in its strip opens that day's hours; back returns to the daily screen, then Home.
        ((ViewGroup) shown(home).getView().findViewById(R.id.gap_top)).getChildAt(2)
                .findViewById(R.id.tvDayOfWeek).performClick();
        assertTrue(ServerRule.await(() -> hoursShown(home)));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ServerRule.await(() -> shown(home) instanceof DailyForecastFragment));
        back(home);
    }

    static boolean hoursShown(HomeActivity home) {
        return shown(home) instanceof HourlyForecastFragment && list(shown(home)).getAdapter() != null
                && list(shown(home)).getAdapter().getCount() > list(shown(home)).getHeaderViewsCount();
    }

    @Test
    public void dayHoursComeFromMemoryThenCacheThenServer() {
        HomeActivity home = CurrentPageTest.startHome();
        RecyclerView bars = CurrentPageTest.page(home).findViewById(R.id.rvDailyCharts);
        bars.getChildAt(1).findViewById(R.id.daily_item).performClick();
        assertTrue(ServerRule.await(() -> hoursShown(home)));
        // Its view made anew, as on a return from the back stack, shows the date again.
        Fragment hours = shown(home);
        home.getSupportFragmentManager().beginTransaction().detach(hours).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(hours).commitNow();
        assertTrue(ServerRule.await(() -> hoursShown(home)));
        assertNotEquals(home.getString(R.string.text_loading_date),
                ((TextView) hours.getView().findViewById(R.id.subtitle)).getText().toString());
        back(home);

        // Without the server: tomorrow again from the cache, today from the page's own hours.
        WeatherServer.stop();
        bars.getChildAt(1).findViewById(R.id.daily_item).performClick();
        assertTrue(ServerRule.await(() -> hoursShown(home)));
        back(home);
        bars.getChildAt(0).findViewById(R.id.daily_item).performClick();
        assertTrue(ServerRule.await(() -> hoursShown(home)));
        back(home);

        // A day never fetched: the failed request ends the loading view and shows no hours.
        bars.getChildAt(2).findViewById(R.id.daily_item).performClick();
        assertTrue(ServerRule.await(() -> shown(home) instanceof HourlyForecastFragment
                && shown(home).getView().findViewById(R.id.loading).getVisibility() == View.GONE));
        assertFalse(hoursShown(home));
    }
}
