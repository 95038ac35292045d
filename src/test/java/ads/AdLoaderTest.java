/*
 * Runs the ad loaders under Robolectric with no ad fill, once on the AdMob path after
 * initialization and once on the Yandex path forced by the static flag. In both, the two banners
 * must end hidden and the only event heard is the interstitial's failure. JUnit builds a new
 * instance for each test, so each test starts with an empty events list.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import app.settings.RemoteConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        // useYandex is static, so it is reset after each test or the Yandex path would carry into
        // the next one.
        AdLoader.useYandex = false;
    }

    /** Records what the app's callbacks hear. */
    private final BannerCallback banner = new BannerCallback() {
        @Override
        public void onAdClicked() {
            events.add("banner clicked");
        }

        @Override
        public void onAdLoaded() {
            events.add("banner loaded");
        }
    };

    private final InterstitialCallback interstitial = new InterstitialCallback() {
        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdFailed() {
            events.add("failed");
        }

        @Override
        public void onAdReady(InterstitialAdHolder holder) {
            events.add("ready");
        }

        @Override
        public void onAdShown() {
            events.add("shown");
        }
    };

    private void loadAll(Activity activity) {
        BannerAdHolder main = AdLoader.loadBanner(activity, "main", banner);
        BannerAdHolder exit = AdLoader.loadBannerAd(activity, "exit", banner);
        AdLoader.loadInterstitial(activity, "opa", interstitial);
        // Runs what the loaders posted to the main looper, so their no-fill results arrive before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // No fill: the banners stay hidden and the interstitial reports its failure.
        assertEquals(View.GONE, main.getVisibility());
        assertEquals(View.GONE, exit.getVisibility());
        // There is exactly one event: neither banner callback fires, and the interstitial reports
        // failure rather than ready or shown.
        assertEquals(List.of("failed"), events);
    }

    @Test
    public void adMobInitializesThenLoadsEndInNoFill() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        RemoteConfig.initRemoteConfig(activity);
        boolean[] done = new boolean[2];
        AdLoader.initializeAds(activity, () -> done[0] = true, () -> done[1] = true);
        // Polls at most 100 times at 20 ms, about 2 s, running the looper each round, and stops
        // once either initialization callback has run.
        for (int i = 0; i < 100 && !done[0] && !done[1]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first callback must be the one that ran, and the AdMob path must stay selected.
        assertTrue(done[0]);
        assertFalse(AdLoader.useYandex);

        loadAll(activity);
    }

    @Test
    public void yandexLoadsEndInNoFill() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AdLoader.useYandex = true;

        loadAll(activity);
        // Under Yandex an exit ad without a unit id is not loaded at all.
        assertNull(AdLoader.loadBannerAd(activity, "", banner));
        // A named main banner is still returned under Yandex; only the exit ad with an empty unit
        // gives null.
        assertNotNull(AdLoader.loadBanner(activity, "main", banner));
    }
}
