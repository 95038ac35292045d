package com.info.weather.forecast.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.ServerRule;
import com.info.weather.forecast.activity.NotifySettingActivity;
import com.info.weather.forecast.activity.RemoveAdsActivity;
import com.info.weather.forecast.activity.SettingUnitActivity;
import com.info.weather.forecast.activity.UserLocActivity;
import com.info.weather.forecast.activity.radar.RadarActivity;
import com.info.weather.forecast.data.PrefHelper;

import manager.AdManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: every drawer item starts what its handler names; the toggles save their options. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @Rule public ServerRule server = new ServerRule();

    private HomeActivity home;

    private Intent click(int id) {
        home.findViewById(id).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        return next != null && Intent.ACTION_CHOOSER.equals(next.getAction())
                ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
    }

    private String opened(int id) {
        return click(id).getComponent().getClassName();
    }

    @Test
    public void drawerItemsStartTheirScreensAndTogglesSave() {
        Application app = RuntimeEnvironment.getApplication();
        PrefHelper.saveStringSPR("key_weather_remember_option", "true", app);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.gmail";
        mail.activityInfo.name = "Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), mail);
        home = CurrentPageTest.startHome();

        home.getViewPager().setCurrentItem(2);
        home.findViewById(R.id.btnMainNav).performClick();
        assertEquals(1, home.getViewPager().getCurrentItem());

        assertEquals(RadarActivity.class.getName(), opened(R.id.llRemoveAds));
        assertEquals(RemoveAdsActivity.class.getName(), opened(R.id.llContainer));
        assertEquals(RemoveAdsActivity.class.getName(), opened(R.id.btnRemoveAds));
        for (int id : new int[] {R.id.btnReportNav, R.id.btnFeedbackNav}) {
            Intent mailIntent = click(id);
            assertEquals(Intent.ACTION_SENDTO, mailIntent.getAction());
            assertEquals(AdManager.contactEmail, mailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertTrue(mailIntent.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("(wtr-4.6)"));
        }
        assertEquals("market://details?id=com.info.weather.forecast", click(R.id.buttonRateUs).getDataString());
        assertEquals("org.example.gmail", click(R.id.btnShareNav).getPackage());
        assertEquals(Intent.ACTION_VIEW, click(R.id.btnWebsiteNav).getAction());
        assertEquals(UserLocActivity.class.getName(), opened(R.id.btnExitNav));
        assertEquals(NotifySettingActivity.class.getName(), opened(R.id.notifi_setting));
        Intent units = click(R.id.unit_setting);
        assertEquals(SettingUnitActivity.class.getName(), units.getComponent().getClassName());
        assertTrue(units.getBooleanExtra("key_resetting_unit", false));

        String[] keys = {"key_weather_fahrenheit_temperature", "key_weather_format_time_12h_option",
                "key_weather_distance_km", "key_weather_daily_notification_option"};
        int[] toggles = {R.id.toggleTemperatureF, R.id.toggleFormattime12h, R.id.toggleDistanceKm, R.id.toggleDailyNotify};
        for (int i = 0; i < keys.length; i++) {
            CompoundButton toggle = home.findViewById(toggles[i]);
            boolean now = !toggle.isChecked();
            toggle.performClick();
            assertEquals(keys[i], String.valueOf(now), PrefHelper.getStringKey(keys[i], app));
        }
        // The pages follow the °F toggle.
        assertEquals("°F", ((TextView) CurrentPageTest.page(home).findViewById(R.id.tvTempUnit)).getText().toString());
        PrefHelper prefs = new PrefHelper();
        CompoundButton notify = home.findViewById(R.id.toggleNotify);
        notify.setChecked(true);
        assertTrue(prefs.getBooleanSPR("key_weather_notification_onoff", app));
        CompoundButton autoBg = home.findViewById(R.id.toggleAutoChangeBg);
        boolean bg = !autoBg.isChecked();
        autoBg.performClick();
        assertEquals(bg, prefs.getBooleanSPR("key_weather_auto_change_bg_flag", app, !bg));
    }
}
