/*
 * Reads app switches and timings from Firebase Remote Config. Each getter first initializes the
 * default FirebaseApp and falls back to a hard-coded value if anything throws. initRemoteConfig
 * sets the minimum fetch interval, registers in-app defaults that match those fallbacks, and
 * starts a fetch that activates new values when it completes. Getters read whatever values are
 * active at the moment of the call, so their results can change once the fetch activates.
 */
package app.settings;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.utility.DebugLog;

import java.util.HashMap;
import java.util.Map;

public abstract class RemoteConfig {

    /**
     * These keys are used both for lookups and for the defaults map, so each must match the
     * parameter name held by Remote Config.
     */
    private static final String FIELD_SHOWS_AD = "shows_ad";
    private static final String FIELD_DELAY_SPLASH = "delay_splash";
    private static final String FIELD_TIMEOUT_API = "timeout_api";
    private static final String FIELD_SHOWS_CONSENT = "admob_show_consent";
    private static final String FIELD_FORCE_CONSENT_EU = "admob_force_consent_eu";
    private static final String FIELD_LIST_COUNTRY_TRANS = "list_country_trans";
    private static final String FIELD_TIME_AFTER_CLICK_AD = "time_after_click_ad";
    private static final String FIELD_TIME_AFTER_SHOW_FULL_AD = "time_after_show_full_ad";
    private static final String FIELD_YANDEX_ON = "yandex_on";

    /**
     * Before defaults are registered and with no fetched value, Firebase returns false for a
     * missing boolean key. The true fallback below applies only when a call throws.
     */
    public static boolean shouldShowAd(Context context) {
        try {
            FirebaseApp.initializeApp(context);
            return FirebaseRemoteConfig.getInstance().getBoolean(FIELD_SHOWS_AD);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return true;
    }


    /**
     * A missing key with no defaults registered reads as 0, not 3500.
     */
    public static long getDelaySplashMillis(Context context) {
        try {
            FirebaseApp.initializeApp(context);
            return FirebaseRemoteConfig.getInstance().getLong(FIELD_DELAY_SPLASH);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return 3500;
    }

    public static String getCountryTransList(Context context) {
        try {
            FirebaseApp.initializeApp(context);
            return FirebaseRemoteConfig.getInstance().getString(FIELD_LIST_COUNTRY_TRANS);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    /**
     * This is a general lookup for any key, including ones with no constant here. Missing keys
     * give an empty string.
     */
    public static String getConfigString(Context context, String field) {
        try {
            FirebaseApp.initializeApp(context);
            return FirebaseRemoteConfig.getInstance().getString(field);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    public static long getTimeAfterClickAd(Context context) {
        try {
            FirebaseApp.initializeApp(context);
            return FirebaseRemoteConfig.getInstance().getLong(FIELD_TIME_AFTER_CLICK_AD);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return 60;
    }

    public static long getTimeAfterShowFullAd(Context context) {
        try {
            FirebaseApp.initializeApp(context);
            return FirebaseRemoteConfig.getInstance().getLong(FIELD_TIME_AFTER_SHOW_FULL_AD);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return 120;
    }


    public static int getTimeoutApiMillis(Context context) {
        try {
            FirebaseApp.initializeApp(context);
            // The long is narrowed to int, so values above Integer.MAX_VALUE wrap. The defaults
            // map stores this key as an Integer rather than a Long.
            return (int) FirebaseRemoteConfig.getInstance().getLong(FIELD_TIMEOUT_API);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return 20000;
    }

    /**
     * Here and in shouldShowConsent, failures are swallowed without logging and the result falls
     * back to true.
     */
    public static boolean shouldForceConsentEu(Context context) {
        try {
            FirebaseApp.initializeApp(context);
            return FirebaseRemoteConfig.getInstance().getBoolean(FIELD_FORCE_CONSENT_EU);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Ignores its argument and returns true unconditionally.
     */
    public static boolean alwaysTrue(Context context) {
        return true;
    }

    public static boolean shouldShowConsent(Context context) {
        try {
            FirebaseApp.initializeApp(context);
            return FirebaseRemoteConfig.getInstance().getBoolean(FIELD_SHOWS_CONSENT);
        } catch (Exception e) {
        }

        return true;
    }

    public static boolean isYandexOn(Context context) {
        try {
            FirebaseApp.initializeApp(context);
            return FirebaseRemoteConfig.getInstance().getBoolean(FIELD_YANDEX_ON);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return false;
    }

    /**
     * Logs the outcome at error level either way. A failed fetch leaves the previously active or
     * default values in place.
     */
    private static void onFetchComplete(Task<Boolean> task) {
        if (task.isSuccessful()) {
            DebugLog.loge("Fetch Succeeded");
        } else {
            DebugLog.loge("Fetch Failed");
        }
    }

    public static void initRemoteConfig(Context context) {
        FirebaseRemoteConfig remoteConfig;
        try {
            FirebaseApp.initializeApp(context);
            // getInstance throws IllegalStateException when no default FirebaseApp exists. In that
            // case no settings, defaults or fetch are applied.
            remoteConfig = FirebaseRemoteConfig.getInstance();
        } catch (IllegalStateException ignored) {
            return;
        }

        // Fetch at most once every 12 hours.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(12 * 60 * 60)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // In-app defaults used until fetched values are activated.
        Map<String, Object> remoteConfigDefaults = new HashMap<>();
        // Each default mirrors the fallback in its getter, so a value reads the same whether it
        // comes from the defaults or from a thrown exception.
        remoteConfigDefaults.put(FIELD_SHOWS_AD, true);
        // No getter in this class reads this key; it is reachable only through getConfigString,
        // which returns it as a string.
        remoteConfigDefaults.put("server_ca_chains", true);
        remoteConfigDefaults.put(FIELD_SHOWS_CONSENT, true);
        remoteConfigDefaults.put(FIELD_FORCE_CONSENT_EU, true);
        remoteConfigDefaults.put(FIELD_TIME_AFTER_CLICK_AD, 60L);
        remoteConfigDefaults.put(FIELD_TIME_AFTER_SHOW_FULL_AD, 120L);
        remoteConfigDefaults.put(FIELD_DELAY_SPLASH, 3500L);
        remoteConfigDefaults.put(FIELD_TIMEOUT_API, 20000);
        remoteConfigDefaults.put(FIELD_YANDEX_ON, false);
        // Both setter calls are asynchronous and are not awaited before the fetch starts.
        remoteConfig.setDefaultsAsync(remoteConfigDefaults);
        // fetchAndActivate makes fetched values live once the task succeeds, and until then
        // getters see the defaults. Within the 12-hour window, cached values may be activated
        // instead of new ones fetched.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> onFetchComplete(task));
    }

}
