/*
 * Asks for ad consent through the User Messaging Platform and tells callers whether ads may be
 * requested. requestConsent goes on only when ads would be shown, at least six hours have passed
 * since the first app open, and remote config allows it. It then refreshes the consent
 * information, shows the form if the platform requires it, and runs the load callback only when
 * the result allows ads. canRequestAds answers true until a request has been started, when remote
 * config forces it, or when the check throws.
 */
package com.info.weather.forecast.utility;

import android.app.Activity;
import android.util.Log;

import app.settings.RemoteConfig;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.info.weather.forecast.data.PrefHelper;

/**
 * Requests user consent through the User Messaging Platform before ads are loaded
 */
public class ConsentHelper {
    private static final String TAG = "ConsentMsgEUHelper";
    private ConsentInformation consentInfo;
    private Activity activity;
    private boolean consentRequested = false;

    public ConsentHelper(Activity activity) {
        this.activity = activity;
    }

    private boolean shouldRequestConsent() {
        // if ad not show, no need to show consent msg
        if (!AdUtils.shouldShowAds(activity)) {
            return false;
        }

        // 6 × 3,600 × 1,000 = 21,600,000 ms, which fits in an int. For example, with the first
        // open at hour 0, a call at hour 5 returns false and a call at hour 7 goes on to remote
        // config.
        long next6h = 6 * 3600 * 1000;
        long now = System.currentTimeMillis(), firstTime = PrefHelper.getAndSetTimeOpenAppFirst(activity);
        // only after 6h since the first app open
        if (now - firstTime < next6h) {
            return false;
        }
        return RemoteConfig.shouldShowConsent(activity);
    }

    private void onConsentFormResult(Runnable loadCallback, FormError error) { // Consent has been gathered.
        // log to check
        if (error != null) {
            Log.d(TAG, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
        }
        if (loadCallback != null) {
            // The callback runs only if consent allows ads; when it does not, or when the info
            // update fails, the callback is never called.
            if (consentInfo.canRequestAds()) {
                loadCallback.run();
            }
        }
    }

    private void showConsentFormIfRequired(Runnable loadCallback) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, (FormError formError) -> {
            onConsentFormResult(loadCallback, formError);
        });
    }

    private static void logConsentError(FormError error) {
        Log.d(TAG, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
    }

    public boolean canRequestAds() {
        if (consentInfo == null || !consentRequested) {
            return true;
        }
        if (RemoteConfig.shouldForceConsentEu(activity)) {
            return true;
        }
        try {
            return consentInfo.canRequestAds();
        } catch (Exception err) {
            Log.d(TAG, "check canRequestAds fail", err);
            ErrorReporter.recordCrash(err);
            // allow ads when the check fails
            return true;
        }
    }

    public void requestConsent(Runnable loadCallback) {
        // skip when consent is not needed
        if (!shouldRequestConsent()) {
            return;
        }

        try {
            // Set tag for underage of consent. false means users are not under
            // age.
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
            consentInfo = UserMessagingPlatform.getConsentInformation(activity);
            consentInfo.requestConsentInfoUpdate(activity, params, () -> {
                        showConsentFormIfRequired(loadCallback);
                    }, formError -> {
                        logConsentError(formError);
            });
            // Set right after the asynchronous update is started, so canRequestAds consults
            // consentInfo from here on, even before the form result arrives.
            consentRequested = true;
        } catch (Exception err) {
            Log.d(TAG, "show consent msg eu fail", err);
            ErrorReporter.recordCrash(err);
        }
    }
}
