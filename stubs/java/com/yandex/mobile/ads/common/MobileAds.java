/* Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads, not served here): only the members the app calls; no ad network, every load ends in no fill. */
package com.yandex.mobile.ads.common;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /** Nothing to start: reports completion at once. */
    public static void initialize(Context context, InitializationListener listener) {
        if (listener != null) {
            listener.onInitializationCompleted();
        }
    }
}
