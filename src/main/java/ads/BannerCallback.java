/*
 * Banner events from either SDK; AdMob openings also arrive as onAdClicked.
 */
package ads;

public interface BannerCallback {
   void onAdClicked();

   void onAdLoaded();
}
