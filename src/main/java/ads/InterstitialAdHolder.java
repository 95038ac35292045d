/*
 * Holds one ready interstitial from either SDK. The setter used fixes adType: 1 for AdMob and 2
 * for Yandex; it stays 0 until then. show returns false when the current type has no ad, including
 * type 0. show does not clear the ad. release detaches the Yandex listeners and drops the
 * references, so show returns false afterwards.
 */
package ads;

import android.app.Activity;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

public class InterstitialAdHolder extends AdHolder {
   private InterstitialAd interstitialAd;
   private com.yandex.mobile.ads.interstitial.InterstitialAd yandexAd;
   /**
    * Set before any ad arrives, so release can clear its listener even if loading never completes.
    */
   private InterstitialAdLoader yandexLoader;

   public void release() {
      if (this.adType == 2) {
         com.yandex.mobile.ads.interstitial.InterstitialAd ad = this.yandexAd;
         if (ad != null) {
            ad.setAdEventListener(null);
            this.yandexAd = null;
         }

         InterstitialAdLoader loader = this.yandexLoader;
         if (loader != null) {
            loader.setAdLoadListener(null);
            this.yandexLoader = null;
         }
      } else if (this.adType == 1) {
         this.interstitialAd = null;
      }

   }

   public void setAdMobAd(InterstitialAd ad) {
      this.interstitialAd = ad;
      this.adType = 1;
   }

   public void setYandexAd(com.yandex.mobile.ads.interstitial.InterstitialAd ad) {
      this.yandexAd = ad;
      this.adType = 2;
   }

   public void setYandexLoader(InterstitialAdLoader loader) {
      this.yandexLoader = loader;
   }

   public boolean show(Activity activity) {
      int type = this.adType;
      boolean shown = false;
      if (type != 1) {
         if (type == 2) {
            if (this.yandexAd != null) {
               this.yandexAd.show(activity);
               shown = true;
            }
         }
      } else {
         if (this.interstitialAd != null) {
            this.interstitialAd.show(activity);
            shown = true;
         }
      }

      return shown;
   }
}
