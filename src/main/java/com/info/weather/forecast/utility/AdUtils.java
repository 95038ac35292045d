/*
 * Decides whether ads may be shown, and places and sizes ad views. shouldShowAds first asks remote
 * config, then returns true outright when FeatureFlags.DISABLED is set, and otherwise returns a
 * computeShowAds result that is recomputed at most every five seconds. computeShowAds returns
 * false at the first matching check: ads removed by purchase or a live 24-hour pass, a listed
 * mobile country code, an installer other than the store app, an emulator build, a listed time
 * zone or locale, or an active VPN. The emulator, installer and VPN answers stay in static fields
 * for the life of the process, so later changes to them are not seen.
 */
package com.info.weather.forecast.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.settings.RemoteConfig;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.info.weather.forecast.FeatureFlags;
import com.info.weather.forecast.data.PrefHelper;

import java.util.Locale;
import java.util.TimeZone;

public abstract class AdUtils {
    /**
     * One request object, built once and shared by all callers.
     */
    public static final AdRequest adRequest = new AdRequest.Builder().build();
    private static Boolean emulatorCache;
    private static boolean adsInstallChecked;
    private static boolean installedFromPlay;
    private static long lastNetworkCheckMillis;

    /**
     * Last computeShowAds result, paired with lastNetworkCheckMillis as a five-second cache.
     */
    private static boolean adsAllowed;
    private static Boolean vpnCache;

    public static void showAdIn(Context context, ViewGroup parent, View adView) {
        // Any exception thrown while moving the view is swallowed.
        try {
            if (shouldShowAds(context) && adView != null) {
                ViewParent actParent = adView.getParent();
                // An ad already in this parent is only made visible; otherwise it is moved here.
                if (actParent != parent) {
                    // Clears every child of the old parent, not only the ad, since a view must be
                    // detached before it can be added elsewhere.
                    if (actParent != null) {
                        ((ViewGroup) actParent).removeAllViews();
                    }
                    parent.removeAllViews();
                    parent.addView(adView);
                }
                parent.setVisibility(View.VISIBLE);

            }
        } catch (Exception ign) {
            // nothing
        }
    }

    public static boolean isAdsRemoved(Context context) {
        // True when the feature flag is off or the remove-ads purchase is stored.
        return !FeatureFlags.ENABLED || PrefHelper.isRemoveAds(context);
    }

    public static boolean isAdsRemovedFor24h(Context context) {
        long exp = PrefHelper.getRemoveAds24hExptime(context);
        // The pass counts only while its stored expiry is later than now: an expiry of now + 1000
        // ms gives true, and an expiry in the past gives false.
        return FeatureFlags.ENABLED && exp > System.currentTimeMillis();
    }

    public static boolean shouldShowAds(Context context) {
        if (context == null) {
            return false;
        }
        // remote config may disable ads
        if (!RemoteConfig.shouldShowAd(context)) {
            return false;
        }
        if (FeatureFlags.DISABLED) {
            // skip all further checks
            return true;
        }
        long now = System.currentTimeMillis();
        // lastNetworkCheckMillis starts at 0, so the first call always computes; after a check at
        // 10,000 ms, a call at 14,000 reuses the result and one at 15,001 recomputes.
        if (now - lastNetworkCheckMillis > 5000) {
            // recompute at most every 5 seconds
            adsAllowed = computeShowAds(context);
            lastNetworkCheckMillis = now;
        }
        return adsAllowed;
    }

    private static boolean isRestrictedMcc(Context context) {
        // A configuration with no mobile country code gives 0, which matches neither code.
        int mcc = context.getResources().getConfiguration().mcc;
        // Iran = 432, Syria = 417
        return mcc == 432 || mcc == 417;
    }

    private static boolean isPersianLocale(Locale loc) {
        // Matches the Persian language or a country of IR or SY, in any case; null never matches.
        return loc != null && ("fa".equalsIgnoreCase(loc.getLanguage()) || "IR".equalsIgnoreCase(loc.getCountry()) || "SY".equalsIgnoreCase(loc.getCountry()));
    }

    private static boolean computeShowAds(Context context) {
        // check remove ads first
        if (isAdsRemoved(context) || isAdsRemovedFor24h(context)) {
            return false;
        }
        if (isRestrictedMcc(context)) {
            return false;
        }
        if (!isInstalledFromPlayStore(context)) {
            return false;
        }
        if (isEmulator(context)) {
            return false;
        }
        if (isRestrictedTimeZone(context)) {
            return false;
        }
        if (isRestrictedLocale(context)) {
            return false;
        }
        // no ads over a VPN
        try {
            if (hasVpnConnection(context)) {
                return false;
            }
        } catch (Exception vpnErr) {
            // ignore, treat as no VPN
        }

        return true;
    }


