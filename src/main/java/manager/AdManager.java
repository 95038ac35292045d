package manager;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ads.BannerAdHolder;
import listener.EmptyStateListener;
import listener.LoadStateListener;
import listener.RefreshListener;

/**
 * Static holder of the ad slots and views shared by the home screen and its pages, the pages'
 * listener lists, the contact e-mail and the page view count.
 */
public final class AdManager {
    /** The exit dialog's medium rectangle, the side (page) banner and the banner shown on the ad page. */
    public static BannerAdHolder exitAd;
    public static BannerAdHolder sideAd;
    public static BannerAdHolder bannerHolder;
    public static View adView;
    public static View bannerView;
    public static View nativeAdView;
    public static View bottomAdView;

    /** Address of the report and feedback mails. */
    public static String contactEmail = "support@weather-forecast.example";
    /** Forecast screens opened since the home screen started. */
    public static int viewCount;

    public static final List<EmptyStateListener> pageListeners = new CopyOnWriteArrayList<>();
    public static final List<LoadStateListener> loadListeners = new CopyOnWriteArrayList<>();
    public static final List<RefreshListener> refreshListeners = new CopyOnWriteArrayList<>();

    /** A display setting changed: every live page refreshes. */
    public static SettingsListener settingsListener = () -> {
        for (RefreshListener listener : refreshListeners) {
            listener.onRefresh();
        }
    };

    public static final Timer timer = new Timer();
    public static final Tracker tracker = new Tracker();
    /** The main banner, the side banner and the exit ad: reset drops the ad so it loads anew. */
    public static final Slot primarySlot = new Slot(0);
    public static final Slot secondarySlot = new Slot(1);
    public static final Slot tertiarySlot = new Slot(2);

    private AdManager() {
    }

    /** A fresh home screen: no ad held, no view counted. */
    public static void reset() {
        primarySlot.reset();
        secondarySlot.reset();
        tertiarySlot.reset();
        adView = null;
        bannerView = null;
        nativeAdView = null;
        bottomAdView = null;
        viewCount = 0;
        timer.ticks = 0;
    }

    public interface SettingsListener {
        void onSettingsChanged();
    }

    /** Counts the ad timer's broadcasts. */
    public static final class Timer {
        private int ticks;

        public void tick() {
            ticks++;
        }
    }

    /** The activity that shows ads now, held weakly. */
    public static final class Tracker {
        private WeakReference<Activity> current = new WeakReference<>(null);

        public void register(Activity activity) {
            current = new WeakReference<>(activity);
        }

        public void unregister(Activity activity) {
            if (current.get() == activity) {
                current = new WeakReference<>(null);
            }
        }
    }

    public static final class Slot {
        private final int index;

        Slot(int index) {
            this.index = index;
        }

        public void reset() {
            if (index == 0) {
                bannerHolder = destroy(bannerHolder);
            } else if (index == 1) {
                sideAd = destroy(sideAd);
            } else {
                exitAd = destroy(exitAd);
            }
        }

        private static BannerAdHolder destroy(BannerAdHolder holder) {
            if (holder != null) {
                holder.destroy();
            }
            return null;
        }
    }
}
