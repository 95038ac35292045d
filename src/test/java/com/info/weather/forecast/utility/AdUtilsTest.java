/*
 * Tests AdUtils.shouldShowAds against the remote "shows_ad" flag, the remove-ads purchase flags,
 * the installer package and the time zone. openGate builds the passing case: remote-config
 * defaults registered, installer set to the Play Store package, and AdUtils' static caches reset
 * through recompute. ConsentHelperTest and RemoveAdsTest reuse it. Any change to a cached input
 * needs recompute before the next check. The remote flag is the exception, since it takes effect
 * without it.
 */
package com.info.weather.forecast.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import app.settings.RemoteConfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.info.weather.forecast.data.PrefHelper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {
    /**
     * The zone in place before the test, restored after the Tehran check changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;

    /**
     * The ad gate of a Play install on a device: remote config defaults registered, installer set,
     * and AdUtils' per-process caches cleared so each check is computed anew.
     */
    static Application openGate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RemoteConfig.initRemoteConfig(app);
        // Idling lets the remote-config defaults registration finish before anything reads them.
        shadowOf(Looper.getMainLooper()).idle();
        // The installer must be this package for ads to show.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        recompute();
        return app;
    }

    /** Clears AdUtils' caches, as a new process would. */
    static void recompute() throws Exception {
        set("lastNetworkCheckMillis", 0L);
        set("adsInstallChecked", false);
        set("emulatorCache", null);
        set("vpnCache", null);
    }

    /**
     * Writes a private static field of AdUtils by reflection, so the target object is null. It
     * throws NoSuchFieldException if the field is renamed.
     */
    private static void set(String name, Object value) throws Exception {
        Field field = AdUtils.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        app = openGate();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // Puts the shows_ad default back to true, since remoteConfigTurnsAdsOffAtOnce sets it
        // false.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("shows_ad", true));
    }

    @Test
    public void adsShowOnAPlayInstallUntilRemovedByPurchase() throws Exception {
        assertTrue(AdUtils.shouldShowAds(app));

        PrefHelper.setRemoveAds(app, true);
        // The purchase flag is among the cached inputs, so the caches are reset before checking
        // again.
        recompute();
        assertFalse(AdUtils.shouldShowAds(app));
        PrefHelper.setRemoveAds(app, false);
    }

    @Test
    public void remoteConfigTurnsAdsOffAtOnce() {
        assertTrue(AdUtils.shouldShowAds(app));
        // No recompute here: the remote flag is read on each call.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("shows_ad", false));
        assertFalse(AdUtils.shouldShowAds(app));
    }

    @Test
    public void otherChecksKeepAdsOff() throws Exception {
        // A null context yields false instead of throwing.
        assertFalse(AdUtils.shouldShowAds((Context) null));

        // An active 24-hour removal keeps ads off. The -1 set afterwards reverts it for the next
        // check.
        PrefHelper.setRemoveAds24hExpTime(app, 24);
        recompute();
        assertFalse(AdUtils.shouldShowAds(app));
        PrefHelper.setRemoveAds24hExpTime(app, -1);

        // An installer other than the Play Store package turns ads off.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.other.store");
        recompute();
        assertFalse(AdUtils.shouldShowAds(app));
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");

        // This time zone alone is enough to keep ads off.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
        recompute();
        assertFalse(AdUtils.shouldShowAds(app));
    }
}
