/*
 * Interstitial lifecycle; a failed show also arrives as onAdClosed.
 */
package ads;

public interface InterstitialCallback {
   void onAdClosed();

   void onAdFailed();

   void onAdReady(InterstitialAdHolder holder);

   void onAdShown();
}
