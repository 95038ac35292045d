/*
 * Checks what a boot-completed broadcast re-arms. boot sends the broadcast, runs the main looper,
 * and lists the component class that each scheduled alarm's PendingIntent targets. The first boot,
 * with nothing saved, must schedule no alarms. After a location and both notification options are
 * saved, a second boot must schedule exactly the daily and hourly receivers and show the ongoing
 * notification.
 */
package com.info.weather.forecast.infodaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.info.weather.forecast.ServerRule;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.data.Preference;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.loc.Geometry;
import com.info.weather.forecast.model.loc.Position;
import com.info.weather.forecast.service.DailyAlarmReceiver;
import com.info.weather.forecast.service.HourlyAlarmReceiver;

import app.settings.RemoteConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    @Rule
    public ServerRule server = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Lists every alarm scheduled so far, not only those from this call; the first boot adds none,
     * so the second call's count covers that boot alone.
     */
    private List<String> boot(ShadowAlarmManager alarms) {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> targets = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Reads back the intent saved inside each alarm's PendingIntent.
            targets.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        return targets;
    }

    @Test
    public void bootRearmsTheAlarmsTheOptionsAskFor() {
        // The app has been opened once: its remote-config defaults (the API timeout) are in place.
        RemoteConfig.initRemoteConfig(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertTrue(boot(alarms).isEmpty());

        Address place = new Address("Hanoi, Vietnam", false);
        place.setGeometry(new Geometry(new Position(21.0285, 105.8542)));
        Preference.addDataBase(app, place);
        PrefHelper.saveStringSPR("key_weather_daily_notification_option", "true", app);
        new PrefHelper().saveBooleanSPR("key_weather_notification_onoff", true, app);
        List<String> targets = boot(alarms);
        // Exactly two alarms, one for each receiver checked below.
        assertEquals(2, targets.size());
        assertTrue(targets.contains(DailyAlarmReceiver.class.getName()));
        assertTrue(targets.contains(HourlyAlarmReceiver.class.getName()));
        // The ongoing notification is shown again at once.
        assertTrue(ServerRule.await(() ->
                shadowOf(app.getSystemService(NotificationManager.class)).getNotification(112233) != null));
    }
}
