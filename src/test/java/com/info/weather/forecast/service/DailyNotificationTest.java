/*
 * Tests the once-a-day weather notification. The first test switches it on in
 * NotifySettingActivity, then fires the daily alarm twice: once outside the chosen morning hour,
 * which posts nothing, and once inside it, which posts notification 10000 with a temperature
 * range. The second test calls DailyNotifier.isNotifyTime directly after
 * StatusBarNotificationTest.atLocalHour moves the default time zone, and restores the zone
 * afterwards.
 */
package com.info.weather.forecast.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.notification.DailyNotifier;

import com.info.weather.forecast.R;
import com.info.weather.forecast.ServerRule;
import com.info.weather.forecast.activity.NotifySettingActivity;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.data.Preference;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.loc.Geometry;
import com.info.weather.forecast.model.loc.Position;

import app.settings.RemoteConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DailyNotificationTest {
    @Rule
    public ServerRule server = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The zone in place before the test, restored after atLocalHour changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Test
    public void switchedOnInItsScreenTheAlarmPostsOnlyInsideItsWindow() {
        // The app has been opened once: its remote-config defaults (the API timeout) are in place.
        RemoteConfig.initRemoteConfig(app);
        Address place = new Address("Hanoi, Vietnam", false);
        place.setGeometry(new Geometry(new Position(21.0285, 105.8542)));
        // A saved place with coordinates, which the notifier loads weather for.
        Preference.addDataBase(app, place);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Sets the morning hour twelve hours away from now, for example 21 when the current hour
        // is 9, so the first alarm falls outside the window.
        PrefHelper.saveIntSPR("key_weather_temp_data_notify_hour_morning", (hour + 12) % 24, app);

        NotifySettingActivity screen = Robolectric.buildActivity(NotifySettingActivity.class).setup().get();
        // Switching the toggle on is what schedules the alarm inspected below.
        screen.findViewById(R.id.toggle_button_1).performClick();

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The alarm must be an RTC_WAKEUP alarm repeating every day, and its PendingIntent must
        // target DailyAlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(DailyAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Twelve hours from the set time: nothing is fetched or posted.
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // Notification id 10000 is the one the daily notifier posts under.
        assertNull(notifications.getNotification(10000));

        // Setting the hour to the current one puts now inside the window. The alarm is then fired
        // again.
        PrefHelper.saveIntSPR("key_weather_temp_data_notify_hour_morning", hour, app);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        assertTrue(ServerRule.await(() -> notifications.getNotification(10000) != null));
        TextView temp = notifications.getNotification(10000).bigContentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.status_bar_norm_temp);
        // Expects a low and high range such as "-3°C ~ 12°C". The message shows the actual text on
        // failure.
        assertTrue(temp.getText().toString(), temp.getText().toString().matches("-?\\d+°C ~ -?\\d+°C"));
    }

    @Test
    public void theWindowReachesAcrossMidnight() {
        try {
            // Each call moves the default time zone, and the finally block restores it even if an
            // assertion fails.
            StatusBarNotificationTest.atLocalHour(23);
            // The hour difference is taken across midnight. At 23 with a set hour of 1, they count
            // as two hours apart, not 22, so this is notify time. Four hours apart is not.
            PrefHelper.saveIntSPR("key_weather_temp_data_notify_hour_morning", 1, app);
            assertTrue(DailyNotifier.isNotifyTime(app));
            PrefHelper.saveIntSPR("key_weather_temp_data_notify_hour_morning", 4, app);
            assertFalse(DailyNotifier.isNotifyTime(app));

            StatusBarNotificationTest.atLocalHour(1);
            // The same check in the other direction: at 01 a set hour of 23 is two hours back
            // across midnight and counts, while 5 is four hours ahead and does not.
            PrefHelper.saveIntSPR("key_weather_temp_data_notify_hour_morning", 23, app);
            assertTrue(DailyNotifier.isNotifyTime(app));
            PrefHelper.saveIntSPR("key_weather_temp_data_notify_hour_morning", 5, app);
            assertFalse(DailyNotifier.isNotifyTime(app));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
