/*
 * Tests that the remove-ads purchase and the ad slots fail without blocking the app. In the first
 * test, the drawer item opens RemoveAdsActivity for a result. Paying finishes that screen, and
 * returning its result to HomeActivity starts billing, which is unavailable here. A failure dialog
 * then shows, and ads stay on. In the second test, ad slots get no fill: the loading screen still
 * closes, the slot and exit ad stay hidden, and back exits without the exit dialog. Both tests
 * start from AdUtilsTest.openGate.
 */
package com.info.weather.forecast.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.ServerRule;
import com.info.weather.forecast.activity.RemoveAdsActivity;
import com.info.weather.forecast.data.PrefHelper;

import androidx.appcompat.widget.Toolbar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import manager.AdManager;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void payWithoutPlayStoreShowsTheFailureAndAdsStay() throws Exception {
        Application app = AdUtilsTest.openGate();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The drawer's remove-ads item.
        home.findViewById(R.id.llContainer).performClick();
        // The same intent is passed back in receiveResult below, so the result matches this
        // request.
        Intent offer = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(RemoveAdsActivity.class.getName(), offer.getComponent().getClassName());
        // The offer must carry its price extra.
        assertTrue(offer.hasExtra("INTENT_PARAM_PRICE"));
        RemoveAdsActivity screen = Robolectric.buildActivity(RemoveAdsActivity.class, offer).setup().get();
        // Its toolbar shows the back arrow that its navigation click handles.
        assertNotNull(((Toolbar) screen.findViewById(R.id.toolbar_weather)).getNavigationIcon());
        screen.findViewById(R.id.pay_button).performClick();
        // Paying only finishes the screen with a result. The purchase itself starts back in Home.
        assertTrue(screen.isFinishing());

        // Back at Home, the purchase goes through BillingManager; billing is unavailable here.
        shadowOf(home).receiveResult(offer, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The failure dialog must show the billing failure string, and the remove-ads flag must
        // stay unset.
        assertEquals(app.getString(R.string.billing_msg_failed), shadowOf(dialog).getMessage().toString());
        assertFalse(PrefHelper.isRemoveAds(app));
        // The caches are reset so the check below is computed from the unchanged flag.
        AdUtilsTest.recompute();
        assertTrue(AdUtils.shouldShowAds(app));
    }

    @Test
    public void adSlotsWithoutFillLetTheAppGoOn() throws Exception {
        Application app = AdUtilsTest.openGate();
        // A user of seven hours whose last start-up interstitial was three hours ago.
        long now = System.currentTimeMillis();
        // Written straight into the preferences: first opened seven hours ago, past the six-hour
        // wait.
        app.getSharedPreferences("PREF_WEATHER_SPR", 0).edit().putLong("key_time_first_open_app", now - 7 * 3600_000L).commit();
        // The last start-up interstitial was shown three hours ago.
        PrefHelper.saveTimeShowAdsOPA(app, now - 3 * 3600_000L);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The interstitial finds no fill: loading ends before the splash timer runs out.
        assertTrue(ServerRule.await(() -> home.findViewById(R.id.loading_screen).getVisibility() == View.GONE));
        ViewGroup slot = home.findViewById(R.id.dialog_ad_layout_holder);
        // The slot holds one ad view, hidden because nothing filled.
        assertEquals(1, slot.getChildCount());
        assertEquals(View.GONE, slot.getChildAt(0).getVisibility());
        // The exit ad view exists, but it stays hidden without fill.
        assertNotNull(AdManager.exitAd);
        assertEquals(View.GONE, AdManager.exitAd.getVisibility());

        // No exit ad filled: back leaves without the exit dialog.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back finishes Home directly because no exit ad filled.
        assertTrue(home.isFinishing());
    }
}
