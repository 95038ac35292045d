/*
 * Returns ad UI text as string resources, chosen by which SDK is active (AdLoader.useYandex) and
 * by FeatureFlags.DISABLED. useYandex is read on each call, so calls made before initializeAds get
 * the AdMob-side resources. On the AdMob side with DISABLED set, button text, disclaimer and
 * message all return the same resource. On the Yandex side with DISABLED set, button text and
 * message share one resource.
 */
package ads;

import android.content.Context;

import com.info.weather.forecast.FeatureFlags;

public abstract class AdStrings {
   public static String getAdButtonText(Context context) {
      String text;
      if (AdLoader.useYandex) {
         if (FeatureFlags.DISABLED) {
            text = context.getString(2131889801);
         } else {
            text = context.getString(2131889931);
         }
      } else if (FeatureFlags.DISABLED) {
         text = context.getString(2131889350);
      } else {
         text = context.getString(2131889349);
      }

      return text;
   }

   public static String getAdDisclaimer(Context context) {
      String text;
      if (AdLoader.useYandex) {
         // Yandex gets no disclaimer, whatever the flag says.
         text = "";
      } else if (FeatureFlags.DISABLED) {
         text = context.getString(2131889350);
      } else {
         text = context.getString(2131889348);
      }

      return text;
   }

   public static String getAdMessage(Context context) {
      String text;
      if (AdLoader.useYandex) {
         if (FeatureFlags.DISABLED) {
            text = context.getString(2131889801);
         } else {
            text = context.getString(2131889930);
         }
      } else if (FeatureFlags.DISABLED) {
         text = context.getString(2131889350);
      } else {
         text = context.getString(2131889346);
      }

      return text;
   }

   public static String getAdTitle(Context context) {
      String text;
      if (AdLoader.useYandex) {
         if (FeatureFlags.DISABLED) {
            text = context.getString(2131889802);
         } else {
            text = context.getString(2131889932);
         }
      } else if (FeatureFlags.DISABLED) {
         text = context.getString(2131889499);
      } else {
         text = context.getString(2131889500);
      }

      return text;
   }
}
