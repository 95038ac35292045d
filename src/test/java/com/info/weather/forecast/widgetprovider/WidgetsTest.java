/*
 * Creates one widget of each of five provider classes in Robolectric's app widget manager and
 * sends each the system update broadcast. It then waits until each widget's temperature view shows
 * a number, and clicks each widget's settings and refresh buttons to check the intents they start.
 * The arrays kinds, layouts, temps, refreshButtons and settingsButtons are read at the same index,
 * so adding a kind needs an entry at that position in every array. The location preference, the
 * permissions and the saved address are all set before the update broadcasts that read them.
 */
package com.info.weather.forecast.widgetprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.ServerRule;
import com.info.weather.forecast.activity.SettingUnitActivity;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.loc.Geometry;
import com.info.weather.forecast.model.loc.Position;
import com.info.weather.forecast.service.WidgetUpdateService;

import app.settings.RemoteConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    @Rule
    public ServerRule server = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /** One provider of each kind; the black twins differ only in their layout. */
    private final Class<?>[] kinds = {WidgetPro.class, NewWidgetTransPro.class, WidgetTransPro.class,
            KWidgetPro.class, Widget1x1Pro.class};
    private final int[] layouts = {R.layout.widget_4x1_pro_clean, R.layout.widget_trans_2x2_clock_pro,
            R.layout.widget_trans_3x3_clock_date_pro_w, R.layout.widget_4x1_pro, R.layout.widget_1x1_pro};
    private final int[] temps = {R.id.tvTemp, R.id.widget_tiny_temperature_temperature,
            R.id.widget_tiny_temperature_temperature, R.id.widget_tiny_temperature_temperature,
            R.id.widget_tiny_temperature_temperature};
    private final int[] refreshButtons = {R.id.ivRefresh, R.id.widget_tiny_refresh, R.id.widget_tiny_refresh,
            R.id.widget_tiny_refresh, R.id.widget_tiny_refresh};
    private final int[] settingsButtons = {R.id.ivSettings, R.id.widget_clock_settings_appcompatbutton,
            R.id.widget_clock_settings_appcompatbutton, R.id.widget_hourly_settings_appcompatbutton,
            R.id.widget_humidity_settings_appcompatbutton};

    /**
     * Reads what the rendered widget shows for a view id. It throws NullPointerException if the
     * layout lacks that id, and ClassCastException if the view is not a TextView.
     */
    private String text(ShadowAppWidgetManager widgets, int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /**
     * kinds holds Class<?>, so the raw Class cast passed to createWidget is unchecked.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void eachKindFillsItsViewsOnUpdateAndItsButtonsOpenTheUpdateServiceAndTheSettings() {
        // The app has been opened once: its remote-config defaults (the API timeout) are in place.
        RemoteConfig.initRemoteConfig(app);
        // The current location is on and allowed: the widgets show it and their refresh buttons
        // start the update service.
        new PrefHelper().saveBooleanSPR("key_weather_current_loc", true, app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The shadow manager lets the test create widgets and get each widget's inflated view and
        // provider instance.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int[] ids = new int[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            ids[i] = widgets.createWidget((Class) kinds[i], layouts[i]);
        }
        // Runs whatever widget creation queued on the main looper, so that work finishes before
        // the address is saved and the broadcasts are sent.
        shadowOf(Looper.getMainLooper()).idle();

        // The place is known now; the system's update broadcast fills each widget from its weather.
        Address here = new Address("Hanoi, Vietnam", false);
        here.setGeometry(new Geometry(new Position(21.0285, 105.8542)));
        here.isCurrentAddress = true;
        here.setUpdateTime(System.currentTimeMillis());
        PrefHelper.saveObjectSPR(here, "key_weather_address_object", app);
        for (int i = 0; i < kinds.length; i++) {
            // The update is delivered straight to the widget's own provider instance and names
            // only that widget's id, so each provider fills exactly one widget.
            widgets.getAppWidgetProviderFor(ids[i]).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setClass(app, kinds[i]).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{ids[i]}));
        }
        for (int i = 0; i < kinds.length; i++) {
            int k = i;
            // k is an effectively final copy of i for the lambda. await polls until the text is an
            // optional minus, digits and an optional degree sign, such as "-3°" or "21", and the
            // class name is the failure message.
            assertTrue(kinds[i].getName(), ServerRule.await(() -> text(widgets, ids[k], temps[k]).matches("-?\\d+°?")));
        }

        for (int i = 0; i < kinds.length; i++) {
            widgets.getViewFor(ids[i]).findViewById(settingsButtons[i]).performClick();
            // Started activities are taken from a queue in order, so each click's intent must be
            // read before the next click.
            Intent settings = shadowOf(app).getNextStartedActivity();
            assertEquals(SettingUnitActivity.class.getName(), settings.getComponent().getClassName());
            // The widget id travels as the intent action, e.g. id 3 gives action "3".
            // PendingIntent matching compares actions but not extras, so each widget's click
            // intent stays distinct.
            assertEquals(String.valueOf(ids[i]), settings.getAction());
            assertEquals("Hanoi, Vietnam", settings.getStringExtra("key_weather_location_widget"));
            if (i == 0) {
                // After the first run the settings screen hands the widget's place on to Home.
                PrefHelper.saveStringSPR("key_weather_remember_option", "true", app);
                // setup() runs create, start and resume. With the remember option stored as
                // "true", the screen must start Home and pass on the widget's place.
                Robolectric.buildActivity(SettingUnitActivity.class, settings).setup();
                Intent home = shadowOf(app).getNextStartedActivity();
                assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
                assertEquals("Hanoi, Vietnam", home.getStringExtra("key_weather_location_widget"));
            }

            widgets.getViewFor(ids[i]).findViewById(refreshButtons[i]).performClick();
            // The refresh button starts a service rather than an activity, so the intent is read
            // from the started-service queue.
            Intent refresh = shadowOf(app).getNextStartedService();
            assertEquals(WidgetUpdateService.class.getName(), refresh.getComponent().getClassName());
            // The service receives only the clicked widget's id and its provider class name, so
            // one click refreshes one widget.
            assertArrayEquals(new int[]{ids[i]}, refresh.getIntArrayExtra("PARAM_LIST_WIDGET_IDS"));
            assertEquals(kinds[i].getName(), refresh.getStringExtra("PARAM_WIDGET_CLASS"));
        }
    }
}
