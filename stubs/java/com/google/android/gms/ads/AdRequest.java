/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): only the members the app calls; no ad network, every load ends in no fill. */
package com.google.android.gms.ads;

public class AdRequest {
    /** No fill: the stand-in has no ad network to send the request to. */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
