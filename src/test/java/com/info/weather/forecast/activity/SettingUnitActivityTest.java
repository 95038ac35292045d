package com.info.weather.forecast.activity;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingUnitActivityTest {
    @Test
    public void launcherStarts() {
        SettingUnitActivity activity = Robolectric.buildActivity(SettingUnitActivity.class).setup().get();
        assertFalse(activity.isFinishing());
    }
}