    /** The ad popup closed: its container in the dialog slot is hidden. */
    public static void onPopupHide(ViewGroup container) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /** The ad popup opened: its container in the dialog slot is shown. */
    public static void onPopupShow(ViewGroup container) {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }

    public static void releaseAdView(View adView) {
    }

    public static void resetAdView(View adView) {
    }



    public static AdSize getAdaptiveBannerSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp and truncates; for example 1080 px at density 2.75 gives 392 dp.
        // The full display width is used, not the container's.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    private static boolean hasVpnConnection(Context context) {

        // The first answer is kept for the process, so a VPN turned on or off later does not
        // change the result.
        if (vpnCache != null) {
            return vpnCache;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = cm.getAllNetworks();

        for (int i = 0; i < networks.length; i++) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(networks[i]);
            // Any network with the VPN transport counts, not only the active one.
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                vpnCache = true;
                return true;
            }
        }

        vpnCache = false;
        return false;
    }

    private static boolean isRestrictedLocale(Context context) {
        // first try cheap default check
        if (isPersianLocale(Locale.getDefault())) {
            return true;
        }

        try {
            // On API 24 and later every locale in the system list is checked, with the app
            // configuration's list used if the system one cannot be read; older versions check
            // only the app configuration's single locale.
            if (Build.VERSION.SDK_INT >= 24) {
                LocaleList list;
                try {
                    Configuration cfg = Resources.getSystem().getConfiguration();
                    list = cfg.getLocales();
                } catch (Exception e) {
                    Configuration appCfg = context.getResources().getConfiguration();
                    list = appCfg.getLocales();
                }
                if (null != list) {
                    for (int i = 0; i < list.size(); i++) {
                        if (isPersianLocale(list.get(i))) {
                            return true;
                        }
                    }
                }
            } else {
                Configuration appCfg = context.getResources().getConfiguration();
                if (isPersianLocale(appCfg.locale)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
            // safe fallback: if anything goes wrong, check default only (already done above)
        }

        return false;
    }

    private static boolean isRestrictedTimeZone(Context context) {
        TimeZone tz = TimeZone.getDefault();
        if (tz == null) {
            return false;
        }
        // Check explicit raw offset for Iran (+03:30 => 12600000ms)
        if (tz.getRawOffset() == 12600000L) {
            return true;
        }
        // Check time zone id hints
        String id = tz.getID();
        if (id != null) {
            id = id.toLowerCase();
            // The id is lowercased first; "iran" alone would also match "europe/tirane", which the
            // second test excludes.
            if (id.contains("tehran") || id.contains("damascus") || (id.contains("iran") && !id.contains("tirane"))) {
                return true;
            }
        }
        return false;
    }


    private static boolean isEmulator(Context context) {
        if (emulatorCache != null) {
            return emulatorCache;
        }
        // && binds tighter than ||, so brand and device must both start with "generic", while any
        // one of the other tests is enough on its own.
        boolean result = Build.BRAND.startsWith("generic")
                && Build.DEVICE.startsWith("generic")
                || Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.HARDWARE.contains("vbox86")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MODEL.toLowerCase().contains("droid4x")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.PRODUCT.contains("sdk_google") || Build.PRODUCT.contains("google_sdk") || Build.PRODUCT.equalsIgnoreCase("sdk") || Build.PRODUCT.contains("sdk_x86") || Build.PRODUCT.contains("sdk_gphone64_arm64") || Build.PRODUCT.contains("vbox86p") || Build.PRODUCT.contains("emulator") || Build.PRODUCT.contains("simulator"))
                || Build.HOST.equalsIgnoreCase("Build2");
        emulatorCache = result;
        return result;
    }

    private static boolean isInstalledFromPlayStore(Context context) {
        try {
            // Only a completed lookup is cached; an exception returns false without setting
            // adsInstallChecked, so the next call tries again.
            if (adsInstallChecked) {
                return installedFromPlay;
            }
            PackageManager manager = context.getPackageManager();
            String installerPkg = manager.getInstallerPackageName("com.info.weather.forecast");
            adsInstallChecked = true;
            if (installerPkg == null) {
                installedFromPlay = false;
            } else {
                // An unknown installer (null) counts as not from the store; otherwise only the
                // store app's package name counts.
                installedFromPlay = installerPkg.equals("com.android.vending");
            }
            return installedFromPlay;
        } catch (Exception err) {
            Log.d("musicAds", "check install from google error: " + err.getMessage(), err);
            return false;
        }
    }
}
