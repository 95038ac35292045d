/*
 * Drives the navigation drawer of HomeActivity as a user would and checks what each item starts or
 * saves. The test first seeds a preference, the notification permission and a share target, then
 * starts Home through CurrentPageTest.startHome. tap opens the drawer with the menu button and
 * draws a frame so the slide can progress. It then uses row to find the visible row with the given
 * label and hands that row to click. click reads the next started intent, unwrapping a chooser to
 * the intent inside it. Finally each toggle is flipped and its saved value is read back.
 */
package com.info.weather.forecast.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import java.time.Duration;

/** Every drawer item, shown with its label, starts what its handler names; the toggles save their options. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @Rule public ServerRule server = new ServerRule();

    /**
     * Set once the test has started Home; every helper reads it, so none of them can run before
     * that.
     */
    private HomeActivity home;

    /** The drawer slides in and out as frames are drawn. */
    private void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Idles the looper for one second, then draws the whole window once into a 1x1 bitmap so
        // that a frame is produced.
        home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    private Intent click(View row) {
        row.performClick();
        frame();
        // Null if the click started nothing.
        Intent next = shadowOf(home).getNextStartedActivity();
        // A chooser carries the real intent in EXTRA_INTENT, so callers get the share or mail
        // intent the app built, not the chooser.
        return next != null && Intent.ACTION_CHOOSER.equals(next.getAction())
                ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
    }

    /** Opens the drawer with the menu button, as the user does, and taps the shown row with this label. */
    private Intent tap(String label) {
        home.findViewById(R.id.home2_menu_button).performClick();
        frame();
        View row = row(home.findViewById(R.id.navigation_drawer), label);
        assertNotNull(label, row);
        return click(row);
    }

    /**
     * Depth-first search for a shown TextView whose text equals the label exactly. From a match it
     * walks up to the nearest ancestor with a click listener, so the clickable row is returned and
     * not the label.
     */
    private static View row(View view, String label) {
        if (view instanceof TextView && view.isShown() && label.contentEquals(((TextView) view).getText())) {
            while (!view.hasOnClickListeners()) view = (View) view.getParent();
            return view;
        }
        // The instanceof test in the loop condition guards the cast: for a plain View the loop
        // ends before getChildCount is called.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    private String opened(String label) {
        // Throws if the tap started nothing, or started an intent with no component.
        return tap(label).getComponent().getClassName();
    }

    @Test
    public void drawerItemsStartTheirScreensAndTogglesSave() {
        Application app = RuntimeEnvironment.getApplication();
        PrefHelper.saveStringSPR("key_weather_remember_option", "true", app);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // One activity that answers ACTION_SEND for any type, so the Share item's intent resolves
        // to it and its package can be checked below.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.gmail";
        mail.activityInfo.name = "Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), mail);
        home = CurrentPageTest.startHome();

        // The version label is the version string followed by " 4.6"; the mail subjects below end
        // with the same number.
        assertEquals(home.getString(R.string.version) + " 4.6",
                ((TextView) home.findViewById(R.id.versionName)).getText().toString());
        // Moves off page 1 first so that "Main page" has something to undo; it must return to item
        // 1, not to item 0.
        home.getViewPager().setCurrentItem(2);
        tap("Main page");
        assertEquals(1, home.getViewPager().getCurrentItem());

        assertEquals(RadarActivity.class.getName(), opened(home.getString(R.string.open_radar)));
        assertEquals(RemoveAdsActivity.class.getName(), opened("Remove ads"));
        // The report item and the feedback item must both build a SENDTO mail to the contact
        // address, with a subject that ends in the version tag.
        for (String label : new String[] {"Report", home.getString(R.string.feedback)}) {
            Intent mailIntent = tap(label);
            assertEquals(Intent.ACTION_SENDTO, mailIntent.getAction());
            assertEquals(AdManager.contactEmail, mailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertTrue(mailIntent.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("(wtr-4.6)"));
        }
        assertEquals("market://details?id=com.info.weather.forecast", tap("Rate us").getDataString());
        assertEquals("org.example.gmail", tap("Share").getPackage());
        assertEquals(Intent.ACTION_VIEW, tap("Website").getAction());
        assertEquals(NotifySettingActivity.class.getName(), opened("Notification settings"));
        Intent units = tap("Unit settings");
        assertEquals(SettingUnitActivity.class.getName(), units.getComponent().getClassName());
        // The read defaults to false, so a missing extra fails the check.
        assertTrue(units.getBooleanExtra("key_resetting_unit", false));
        assertEquals(UserLocActivity.class.getName(), opened(home.getString(R.string.manage_locations)));
        // The remove-ads offer shows only while ads are shown, which a fresh install does not do.
        View offer = home.findViewById(R.id.llContainer);
        assertFalse(offer.isShown());
        // The offer is not shown, yet click still reaches its listener and starts
        // RemoveAdsActivity.
        assertEquals(RemoveAdsActivity.class.getName(), click(offer).getComponent().getClassName());

        String[] keys = {"key_weather_fahrenheit_temperature", "key_weather_format_time_12h_option",
                "key_weather_distance_km", "key_weather_daily_notification_option"};
        int[] toggles = {R.id.toggleTemperatureF, R.id.toggleFormattime12h, R.id.toggleDistanceKm, R.id.toggleDailyNotify};
        // Keys and toggles are matched by index. Each toggle is flipped from its current state,
        // and its key must then hold the new state as the string "true" or "false".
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
        // Uses setChecked, not a click, so the flag must be saved from the checked-change
        // listener, which also fires on changes made in code.
        notify.setChecked(true);
        assertTrue(prefs.getBooleanSPR("key_weather_notification_onoff", app));
        CompoundButton autoBg = home.findViewById(R.id.toggleAutoChangeBg);
        boolean bg = !autoBg.isChecked();
        autoBg.performClick();
        // The default passed is the opposite of the expected value, so a value that was never
        // written fails.
        assertEquals(bg, prefs.getBooleanSPR("key_weather_auto_change_bg_flag", app, !bg));
    }
}
