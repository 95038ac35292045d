/*
 * Tests the ongoing status-bar weather notification (id 112233). It is switched on in
 * SettingUnitActivity, posted by a half-hour HourlyAlarmReceiver alarm, refreshed by its button,
 * and switched off from HomeActivity. The setup registers the remote-config defaults, saves a
 * place, and moves the clock to local noon through atLocalHour, which DailyNotificationTest also
 * uses. The rest-hours test shows that a plain alarm broadcast at 03:00 does nothing and only
 * PARAM_FORCE_UPDATE loads. NotifyService.loadWeather must call back with null when the current
 * location cannot be read. Each test restores the default time zone afterwards.
 */
package com.info.weather.forecast.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.ServerRule;
import com.info.weather.forecast.activity.SettingUnitActivity;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.data.Preference;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.loc.Geometry;
import com.info.weather.forecast.model.loc.Position;
import com.info.weather.forecast.utility.Utils;

import app.settings.RemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StatusBarNotificationTest {
    @Rule
    public ServerRule server = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // The app has been opened once: its remote-config defaults (the API timeout) are in place.
        RemoteConfig.initRemoteConfig(app);
        // Local noon, so the 00:00-05:59 rest hours do not skip the alarm's refresh.
        atLocalHour(12);
        // A saved place, whose name the notification shows as its address.
        Address place = new Address("Hanoi, Vietnam", false);
        place.setGeometry(new Geometry(new Position(21.0285, 105.8542)));
        Preference.addDataBase(app, place);
    }

    /** Moves the default time zone so that the local clock shows the given hour now. */
    static void atLocalHour(int hour) {
        // The offset is always 0 to 23 hours ahead of UTC. For example, target hour 12 at UTC hour
        // 15 gives (12 - 15 + 24) % 24 = 21, so GMT+21:00, where the local hour is 12.
        int offset = (hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 24) % 24;
        // Locale.ROOT keeps the digits ASCII, so the custom zone id is always parseable.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT+%02d:00", offset)));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private String text(RemoteViews views, int id) {
        // Inflates the RemoteViews into a throwaway FrameLayout parent and reads the text of the
        // TextView with the given id.
        return ((TextView) views.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
    }

    @Test
    public void switchedOnInSettingsPostedByTheAlarmRefreshedAndSwitchedOffInTheDrawer() {
        SettingUnitActivity settings = Robolectric.buildActivity(SettingUnitActivity.class).setup().get();
        settings.findViewById(R.id.cbEnableConstant).performClick();
        settings.findViewById(R.id.tvPolicy1).performClick();

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Switching it on schedules a repeating half-hour alarm whose PendingIntent targets
        // HourlyAlarmReceiver.
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
        assertEquals(HourlyAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarms.fireAlarm(alarm);

        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // Waits until the notification exists and its temperature reads like "31°C" or "88°F".
        assertTrue(ServerRule.await(() -> notifications.getNotification(112233) != null
                && text(notifications.getNotification(112233).bigContentView, R.id.status_bar_norm_temp).matches("-?\\d+°[CF]")));
        Notification posted = notifications.getNotification(112233);
        assertEquals("Hanoi, Vietnam", text(posted.bigContentView, R.id.status_bar_norm_address));

        // The refresh button loads the weather again, here in the other unit, chosen since.
        String other = Utils.isFahrenheit(app) ? "°C" : "°F";
        PrefHelper.saveStringSPR("key_weather_fahrenheit_temperature", "" + !Utils.isFahrenheit(app), app);
        // The refresh button is in the collapsed contentView. Clicking the inflated button sends
        // its pending intent.
        posted.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.status_bar_norm_circle_cec).performClick();
        assertTrue(ServerRule.await(() ->
                text(notifications.getNotification(112233).bigContentView, R.id.status_bar_norm_temp).endsWith(other)));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Turning the toggle off on Home must cancel both the notification and its alarm.
        home.findViewById(R.id.toggleNotify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(112233));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void inTheRestHoursOnlyTheRefreshButtonLoadsTheWeather() {
        // Local 03:00 falls in the 00:00-05:59 rest hours.
        atLocalHour(3);
        new PrefHelper().saveBooleanSPR("key_weather_notification_onoff", true, app);
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

        // A plain alarm broadcast in rest hours neither reschedules an alarm nor posts.
        app.sendBroadcast(new Intent(app, HourlyAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertNull(notifications.getNotification(112233));

        // The force flag, which the refresh button uses, loads the weather even in rest hours.
        app.sendBroadcast(new Intent(app, HourlyAlarmReceiver.class).putExtra("PARAM_FORCE_UPDATE", true));
        assertTrue(ServerRule.await(() -> notifications.getNotification(112233) != null));
    }

    @Test
    public void aCurrentLocationThatCannotBeReadEndsTheLoad() {
        // No saved fix and no location service: the load ends (with nothing) instead of waiting.
        new PrefHelper().saveBooleanSPR("key_weather_current_loc", true, app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A one-element array lets the lambda write the result. It becomes true only when the
        // callback receives null.
        boolean[] done = {false};
        NotifyService.loadWeather(app, weather -> done[0] = weather == null);
        assertTrue(ServerRule.await(() -> done[0]));
    }
}
