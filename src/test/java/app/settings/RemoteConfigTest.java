/*
 * Checks that after initialization and a fetch that brings nothing new, each getter returns its
 * registered default.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    @Test
    public void valuesAreTheRegisteredDefaultsAfterAFetchWithNothingNew() {
        Application app = RuntimeEnvironment.getApplication();
        RemoteConfig.initRemoteConfig(app);
        // Running the main looper completes the fetch's posted work before any value is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(RemoteConfig.shouldShowAd(app));
        assertFalse(RemoteConfig.isYandexOn(app));
        assertTrue(RemoteConfig.shouldForceConsentEu(app));
        // 20000 ms is the 20 s API timeout that ServerJobsTest relies on; the 3500 below equals
        // SessionHelper's MAX_LOAD_WAIT_MS.
        assertEquals(20000, RemoteConfig.getTimeoutApiMillis(app));
        assertEquals(3500, RemoteConfig.getDelaySplashMillis(app));
        assertEquals(60, RemoteConfig.getTimeAfterClickAd(app));
        assertEquals(120, RemoteConfig.getTimeAfterShowFullAd(app));
        // No default registered: empty, so no address-name tables are loaded.
        assertEquals("", RemoteConfig.getCountryTransList(app));
    }
}
