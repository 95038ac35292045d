/* Stand-in for the User Messaging Platform (com.google.android.ump, not served here): only the members the app calls; an update finds that no consent is required. */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
