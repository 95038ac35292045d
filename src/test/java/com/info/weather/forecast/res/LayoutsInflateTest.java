package com.info.weather.forecast.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.info.weather.forecast.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
    /** Layouts whose custom views are not in the build yet. */
    private static final List<String> NOT_YET = Arrays.asList(
            "activity_home",            // CustomPager, CirPageIndicator and NavigationFrag are still excluded in pom.xml
            "fragment_current_weather", // CirSeekBar and the LineChart stand-in are being written
            "view_header_daily2");      // the LineChart stand-in is being written

    @Test
    public void everyLayoutInflatesAndNumberedOnesResolve() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        LayoutInflater plain = LayoutInflater.from(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(activity);
        String[] files = new File("src/main/res/layout").list();
        Arrays.sort(files);
        int inflated = 0;
        for (String file : files) {
            String name = file.replace(".xml", "");
            if (NOT_YET.contains(name)) continue;
            int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
            assertNotEquals(name, 0, id);
            try {
                if (name.startsWith("widget_") || name.startsWith("notification_")) {
                    // Inflated as a launcher inflates them: with the plain inflater, not AppCompat's.
                    assertRemoteViewsOnly(name, plain.inflate(id, parent, false));
                } else {
                    inflater.inflate(id, parent, false);
                }
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + name + " does not inflate", e);
            }
            inflated++;
        }
        assertTrue(inflated >= 30);

        // AddressListAdapter inflates its row by number and reports taps on the row (2131362282),
        // which UserLocActivity accepts as R.id.address.
        View row = inflater.inflate(2131558577, parent, false);
        assertEquals(R.id.address, row.getId());
        assertEquals(2131362282, row.getId());
        // DailyForecastAdapter reports taps on its weekday view, which CurrentWeatherFragment
        // accepts as R.id.daily_item.
        View day = inflater.inflate(2131558573, parent, false);
        assertTrue(day.findViewById(R.id.daily_item) instanceof TextView);
        assertEquals(2131362645, R.id.daily_item);
    }

    /** Widgets and notifications are RemoteViews, which inflate only classes marked @RemoteView. */
    private static void assertRemoteViewsOnly(String layout, View view) {
        assertTrue(layout + ": " + view.getClass().getName(),
                view.getClass().isAnnotationPresent(RemoteViews.RemoteView.class));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                assertRemoteViewsOnly(layout, group.getChildAt(i));
            }
        }
    }
}
