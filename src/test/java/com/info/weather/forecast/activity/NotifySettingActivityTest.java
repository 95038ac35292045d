/*
 * Checks the daily notification screen. Switching it on from Home's drawer saves the option and
 * schedules a daily repeating alarm aimed at DailyAlarmReceiver. A morning time chosen in
 * PickTimeActivity moves that alarm, and switching off cancels it. With notifications disabled,
 * the switch first requests POST_NOTIFICATIONS. Alarms are read through Robolectric's AlarmManager
 * shadow, and the picker's result is handed back to the screen by hand with receiveResult.
 */
package com.info.weather.forecast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.ServerRule;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.service.DailyAlarmReceiver;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotifySettingActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Shadow of the application's AlarmManager; its peekNextScheduledAlarm gives the next alarm,
     * or null when none is scheduled.
     */
    private static ShadowAlarmManager alarms(Application app) {
        return shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
    }

    @Test
    public void dailyNotificationIsSwitchedAndTimedFromTheDrawer() {
        Application app = RuntimeEnvironment.getApplication();
        // Home is built only to reach the screen through its drawer row; the idle lets its
        // start-up work run first.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.notifi_setting).performClick();
        NotifySettingActivity screen = Robolectric.buildActivity(NotifySettingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // On: saved and the morning alarm armed for DailyAlarmReceiver.
        screen.findViewById(R.id.toggle_button_1).performClick();
        assertEquals("true", PrefHelper.getStringKey("key_weather_daily_notification_option", app));
        // An interval of INTERVAL_DAY shows the alarm repeats daily, and the PendingIntent's saved
        // intent must name DailyAlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(app).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(DailyAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The morning row opens the time picker; 6:30 is saved and the alarm follows it.
        screen.findViewById(R.id.morning_time_layout).performClick();
        // The row starts the picker for a result. The same intent builds PickTimeActivity and
        // later delivers its result back to the screen.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        PickTimeActivity picker = Robolectric.buildActivity(PickTimeActivity.class, pick).setup().get();
        // Setting 6:30 on the latest dialog and pressing its positive button is expected to finish
        // the picker with that time as its result.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(6, 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are fed back to the screen, which should then
        // relabel the row and move the alarm.
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("6:30 AM", ((TextView) screen.findViewById(R.id.morning_time_text)).getText().toString());
        // The trigger time is checked in the local calendar: hour 6 and a minute from 30 to 34,
        // rather than exactly 30.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms(app).peekNextScheduledAlarm().triggerAtTime);
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(at.get(Calendar.MINUTE) >= 30 && at.get(Calendar.MINUTE) < 35);

        // Off: saved and the alarm cancelled.
        screen.findViewById(R.id.toggle_button_1).performClick();
        assertEquals("false", PrefHelper.getStringKey("key_weather_daily_notification_option", app));
        // Switching off must leave no alarm scheduled at all, not only store false.
        assertNull(alarms(app).peekNextScheduledAlarm());
    }

    @Test
    public void switchingOnWithoutNotificationPermissionAsksFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // Notifications are disabled through the NotificationManager shadow, so the switch has to
        // request permission first.
        shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        NotifySettingActivity screen = Robolectric.buildActivity(NotifySettingActivity.class).setup().get();
        String[] permission = {Manifest.permission.POST_NOTIFICATIONS};

        // Refused: the switch goes back off and nothing is armed.
        screen.findViewById(R.id.toggle_button_1).performClick();
        // The same request code the screen used is passed back, so the result is matched to its
        // request.
        assertEquals(6688, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.onRequestPermissionsResult(6688, permission, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(((ToggleButton) screen.findViewById(R.id.toggle_button_1)).isChecked());
        assertNull(alarms(app).peekNextScheduledAlarm());

        // Granted (asked again on a new visit): the option is saved and the alarm armed.
        screen = Robolectric.buildActivity(NotifySettingActivity.class).setup().get();
        screen.findViewById(R.id.toggle_button_1).performClick();
        screen.onRequestPermissionsResult(6688, permission, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("true", PrefHelper.getStringKey("key_weather_daily_notification_option", app));
        assertNotNull(alarms(app).peekNextScheduledAlarm());
    }
}
