/*
 * Tests the saved-locations screen, fed by four places stored before each test. It covers removing
 * a row, removing several in edit mode, and the result returned on back. It also covers turning on
 * the current location and tapping a row, which moves Home's pager to that place. Places are
 * written with Preference.addDataBase and read back with Preference.getAddressList, and each
 * removal passes through an AlertDialog that confirm() accepts.
 */
package com.info.weather.forecast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.ServerRule;
import com.info.weather.forecast.data.AppModule;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.data.Preference;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.loc.Geometry;
import com.info.weather.forecast.model.loc.Position;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

/** The saved-locations screen: remove, multi-remove, the current-location switch, pick a place. */
@RunWith(RobolectricTestRunner.class)
public class UserLocActivityTest {
    @Rule public ServerRule server = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so both tests start from the same four places in the order Paris,
     * Tokyo, Berlin, Seoul.
     */
    @Before
    public void savePlaces() {
        save("Paris, France", 48.8566, 2.3522);
        save("Tokyo, Japan", 35.6762, 139.6503);
        save("Berlin, Germany", 52.52, 13.405);
        save("Seoul, South Korea", 37.5665, 126.978);
    }

    @Test
    public void removeOneThenSeveral() {
        UserLocActivity screen = Robolectric.buildActivity(UserLocActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.address_list);
        assertEquals(4, list.getChildCount());

        // One row's remove icon, confirmed in the dialog.
        list.getChildAt(0).findViewById(R.id.edit_row_check).performClick();
        confirm();
        assertEquals("Tokyo, Japan", Preference.getAddressList(app).get(0).getFormatted_address());

        // Edit mode: select two rows, then remove them together.
        screen.findViewById(R.id.header_edit_icon).performClick();
        View removeSelected = screen.findViewById(R.id.header_edit_mode_icon);
        assertEquals(View.VISIBLE, removeSelected.getVisibility());
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        removeSelected.performClick();
        confirm();
        assertEquals(1, Preference.getAddressList(app).size());
        assertEquals("Berlin, Germany", Preference.getAddressList(app).get(0).getFormatted_address());
        assertEquals(1, list.getChildCount());

        // Back is expected to return RESULT_OK with the key_weather_flag_address_list_changed
        // extra, telling the caller the list changed.
        screen.onBackPressed();
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().hasExtra("key_weather_flag_address_list_changed"));
    }

    @Test
    public void switchOnCurrentLocationAndTapARowForHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home2_get_location_layout).performClick();
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        UserLocActivity screen = Robolectric.buildActivity(UserLocActivity.class, open).setup().get();

        // The current-location switch is expected to save key_weather_current_loc as true.
        screen.findViewById(R.id.current_loc_toggle).performClick();
        assertTrue(new PrefHelper().getBooleanSPR("key_weather_current_loc", app));
        ((RecyclerView) screen.findViewById(R.id.address_list)).getChildAt(2).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(home).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // The current place (IP lookup) joins the head of the list; pages are offset by one from
        // the list, so Berlin, now the fourth place, is page 4.
        assertTrue(ServerRule.await(() -> AppModule.getCurrentAddress(app) != null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hanoi,Vietnam", AppModule.getAddressList(app).get(0).getFormatted_address());
        assertEquals(4, ((ViewPager) home.findViewById(R.id.home10_pager_content)).getCurrentItem());
    }

    /**
     * Accepts the latest alert dialog and idles, so the removal and list refresh run before the
     * checks that follow.
     */
    private void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stores one place with a name and coordinates through Preference.addDataBase.
     */
    private void save(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Position(lat, lng)));
        Preference.addDataBase(app, address);
    }
}
