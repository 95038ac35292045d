/*
 * Routes ad loading to either Google Mobile Ads or Yandex Mobile Ads, chosen by a remote config
 * flag. initializeAds reads that flag into the shared static useYandex and starts the chosen SDK
 * off the main thread. It sets adsInitialized on the main thread once the SDK reports completion.
 * loadBanner, loadBannerAd and loadInterstitial later branch on useYandex and wrap the result in a
 * BannerAdHolder or InterstitialAdHolder. Callers should initialize first: until then useYandex is
 * false, so every load goes to AdMob. AdStrings reads the same flag.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import app.settings.RemoteConfig;
import com.info.weather.forecast.utility.AdUtils;
import com.info.weather.forecast.utility.ErrorReporter;

public abstract class AdLoader {
   /**
    * Only set to true, on the main thread, after an SDK completion callback. Nothing here resets
    * it, so later initializeAds calls just run onSuccess.
    */
   public static boolean adsInitialized = false;
   /**
    * Overwritten from RemoteConfig each time initializeAds gets past the adsInitialized guard.
    */
   public static boolean useYandex = false;

   /**
    * The context is not used; every AdMob load gets a default request.
    */
   private static AdRequest buildAdRequest(Context context) {
      return (new AdRequest.Builder()).build();
   }

   /**
    * Converts the screen width from pixels to dp for a sticky banner. For example, 1080 px at
    * density 2.75 gives 392.7, which the int cast truncates to 392 dp.
    */
   private static BannerAdSize buildBannerSize(Activity activity) {
      Display display = activity.getWindowManager().getDefaultDisplay();
      DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics(metrics);
      int widthDp = (int)((float)metrics.widthPixels / metrics.density);
      return BannerAdSize.stickySize(activity, widthDp);
   }

   /**
    * Before initialization useYandex may not be set yet, so the remote flag is read directly. With
    * Yandex on and API level 25 (N_MR1) or lower, the delay is 0. For example, a 7.1 device with
    * Yandex on gets 0, and the same device on AdMob gets the remote delay.
    */
   public static long getSplashDelayMillis(Context context) {
      boolean yandexOn;
      if (adsInitialized) {
         yandexOn = useYandex;
      } else {
         yandexOn = RemoteConfig.isYandexOn(context);
      }

      long delay;
      if (yandexOn && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
         delay = 0L;
      } else {
         delay = RemoteConfig.getDelaySplashMillis(context);
      }

      return delay;
   }

   /**
    * Returns null only for a null activity. Otherwise it returns the holder right away, while
    * loading carries on asynchronously. No failure callback is wired, so a failed load tells the
    * caller nothing. An ad opening is reported as onAdClicked.
    */
   private static BannerAdHolder loadAdMobBanner(Activity activity, String adUnitId, BannerCallback callback) {
      BannerAdHolder holder;
      if (activity == null) {
         holder = null;
      } else {
         AdView adView = new AdView(activity);
         adView.setAdSize(AdUtils.getAdaptiveBannerSize(activity));
         adView.setAdUnitId(adUnitId);
         if (callback != null) {
            adView.setAdListener(new AdListener() {
               @Override
               public void onAdClicked() {
                  callback.onAdClicked();
               }

               @Override
               public void onAdLoaded() {
                  callback.onAdLoaded();
               }

               @Override
               public void onAdOpened() {
                  callback.onAdClicked();
               }
            });
         }

         // Banners start hidden and the caller decides when to show them.
         adView.setVisibility(View.GONE);
         // The listener is attached before loadAd, so events from this load reach the callback.
         adView.loadAd(buildAdRequest(activity));
         holder = new BannerAdHolder(adView);
      }

      return holder;
   }

   /**
    * Same flow as the adaptive banner but with a fixed MEDIUM_RECTANGLE (300x250) size, and it
    * accepts any Context.
    */
   private static BannerAdHolder loadAdMobMediumRect(Context context, String adUnitId, BannerCallback callback) {
      BannerAdHolder holder;
      if (context == null) {
         holder = null;
      } else {
         AdView adView = new AdView(context);
         adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
         adView.setAdUnitId(adUnitId);
         if (callback != null) {
            adView.setAdListener(new AdListener() {
               @Override
               public void onAdClicked() {
                  callback.onAdClicked();
               }

               @Override
               public void onAdLoaded() {
                  callback.onAdLoaded();
               }

               @Override
               public void onAdOpened() {
                  callback.onAdClicked();
               }
            });
         }

         adView.setVisibility(View.GONE);
         adView.loadAd(buildAdRequest(context));
         holder = new BannerAdHolder(adView);
      }

      return holder;
   }

   /**
    * Context and callback must be non-null: the context is dereferenced at once, and the callback
    * on every path. Exactly one of onAdFailed or onAdReady follows a load, except when the SDK
    * hands back a null ad, which produces neither.
    */
   private static void loadAdMobInterstitial(Context context, String adUnitId, InterstitialCallback callback) {
      InterstitialAd.load(context.getApplicationContext(), adUnitId, buildAdRequest(context), new InterstitialAdLoadCallback() {
         @Override
         public void onAdFailedToLoad(LoadAdError error) {
            callback.onAdFailed();
         }

         @Override
         public void onAdLoaded(InterstitialAd ad) {
            if (ad != null) {
               // A failed show is reported as onAdClosed, so callers resume the same way as after
               // a dismissal.
               ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                  @Override
                  public void onAdDismissedFullScreenContent() {
                     callback.onAdClosed();
                  }

                  @Override
                  public void onAdFailedToShowFullScreenContent(AdError error) {
                     callback.onAdClosed();
                  }

                  @Override
                  public void onAdShowedFullScreenContent() {
                     callback.onAdShown();
                  }
               });
               // The holder exists only on success, with adType 1 set by setAdMobAd.
               InterstitialAdHolder holder = new InterstitialAdHolder();
               holder.setAdMobAd(ad);
               callback.onAdReady(holder);
            }

         }
      });
   }

   /**
    * Unlike the AdMob path, there is no null check here. Activity and callback must be non-null,
    * since the listener calls the callback directly. Load failures, impressions and leaving the
    * app are ignored, so the caller hears only about clicks and loads.
    */
   private static BannerAdHolder loadYandexBanner(Activity activity, String adUnitId, BannerCallback callback) {
      BannerAdView bannerView = new BannerAdView(activity);
      bannerView.setAdUnitId(adUnitId);
      // Sticky size across the full screen width in dp, computed by buildBannerSize.
      bannerView.setAdSize(buildBannerSize(activity));
      bannerView.setBannerAdEventListener(new BannerAdEventListener() {
         @Override
         public void onAdClicked() {
            callback.onAdClicked();
         }

         @Override
         public void onAdFailedToLoad(AdRequestError error) {
         }

         @Override
         public void onAdLoaded() {
            callback.onAdLoaded();
         }

         @Override
         public void onImpression(ImpressionData data) {
         }

         @Override
         public void onLeftApplication() {
         }

         @Override
         public void onReturnedToApplication() {
         }
      });
      // Fully qualified because the Google AdRequest is the imported one.
      com.yandex.mobile.ads.common.AdRequest request = (new com.yandex.mobile.ads.common.AdRequest.Builder()).build();
      bannerView.setVisibility(View.GONE);
      bannerView.loadAd(request);
      return new BannerAdHolder(bannerView);
   }

   /**
    * Yandex counterpart of the medium rectangle, using a fixed 300x250 size. The callback must be
    * non-null.
    */
   private static BannerAdHolder loadYandexFixedBanner(Context context, String adUnitId, BannerCallback callback) {
      BannerAdView bannerView = new BannerAdView(context);
      bannerView.setAdUnitId(adUnitId);
      bannerView.setAdSize(BannerAdSize.fixedSize(context, 300, 250));
      bannerView.setBannerAdEventListener(new BannerAdEventListener() {
         @Override
         public void onAdClicked() {
            callback.onAdClicked();
         }

         @Override
         public void onAdFailedToLoad(AdRequestError error) {
         }

         @Override
         public void onAdLoaded() {
            callback.onAdLoaded();
         }

         @Override
         public void onImpression(ImpressionData data) {
         }

         @Override
         public void onLeftApplication() {
         }

         @Override
         public void onReturnedToApplication() {
         }
      });
      com.yandex.mobile.ads.common.AdRequest request = (new com.yandex.mobile.ads.common.AdRequest.Builder()).build();
      bannerView.setVisibility(View.GONE);
      bannerView.loadAd(request);
      return new BannerAdHolder(bannerView);
   }

   /**
    * The holder is created before loading and keeps the loader, so release can detach its listener
    * later. The same holder is passed to onAdReady once the ad arrives.
    */
   private static void loadYandexInterstitial(Context context, String adUnitId, InterstitialCallback callback) {
      InterstitialAdHolder holder = new InterstitialAdHolder();
      InterstitialAdLoader loader = new InterstitialAdLoader(context);
      holder.setYandexLoader(loader);
      AdRequestConfiguration configuration = (new AdRequestConfiguration.Builder(adUnitId)).build();
      loader.setAdLoadListener(new InterstitialAdLoadListener() {
         @Override
         public void onAdFailedToLoad(AdRequestError error) {
            // Clearing the listener stops this loader delivering further events before the caller
            // is told of the failure.
            loader.setAdLoadListener(null);
            callback.onAdFailed();
         }

         @Override
         public void onAdLoaded(com.yandex.mobile.ads.interstitial.InterstitialAd ad) {
            if (ad != null) {
               ad.setAdEventListener(new InterstitialAdEventListener() {
                  @Override
                  public void onAdClicked() {
                  }

                  @Override
                  public void onAdDismissed() {
                     callback.onAdClosed();
                  }

                  @Override
                  public void onAdFailedToShow(com.yandex.mobile.ads.common.AdError error) {
                     callback.onAdClosed();
                  }

                  @Override
                  public void onAdImpression(ImpressionData data) {
                  }

                  @Override
                  public void onAdShown() {
                     callback.onAdShown();
                  }
               });
               // setYandexAd sets adType 2, so show and release take the Yandex branch.
               holder.setYandexAd(ad);
               callback.onAdReady(holder);
            }

         }
      });
      // Loading starts only after the listener is attached, so the result cannot be missed.
      loader.loadAd(configuration);
   }

   /**
    * When already initialized, onSuccess runs synchronously on the caller's thread; otherwise it
    * runs later on the main thread. onFail runs if starting the SDK throws.
    */
   public static void initializeAds(Context context, Runnable onSuccess, Runnable onFail) {
      if (adsInitialized) {
         onSuccess.run();
      } else {
         useYandex = RemoteConfig.isYandexOn(context);
         if (useYandex) {
            initYandex(context, onSuccess, onFail);
         } else {
            initAdMob(context, onSuccess, onFail);
         }
      }

   }

   /**
    * MobileAds.initialize runs on the AsyncTask thread pool. Its completion listener, not the task
    * result, drives onSuccess. onFail runs from onPostExecute if initialize throws. It runs on the
    * caller's thread if creating or executing the task throws.
    */
   private static void initAdMob(Context context, Runnable onSuccess, Runnable onFail) {
      try {
         (new AsyncTask() {
            private void markInitialized(Runnable runnable) {
               AdLoader.adsInitialized = true;
               runnable.run();
            }

            private void postInitialized(Runnable runnable, InitializationStatus status) {
               (new Handler(Looper.getMainLooper())).post(() -> {
                  markInitialized(runnable);
               });
            }

            protected Boolean initializeSdk(Void... params) {
               try {
                  MobileAds.initialize(context, (status) -> {
                     postInitialized(onSuccess, status);
                  });
                  // TRUE only means initialize did not throw; completion is reported separately
                  // through the listener.
                  return Boolean.TRUE;
               } catch (Exception e) {
                  ErrorReporter.recordCrash(e);
                  return Boolean.FALSE;
               }
            }

            // Success needs no action here, because onSuccess comes from the SDK listener.
            protected void handleResult(Boolean success) {
               if (!success) {
                  onFail.run();
               }

            }

            @Override
            protected Object doInBackground(Object[] params) {
               // The array is the Void[0] passed to executeOnExecutor, so the cast holds.
               return this.initializeSdk((Void[])params);
            }

            @Override
            protected void onPostExecute(Object result) {
               this.handleResult((Boolean)result);
            }
         }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      } catch (Exception e) {
         ErrorReporter.recordCrash(e);
         onFail.run();
      }

   }

   /**
    * Same structure as initAdMob, but the Yandex completion callback carries no status.
    */
   private static void initYandex(Context context, Runnable onSuccess, Runnable onFail) {
      try {
         (new AsyncTask() {
            private void markInitialized(Runnable runnable) {
               AdLoader.adsInitialized = true;
               runnable.run();
            }

            private void postInitialized(Runnable runnable) {
               (new Handler(Looper.getMainLooper())).post(() -> {
                  markInitialized(runnable);
               });
            }

            protected Boolean initializeSdk(Void... params) {
               try {
                  com.yandex.mobile.ads.common.MobileAds.initialize(context, () -> {
                     postInitialized(onSuccess);
                  });
                  return Boolean.TRUE;
               } catch (Exception e) {
                  ErrorReporter.recordCrash(e);
                  return Boolean.FALSE;
               }
            }

            protected void handleResult(Boolean success) {
               if (!success) {
                  onFail.run();
               }

            }

            @Override
            protected Object doInBackground(Object[] params) {
               return this.initializeSdk((Void[])params);
            }

            @Override
            protected void onPostExecute(Object result) {
               this.handleResult((Boolean)result);
            }
         }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      } catch (Exception e) {
         ErrorReporter.recordCrash(e);
         onFail.run();
      }

   }

   /**
    * The Yandex path needs a non-null activity and callback; the AdMob path returns null for a
    * null activity.
    */
   public static BannerAdHolder loadBanner(Activity activity, String adUnitId, BannerCallback callback) {
      BannerAdHolder holder;
      if (useYandex) {
         holder = loadYandexBanner(activity, adUnitId, callback);
      } else {
         holder = loadAdMobBanner(activity, adUnitId, callback);
      }

      return holder;
   }

   /**
    * The Yandex path returns null for a null or empty unit id. The AdMob path passes the id
    * through unchecked and returns null only for a null context.
    */
   public static BannerAdHolder loadBannerAd(Context context, String adUnitId, BannerCallback callback) {
      BannerAdHolder holder;
      if (useYandex) {
         if (adUnitId != null && !adUnitId.isEmpty()) {
            holder = loadYandexFixedBanner(context, adUnitId, callback);
         } else {
            holder = null;
         }
      } else {
         holder = loadAdMobMediumRect(context, adUnitId, callback);
      }

      return holder;
   }

   /**
    * Both paths need a non-null context and callback; the result arrives only through the
    * callback.
    */
   public static void loadInterstitial(Context context, String adUnitId, InterstitialCallback callback) {
      if (useYandex) {
         loadYandexInterstitial(context, adUnitId, callback);
      } else {
         loadAdMobInterstitial(context, adUnitId, callback);
      }

   }
}
