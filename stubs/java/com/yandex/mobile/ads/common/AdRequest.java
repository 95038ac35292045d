/* Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads, not served here): only the members the app calls; no ad network, every load ends in no fill. */
package com.yandex.mobile.ads.common;

public final class AdRequest {
    AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
