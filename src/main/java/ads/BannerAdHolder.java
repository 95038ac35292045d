/*
 * Wraps one banner view from either SDK behind a single interface. The constructor fixes adType: 1
 * holds an AdMob AdView and 2 holds a Yandex BannerAdView. getView picks by that type. Visibility
 * and parent queries go through getView, so they are null-tolerant.
 */
package ads;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.AdView;
import com.yandex.mobile.ads.banner.BannerAdView;

public class BannerAdHolder extends AdHolder {
   private AdView adView;
   private BannerAdView bannerView;
   /**
    * Changed only through setLoaded; SDK load events do not touch it here.
    */
   private boolean loaded = false;

   public BannerAdHolder(AdView adView) {
      this.adView = adView;
      this.adType = 1;
   }

   public BannerAdHolder(BannerAdView bannerView) {
      this.bannerView = bannerView;
      this.adType = 2;
   }

   /**
    * Only the Yandex view is destroyed. After that getView returns null, getVisibility reports
    * GONE, and setVisibility does nothing. An AdMob view is left as is.
    */
   public void destroy() {
      if (this.adType == 2 && this.bannerView != null) {
         this.bannerView.destroy();
         this.bannerView = null;
      }

   }

   public ViewParent getParentView() {
      ViewParent parent;
      if (this.getView() != null) {
         parent = this.getView().getParent();
      } else {
         parent = null;
      }

      return parent;
   }

   public View getView() {
      int type = this.adType;
      View view;
      if (type != 1) {
         if (type != 2) {
            view = null;
         } else {
            view = this.bannerView;
         }
      } else {
         view = this.adView;
      }

      return view;
   }

   public int getVisibility() {
      int visibility;
      if (this.getView() != null) {
         visibility = this.getView().getVisibility();
      } else {
         // With no view, this reports GONE.
         visibility = View.GONE;
      }

      return visibility;
   }

   public boolean isLoaded() {
      return this.loaded;
   }

   /**
    * Applies only to AdMob holders; for Yandex the call does nothing.
    */
   public void setDescendantFocusability(int focusability) {
      if (this.adType == 1) {
         ViewGroup group = this.adView;
         if (group != null) {
            group.setDescendantFocusability(focusability);
         }
      }

   }

   public void setLoaded(boolean loaded) {
      this.loaded = loaded;
   }

   public void setVisibility(int visibility) {
      if (this.getView() != null) {
         this.getView().setVisibility(visibility);
      }

   }
}
