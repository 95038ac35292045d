/*
 * Lets the user turn the daily weather notification on or off, see the saved morning notification
 * time, and open a time picker for the morning, afternoon or evening slot. The on/off choice is
 * kept in preferences as the string "true" or "false". Toggle changes go through its listener into
 * enableNotificationSetting or disableNotificationSetting, which store the choice, cancel or
 * schedule the alarm through AlarmService, and show or hide the options. When notification
 * permission is missing, Android 13 and later ask for it and onRequestPermissionsResult then
 * enables or rolls back; older versions show a toast and uncheck the toggle. After onCreate, a
 * posted check repeats the permission test for a setting already saved as enabled.
 */
package com.info.weather.forecast.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.activity.SystemBarStyle;
import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import com.info.weather.forecast.R;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.service.AlarmService;
import com.info.weather.forecast.utility.NotificationHelper;
import com.info.weather.forecast.utility.StatusBarUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NotifySettingActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private NotificationHelper notificationHelper;

    private LinearLayout morningLayout;
    private LinearLayout afternoonLayout;
    private LinearLayout eveningLayout;

    private TextView morningTimeText;

    private TextView headerText;
    private TextView summaryText;

    /**
     * Shown only while the notification option is on; enableNotificationSetting,
     * disableNotificationSetting and refreshNotifyUi each set its visibility.
     */
    private ViewGroup optionsContainer;

    /**
     * Any setChecked call that changes its state runs the change listener, so the code below that
     * unchecks it also disables notifications and stores false.
     */
    private ToggleButton notifyToggle;

    /**
     * The Handler is created on the main thread during onCreate, so the check runs as a later
     * message, after onCreate has returned and the toggle listener is attached.
     */
    private void scheduleNotificationCheck() {
        new Handler().post(() -> requestNotificationPermission());
    }
    /**
     * Only on Android 15 (VANILLA_ICE_CREAM) and later: a dark status bar over transparent and a
     * navigation bar with the default scrims; older versions keep the normal window layout.
     */
    private void enableEdgeToEdge() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EdgeToEdge.enable(this, SystemBarStyle.dark(Color.TRANSPARENT), SystemBarStyle.auto(EdgeToEdge.getDefaultLightScrim(), EdgeToEdge.getDefaultDarkScrim()));
        }
    }

    /**
     * Must run after setContentView, because it looks up views. Example insets of top 80, bottom
     * 48 and sides 0 give the app bar bottom padding 48 with no top padding, and give the content
     * top padding 80. Returning CONSUMED keeps child views from applying the insets again.
     */
    private void applyWindowInsets() {
        final ViewGroup appBarLayout = findViewById(R.id.appbar_layout);
        final ViewGroup contentLayout = findViewById(R.id.content_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && appBarLayout != null) {
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
                androidx.core.graphics.Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Adjust AppBarLayout for status bar and navigation bar
                appBarLayout.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom); // Include left and right padding

                // Adjust the main content
                if (contentLayout != null) {
                    contentLayout.setPadding(0, systemBars.top, 0, 0); // Apply status bar height
                }

                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

    private void requestNotificationPermission() {
        // The posted check can run after the activity has started finishing, and it does nothing
        // in that case.
        if (!isFinishing() && !isDestroyed()) {
            // parseBoolean returns false for a missing value or any text other than "true" (case
            // ignored), so only a setting explicitly saved as enabled reaches the permission
            // check.
            if (Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_daily_notification_option",this))
                    && !notificationHelper.hasNotificationPermission()) {
                // Check if running on Android 13 or higher
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    NotificationHelper.requestNotificationPermission(this, 5993);
                } else {
                    NotificationHelper.showToastMessage(this);
                    // refreshNotifyUi checked the toggle from the same preference, so this change
                    // fires the listener, which calls disableNotificationSetting and stores false.
                    notifyToggle.setChecked(false);
                }
            }
        }
    }

    /**
     * Stores false as text so it matches the parseBoolean reads; the saved notification time is
     * left unchanged.
     */
    private void disableNotificationSetting(){
        PrefHelper.saveStringSPR("key_weather_daily_notification_option", "" + false,this);
        AlarmService.cancelDailyAlarm(NotifySettingActivity.this); // Cancel any existing alarm
        AlarmService.setDailyAlarmEnabled(NotifySettingActivity.this,false);
        optionsContainer.setVisibility(View.GONE);
    }

    /**
     * Only the morning alarm is scheduled here, whichever slot was edited last; the preference is
     * written before the alarm calls.
     */
    private void enableNotificationSetting() {
        PrefHelper.saveStringSPR("key_weather_daily_notification_option", "" + true,this);
        AlarmService.cancelDailyAlarm(NotifySettingActivity.this); // Cancel any existing alarm
        AlarmService.scheduleMorningAlarm(NotifySettingActivity.this);
        AlarmService.setDailyAlarmEnabled(NotifySettingActivity.this,true);
        optionsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * onCreate calls this before the toggle listener is attached, so the first setChecked has no
     * side effects. When onActivityResult calls it, the listener is attached, so a changed state
     * runs enable or disable.
     */
    private void refreshNotifyUi() {
        // With no saved time, the defaults 7 and 0 display as "7:00 AM".
        int hour = PrefHelper.getIntSPR("key_weather_temp_data_notify_hour_morning", NotifySettingActivity.this, 7);
        int minutes = PrefHelper.getIntSPR("key_weather_temp_data_notify_minutes_morning", NotifySettingActivity.this, 0);

        // Create a Calendar instance and set it to the given hour and minute
        Calendar calendar = Calendar.getInstance();
        // Only the hour and minute are replaced; the current date and seconds remain, but the
        // format below does not show them.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);

        // Create a SimpleDateFormat for displaying time in 12-hour format with AM/PM
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        // For example, hour 19 and minute 5 display as "7:05 PM", with no leading zero on the
        // hour; the AM/PM marker follows the default locale.
        morningTimeText.setText(sdf.format(calendar.getTime()));

        boolean isNotification = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_daily_notification_option", NotifySettingActivity.this));
        notifyToggle.setChecked(isNotification);

        if (isNotification) {
            optionsContainer.setVisibility(View.VISIBLE);
        } else {
            optionsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, whatever the request code, re-reads the saved time and replaces the
        // morning alarm, and also marks the daily alarm enabled.
        if (resultCode == RESULT_OK) {
            refreshNotifyUi();
            AlarmService.cancelDailyAlarm(NotifySettingActivity.this); // Cancel any existing alarm
            AlarmService.scheduleMorningAlarm(NotifySettingActivity.this); // Schedule a new alarm
            AlarmService.setDailyAlarmEnabled(NotifySettingActivity.this, true); // Enable the daily alarm
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: window setup comes before setContentView, view lookups come after it,
        // refreshNotifyUi runs before the toggle listener is attached, and the posted permission
        // check is last.
        super.onCreate(savedInstanceState);

        // Enable edge-to-edge
        enableEdgeToEdge();
        // Set the status bar color
        StatusBarUtils.setStatusBarColor(NotifySettingActivity.this, R.color.theme_day_accent);
        setContentView(R.layout.activity_notify_setting);
        applyWindowInsets();

        notificationHelper = new NotificationHelper(getApplicationContext());

        morningLayout = findViewById(R.id.morning_time_layout);
        afternoonLayout = findViewById(R.id.afternoon_time_layout);
        eveningLayout = findViewById(R.id.evening_time_layout);

        morningTimeText = findViewById(R.id.morning_time_text);

        headerText = findViewById(R.id.header_text);
        summaryText = findViewById(R.id.summary_text);

        notifyToggle = findViewById(R.id.toggle_button_1);
        optionsContainer = findViewById(R.id.options_container);

        refreshNotifyUi();

        morningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotifySettingActivity.this, PickTimeActivity.class);
                // The extra is 0, 1 or 2 for the morning, afternoon and evening rows; all three
                // use request code 200, and onActivityResult treats them the same.
                intent.putExtra("key_time_type_notify", 0);
                startActivityForResult(intent, 200); // Start the activity and expect a result
            }
        });
        afternoonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotifySettingActivity.this, PickTimeActivity.class);
                intent.putExtra("key_time_type_notify", 1);
                startActivityForResult(intent, 200); // Start the activity and expect a result
            }
        });
        eveningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotifySettingActivity.this, PickTimeActivity.class);
                intent.putExtra("key_time_type_notify", 2);
                startActivityForResult(intent, 200); // Start the activity and expect a result
            }
        });
        notifyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // If permission is missing on Android 13 or later, the toggle stays checked and
                // nothing is saved until onRequestPermissionsResult either enables notifications
                // or unchecks the toggle.
                if (isChecked) {
                    // Check if the permission is granted
                    if (!notificationHelper.hasNotificationPermission()) {
                        // Check if running on Android 13 or higher
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            NotificationHelper.requestNotificationPermission(NotifySettingActivity.this, 5993);
                        } else {
                            NotificationHelper.showToastMessage(NotifySettingActivity.this);
                            // setChecked(false) re-enters this listener with isChecked false, so
                            // disableNotificationSetting runs there as well as on the next line.
                            notifyToggle.setChecked(false);
                            disableNotificationSetting();
                        }
                    } else {
                        // Permission is granted, enable notifications
                        enableNotificationSetting();
                    }
                } else {
                    disableNotificationSetting();
                }
            }
        });

        toolbar = findViewById(R.id.toolbar_weather);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            // handle Back arrow on Toolbar
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Call to schedule the notification check after the activity has fully started
        scheduleNotificationCheck();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 6688 is handled here, while this screen starts its requests with 5993.
        // Either outcome takes effect only when NotificationHelper.isPending(5993) is true, and
        // pending requests are cleared in both cases. An empty grantResults, as when the dialog is
        // dismissed, counts as a denial.
        if (requestCode == 6688) {
            // Check if permission was granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (NotificationHelper.isPending(5993)) {
                    enableNotificationSetting();
                }
            } else {
                if (NotificationHelper.isPending(5993)) {
                    // Unchecking fires the toggle listener, which calls disableNotificationSetting
                    // and stores false.
                    notifyToggle.setChecked(false);
                    NotificationHelper.showToastMessage(NotifySettingActivity.this);
                }
            }
            NotificationHelper.clearPendingRequests();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
