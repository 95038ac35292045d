package com.info.weather.forecast.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
    @Test
    public void rateOpensTheStorePageOfThisApp() {
        Application app = RuntimeEnvironment.getApplication();
        ShareUtils.openAppStorePage(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.info.weather.forecast", intent.getDataString());
    }
}
