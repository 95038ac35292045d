/* Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads, not served here): only the members the app calls; no ad network, every load ends in no fill. */
package com.yandex.mobile.ads.banner;

import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

public interface BannerAdEventListener {
    void onAdClicked();

    void onAdFailedToLoad(AdRequestError error);

    void onAdLoaded();

    void onImpression(ImpressionData data);

    void onLeftApplication();

    void onReturnedToApplication();
}
