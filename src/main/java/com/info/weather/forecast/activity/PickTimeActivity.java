package com.info.weather.forecast.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.info.weather.forecast.data.PrefHelper;

/**
 * Picks the time of a daily notification slot, given by the extra key_time_type_notify (0 morning,
 * 1 afternoon, 2 evening). A picked time is saved under key_weather_temp_data_notify_hour_&lt;slot&gt;
 * and key_weather_temp_data_notify_minutes_&lt;slot&gt; and answered with RESULT_OK; cancelling
 * finishes with no result.
 */
public class PickTimeActivity extends AppCompatActivity {
    private static final String[] SLOTS = {"morning", "afternoon", "evening"};
    private static final int[] DEFAULT_HOURS = {7, 13, 19};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("key_time_type_notify", 0);
        final String hourKey = "key_weather_temp_data_notify_hour_" + SLOTS[type];
        final String minutesKey = "key_weather_temp_data_notify_minutes_" + SLOTS[type];
        TimePickerDialog dialog = new TimePickerDialog(this, (view, hour, minutes) -> {
            PrefHelper.saveIntSPR(hourKey, hour, this);
            PrefHelper.saveIntSPR(minutesKey, minutes, this);
            setResult(RESULT_OK);
            finish();
        }, PrefHelper.getIntSPR(hourKey, this, DEFAULT_HOURS[type]), PrefHelper.getIntSPR(minutesKey, this, 0),
                !Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_format_time_12h_option", this)));
        dialog.setOnCancelListener(d -> finish());
        dialog.show();
    }
}
