/* Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads, not served here): only the members the app calls; no ad network, every load ends in no fill. */
package com.yandex.mobile.ads.common;

public class AdRequestError {
    /** No fill: the stand-in has no ad network. */
    public static final int CODE_NO_FILL = 4;

    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
