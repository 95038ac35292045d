/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): only the members the app calls; no ad network, every load ends in no fill. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
