/*
 * Opens the radar screen from Home's drawer for one saved place. It checks the first map URL, the
 * address label and the temperature legend, then switches the layer to rain through the drop-down
 * menu and leaves through the main menu button. The WebView is read through its shadow's last
 * loaded URL, so a layer change shows up as a javascript: URL run in the loaded page rather than
 * as a new page.
 */
package com.info.weather.forecast.activity.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.ServerRule;
import com.info.weather.forecast.data.Preference;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.loc.Geometry;
import com.info.weather.forecast.model.loc.Position;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void drawerOpensRadarWhoseMenuSwitchesLayerAndLegend() {
        Application app = RuntimeEnvironment.getApplication();
        Address place = new Address();
        place.setFormatted_address("Paris, France");
        place.setGeometry(new Geometry(new Position(48.85, 2.35)));
        Preference.addDataBase(app, place);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for Home's pager adapter before using the drawer; the wait's result is not
        // asserted.
        ServerRule.await(() -> ((ViewPager) home.findViewById(R.id.home10_pager_content)).getAdapter() != null);

        // The drawer's radar row.
        home.findViewById(R.id.llRemoveAds).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        WebView web = radar.findViewById(R.id.webViewRadar);
        // The first URL carries the saved place's coordinates, the temperature overlay and a
        // Celsius unit.
        assertEquals("https://radar.weather.example/en/radar-mobile?lat=48.85&lng=2.35&overlay=temp&metricTemp=%C2%B0C",
                shadowOf(web).getLastLoadedUrl());
        assertEquals("Paris, France", ((TextView) radar.findViewById(R.id.tvAddressRadar)).getText().toString());
        ImageView legend = radar.findViewById(R.id.ivColorHelp);
        // The legend is identified by the resource id its drawable was created from.
        assertEquals(R.drawable.legend_map_temperature_c, shadowOf(legend.getDrawable()).getCreatedFromResId());

        // The layer menu: the second row is rain.
        radar.findViewById(R.id.ivDropMenu).performClick();
        // The menu rows sit two ViewGroups below frMnStRadar's first child, so a change to that
        // nesting breaks this lookup.
        ViewGroup menu = (ViewGroup) ((ViewGroup) ((ViewGroup) radar.findViewById(R.id.frMnStRadar)).getChildAt(0)).getChildAt(0);
        menu.getChildAt(1).performClick();
        // Choosing rain is expected to run JavaScript that sets the rain overlay to millimetres,
        // swap the legend and rename the type label.
        assertEquals("javascript:W.overlays.rain.setMetric('mm')", shadowOf(web).getLastLoadedUrl());
        assertEquals(R.drawable.legend_map_precipitation_mm, shadowOf(legend.getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.rain), ((TextView) radar.findViewById(R.id.tvTypeRadar)).getText().toString());

        // Idles before and after the main menu button, so pending work runs and the finish can be
        // observed.
        shadowOf(Looper.getMainLooper()).idle();
        radar.findViewById(R.id.btnMenuMain).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(radar.isFinishing());
    }
}
