/*
 * HomeActivity is the main weather screen. It keeps an in-memory list of tracked addresses, always
 * ending in an ad placeholder, and shows it through a looping ViewPager. The list is rebuilt when
 * LocateService broadcasts, an IP location lookup succeeds or fails, connectivity returns, or a
 * child activity returns a result. Startup shows a loading view while ads initialise; whichever
 * comes first of the ad timeout, an ad failure or the interstitial closing calls finishLoading,
 * which hides the view and starts the location checks. A preloaded interstitial can also be shown
 * before opening a fragment or the radar screen, and adStep records which action to resume when it
 * closes. Back presses pop fragments, close the drawer, hide the fragment container, then exit,
 * optionally through a dialog carrying the exit ad. Several static fields here and in AdManager
 * and NavigationFrag are shared with other classes.
 */
package com.info.weather.forecast;

import ads.AdLoader;
import ads.AdStrings;
import ads.BannerAdHolder;
import ads.BannerCallback;
import ads.InterstitialAdHolder;
import ads.InterstitialCallback;

import listeners.NotifyRefreshListener;
import manager.AdManager;
import app.click.DebouncedClickListener;
import manager.OnNavigationListener;

import app.weather.request.LocationDetector;
import app.weather.request.RequestType;

import session.SessionHelper;

import app.settings.RemoteConfig;

import app.forecast.adapters.WeatherPagerAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.info.weather.forecast.activity.BaseActivity;
import com.info.weather.forecast.activity.RemoveAdsActivity;
import com.info.weather.forecast.activity.UserLocActivity;
import com.info.weather.forecast.activity.radar.RadarActivity;
import com.info.weather.forecast.core.ui.CirPageIndicator;
import com.info.weather.forecast.customview.CustomPager;
import com.info.weather.forecast.customview.PageLoopListener;
import com.info.weather.forecast.data.AppModule;
import com.info.weather.forecast.data.LocalAddrNameMgr;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.data.Preference;
import com.info.weather.forecast.fragment.CurrentWeatherFragment;
import com.info.weather.forecast.fragment.DailyForecastFragment;
import com.info.weather.forecast.fragment.HourlyForecastFragment;
import com.info.weather.forecast.fragment.HourlyForecastFragment2;
import com.info.weather.forecast.fragment.NavigationFrag;
import com.info.weather.forecast.model.LocationCode;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.loc.Geometry;
import com.info.weather.forecast.model.loc.Position;
import com.info.weather.forecast.network.BaseModule;
import com.info.weather.forecast.service.AlarmService;
import com.info.weather.forecast.service.LocateService;
import com.info.weather.forecast.service.NotifyService;
import com.info.weather.forecast.utility.AdUtils;
import com.info.weather.forecast.utility.BillingManager;
import com.info.weather.forecast.utility.ConsentHelper;
import com.info.weather.forecast.utility.ErrorReporter;
import com.info.weather.forecast.utility.LocationPermissionUtils;
import com.info.weather.forecast.utility.PlaceUtils;
import com.info.weather.forecast.utility.StatusBarUtils;
import com.info.weather.forecast.utility.Utils;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the drawer callback, the navigation listener, the refresh-notification listener and
 * the billing purchase callback, so the drawer fragment, request layer and BillingManager call
 * back into this one object.
 */
public class HomeActivity extends BaseActivity implements NavigationFrag.NavigationDrawerCallbacks, OnNavigationListener,
        NotifyRefreshListener, BillingManager.PurchaseCallback {

    /**
     * Assigned in onCreate and read through getInstance, so other classes reach the running screen
     * without holding a reference.
     */
    public static HomeActivity instance;

    /** Navigation drawer fragment instance */
    public static NavigationFrag navigationFrag;

    /**
     * Reset to false on every onCreate and changed through setRadarUnavailable. When the drawer is
     * opened from goBackFromFragment, it is pushed into NavigationFrag.setRadarRowHidden.
     */
    private static boolean radarUnavailable;
    /**
     * True between onStart and onStop, letting other code tell whether the screen is visible.
     */
    public static boolean isForeground;

    private CustomPager pager;
    private WeatherPagerAdapter pagerAdapter;
    private InterstitialAdHolder interstitialAd;
    private ProgressDialog loadingDialog;
    /**
     * Records why the current interstitial is shown, so onAdClosed knows what to continue: 1 for
     * the startup ad, 3 for a deferred fragment, 6 for the radar screen. 0 means no ad-driven
     * action is pending, and showFragment and openRadar only show an ad when it is 0.
     */
    private int adStep;
    private AlertDialog exitDialog;
    /**
     * Copy of the current-location preference taken by reloadAddresses; the other paths read the
     * preference directly.
     */
    private boolean useCurrentLoc;
    /**
     * Last background resource applied through setBackgroundRes or setBgAndHidePager. 0 means none
     * yet, in which case setBackgroundForState loads a fixed default drawable.
     */
    private int bgResId;
    /**
     * Holds the untranslated title so it can be translated again after a fragment is popped or the
     * local-name mappings change.
     */
    private String currentTitle;
    private View loadingView;
    /**
     * Guard shared by the timeout, the ad callbacks and finishLoading, so the end of the startup
     * ad phase is handled once even if several of them fire.
     */
    private boolean adFinished;

    /** Main fragment container */
    private ViewGroup fragmentContainer;

    private OnNavigationListener callback;
    private ConnectivityManager connectivityManager;
    /**
     * Address name passed in the launching intent, used with hasWidget to open the pager on that
     * address once the pager exists.
     */
    private String widgetLocation;
    private AlertDialog locationDialog;
    private LocationDetector ipLocator;
    private ImageView bgToggle;
    private BillingManager billingHelper;
    private FirebaseAnalytics analytics;
    private BannerAdHolder bannerAd;
    /**
     * A fragment whose display waits until the interstitial shown in its place closes.
     * pendingAddToBack keeps the matching back-stack choice.
     */
    private Fragment pendingFragment;
    private boolean pendingAddToBack;
    private ConsentHelper consentHelper;
    private ViewGroup dialogAdContainer;
    private PageLoopListener pageChangeListener;
    private CirPageIndicator pageIndicator;
    public HourlyForecastFragment2 nextHoursFrag;
    public DailyForecastFragment forecastFrag;
    public HourlyForecastFragment dayHoursFrag;

    /** Toolbar */
    private Toolbar toolbar;

    private LinearLayout addressBar;
    /**
     * Cleared when the user taps the current-location bar, so a later location result no longer
     * jumps back to the address named by the intent.
     */
    private boolean hasWidget;
    private LinearLayout gpsBar;
    /**
     * Created lazily by scrollTitle and reused, so removeCallbacks can cancel an earlier marquee
     * switch still waiting on the same handler.
     */
    Handler marqueeHandler;
    private RelativeLayout pagerLayout;
    private TextView titleView;
    private ImageView bgImage;
    private ImageView toolbarIcon;
    private ImageView networkIcon;

    /** List of tracked addresses */
    private ArrayList<Address> addresses = new ArrayList<>();

    private boolean isLoaded = false;
    private boolean isFirstTime = false;
    /**
     * Set when the user taps the current-location bar. The next address update then moves the
     * pager to page 1, and the flag is cleared after that update.
     */
    private boolean shouldSwitchPage = false;
    private int spareFlag = 0;
    /**
     * Set by localeReceiver. onRestoreInstanceState checks it to restart the whole task under the
     * new locale.
     */
    public volatile boolean localeChanged = false;
    /**
     * Cleared in onDestroy; onSuccess and onError ignore IP-location results once it is false.
     */
    public volatile boolean isAlive = true;
    private Handler mainHandler = new Handler();
    /**
     * Network state sampled once in onCreate; reloadAddresses uses this snapshot rather than the
     * current state.
     */
    private boolean wasConnected = false;
    private PrefHelper prefs = new PrefHelper();
    /**
     * Set when an interstitial that deferred a fragment closes while the activity is not resumed;
     * onResume then shows the stored fragment and clears the flag.
     */
    private boolean pendingShow = false;

    /**
     * Reacts to two action strings by hiding or showing the ad container overlay through AdUtils.
     * An intent without an action, or with any other action, is ignored.
     */
    private BroadcastReceiver adPopupReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals("ADS_ACTION_POPUP_HIDE")) {
                AdUtils.onPopupHide(dialogAdContainer);
            } else if (action.equals("ADS_ACTION_POPUP_SHOW")) {
                AdUtils.onPopupShow(dialogAdContainer);
            }
        }
    };

    /**
     * Re-applies the stored title when the local address-name mappings are updated, so
     * setTitleText translates it with the new mapping.
     */
    private BroadcastReceiver addrNameReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (currentTitle != null) {
                setTitleText(currentTitle);
            }
        }
    };

    private int bannerState = 0;
    private int exitState = 0;
    private int retryCount = 0;
    private boolean hasExitAd = false;
    private int showCount = 0;
    private int fullAdCount = 0;
    private long lastResumeTime = 0L;
    private int clickCount = 0;
    private int closeCount = 0;

    /** Switches the title to a scrolling marquee after a delay */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing when isFinishingOrDestroyed() reports true.
            if (isFinishingOrDestroyed()) {
                return;
            }

            // TextView only scrolls a marquee while the view is selected, which setupListeners
            // arranges with setSelected(true). A repeat limit of -1 makes it scroll indefinitely.
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSingleLine(true);
            titleView.setFocusable(true);
        }
    };

    /** Polls until the session allows closing, then finishes */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks every 100 ms until SessionHelper allows the exit. There is no attempt limit,
            // so it keeps reposting itself until then.
            if (SessionHelper.isExitReady()) {
                HomeActivity.this.finish();
            } else {
                mainHandler.postDelayed(this, 100L);
            }
        }
    };

    /** Receive addresses from LocateService */
    private BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            dismissLoading();
            AppModule.getInstants();
            List<Address> addrList = AppModule.getAddressList(context);
            // The old size is taken before the list is replaced because the page-switch rule
            // compares sizes. Since ensureAdItem always appends the placeholder, size 1 means only
            // the placeholder existed.
            int oldSize = addresses.size();
            addresses.clear();
            addresses.addAll(addrList);
            ensureAdItem(addresses);
            if (pagerAdapter == null) {
                setupPager();
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
            if (pager != null) {
                // Example: the list was [placeholder] (size 1) and the broadcast yields [Hanoi,
                // placeholder] (size 2), so the first real address arrived and page 1 is shown. A
                // user tap on the current-location bar forces the switch whenever at least one
                // real address exists.
                boolean shouldSwitch = (addresses.size() >= 2 && shouldSwitchPage) || (oldSize == 1 && addresses.size() == 2);
                if (shouldSwitch) {
                    pager.setCurrentItem(1);
                }
            }
            // Cleared after every broadcast, so only the update that follows a tap on the
            // current-location bar moves the pager.
            shouldSwitchPage = false;
            // Page 1 is refreshed explicitly because notifyDataSetChanged alone does not reload
            // the data of a page that is already showing.
            if (pager.getCurrentItem() == 1) {
                pagerAdapter.refreshPage(1);
            }
        }
    };

    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            localeChanged = true;
        }
    };

    boolean needsLocationRefresh = false;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean networkState = false;
            // CONNECTIVITY_CHANGE is sticky, so registering delivers the last broadcast at once.
            // That replay is skipped so startup does not run the reload below.
            if (isInitialStickyBroadcast()) return;

            try {
                networkState = Utils.isNetworkConnected(HomeActivity.this);
            } catch (Exception e) {
            }
            try {
                // BaseModule is disabled in onPause and enabled in onResume. While paused, the
                // change is only recorded in needsLocationRefresh, and onResume later runs
                // checkLocationOnResume.
                boolean isActive = BaseModule.isEnabled();
                if (!isActive) {
                    needsLocationRefresh = true;
                    return;
                }
                if (networkState) {
                    needsLocationRefresh = false;
                    if (locationDialog != null && locationDialog.isShowing()) {
                        locationDialog.dismiss();
                    }
                    boolean enableLocation = prefs.getBooleanSPR("key_weather_current_loc", HomeActivity.this);
                    Address currentAddress = AppModule.getCurrentAddress(getActivityContext());

                    // With no stored current address and current location enabled, an IP lookup
                    // fills it in. Otherwise the pager is rebuilt from the saved list.
                    if (currentAddress == null && enableLocation) {
                        requestLocationByIp(true);
                    } else {
                        // applyAddressListNew adds or moves the placeholder inside the list it is
                        // given, so it receives a copy rather than the list AppModule returned.
                        ArrayList<Address> dataCopy = new ArrayList<>(AppModule.getAddressList(getActivityContext()));
                        applyAddressListNew(dataCopy);
                    }
                } else {
                    dismissLoading();
                    Toast.makeText(getActivityContext(), getActivityContext().getString(2131889860), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }
    };

    /** Timer receiver for ads */
    public BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AdManager.timer.tick();
        }
    };

    private volatile boolean adLoading = false;
    private volatile boolean adClosing = false;
    public boolean isAdReady = false;

    /**
     * Parses the text first into a Gson JsonObject and then into LocationCode. Malformed JSON is
     * caught and returns null; onSuccess then takes its fallback path.
     */
    private LocationCode parseLocationCode(String jsonString) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(jsonString, JsonObject.class);
            LocationCode locationCode = gson.fromJson(jsonObject, new TypeToken<LocationCode>() {
            }.getType());
            return locationCode;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lets the adapter react to a change on the visible page without rebuilding it. loadSideAd
     * calls this once the side ad has loaded.
     */
    private void refreshCurrentPage() {
        if (pagerAdapter != null && pager != null) {
            pagerAdapter.notifyPageSelected(pager.getCurrentItem());
        }
    }

    private void releaseBannerAd() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    /** Moves the ad placeholder to the end of the list, adding one if it is missing. */
    private void ensureAdItem(ArrayList<Address> list) {
        if (list == null) {
            return;
        }
        try {
            Address adItem = null;
            // Only the first placeholder found is moved. For example, [A, ad, B] becomes [A, B,
            // ad], [A, B] becomes [A, B, ad], and [] becomes [ad]. After a normal return the list
            // is non-empty and ends with a placeholder.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isAdView()) {
                    adItem = list.remove(i);
                    break;
                }
            }
            if (adItem != null) {
                list.add(adItem);
                return;
            }
            // The new placeholder is named with the same string resource that setupListeners uses
            // as the initial title.
            list.add(new Address(getString(2131889865), true));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void releaseExitAd() {
        if (AdManager.exitAd != null) {
            AdManager.exitAd.destroy();
            AdManager.exitAd = null;
        }
    }

    private void releaseSideAd() {
        if (AdManager.sideAd != null) {
            AdManager.sideAd.destroy();
            AdManager.sideAd = null;
        }
    }

    private void initViews() {
        // The widget extras and view lookups must be in place before setupListeners, which
        // attaches handlers to these views and uses the widget fields.
        widgetLocation = getIntent().getStringExtra("key_weather_location_widget");
        hasWidget = getIntent().getBooleanExtra("key_weather_flag_has_widget", false);
        pager = findViewById(R.id.home10_pager_content);
        pageIndicator = findViewById(R.id.home2_location_tabs);
        gpsBar = findViewById(R.id.home2_current_location_layout);
        pagerLayout = findViewById(R.id.list_pager);
        addressBar = findViewById(R.id.home2_get_location_layout);
        bgImage = findViewById(R.id.home10_bg_image);
        toolbarIcon = findViewById(R.id.home3_toolbar_user);
        networkIcon = findViewById(R.id.home2_network_status);
        toolbar = findViewById(R.id.home4_toolbar);
        bgToggle = findViewById(R.id.home_toggle_bg);
        titleView = toolbar.findViewById(R.id.home2_toolbar_location);
    }

    private void releaseInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.release();
            interstitialAd = null;
        }
    }

    /**
     * This PrefHelper check gates banner loading and, in initAds, the whole ad setup. Each ad
     * click handler in this class records its click time with PrefHelper.saveTimeAdsClicked.
     */
    private boolean shouldLoadAds() {
        return PrefHelper.canLoadAdsAfterClick(this);
    }

    /**
     * Runs from onResume when connectivity changed while paused. The order here differs from the
     * receiver: a stored current address rebuilds the pager, else an enabled current location
     * triggers an IP lookup, else the saved list is used.
     */
    private void checkLocationOnResume() {
        boolean isNetwork = false;
        try {
            isNetwork = Utils.isNetworkConnected(this);
        } catch (Exception e) {
        }

        if (isNetwork) {
            if (locationDialog != null && locationDialog.isShowing()) {
                locationDialog.dismiss();
            }

            boolean enableLocation = prefs.getBooleanSPR("key_weather_current_loc", this);
            if (AppModule.getCurrentAddress(getActivityContext()) != null) {
                ArrayList<Address> snap = new ArrayList<>(AppModule.getAddressList(getActivityContext()));
                applyAddressListNew(snap);
            } else {
                if (enableLocation) {
                    requestLocationByIp(true);
                } else {
                    ArrayList<Address> savedAddresses = new ArrayList<>(AppModule.getAddressList(getActivityContext()));
                    applyAddressListNew(savedAddresses);
                }
            }
            // The flag is cleared only on the connected path. When offline it stays set, so the
            // next resume tries again.
            needsLocationRefresh = false;
        } else {
            dismissLoading();
        }
    }

    /**
     * All three checks must pass: the PrefHelper timing check, the session block, and ad consent
     * from ConsentHelper.
     */
    private boolean shouldShowOpa() {
        return PrefHelper.canShowAdsOPA(this) && !SessionHelper.isOpaBlocked(this) && consentHelper.canRequestAds();
    }

    private void requestLocationByIp(boolean showProgress) {
        // Only one IP lookup runs at a time. While offline nothing is requested and no progress
        // dialog is shown. The result arrives through onSuccess or onError with the
        // CURRENT_LOCATION_IP request type.
        if (ipLocator.isRequesting()) {
            return;
        }
        if (Utils.isNetworkConnected(this)) {
            DebugLog.loge("requestLocationIP");
            if (showProgress) {
                showLoading(getString(2131889324));
            }
            ipLocator.detectLocation(getActivityContext());
        }
    }

    private void setupListeners() {

        boolean enableLocation = prefs.getBooleanSPR("key_weather_current_loc", this);
        // Posting with a zero delay defers the address load and pager setup until after onCreate
        // has returned and the current message finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishingOrDestroyed()) {
                    return;
                }

                // The pager must exist before selectAddress runs, because selectAddress returns
                // early when pager is null.
                reloadAddresses();
                setupPager();
                if (hasWidget) {
                    selectAddress(widgetLocation);
                }
            }
        }, 0);

        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        View drawerView = findViewById(R.id.navigation_drawer);
        refreshBackgroundButton();

        /** Toggle background on/off from toolbar */
        bgToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The auto-change-background preference defaults to true when never saved. Each
                // tap flips it and then refreshes the toggle icon and the background.
                boolean currentState = prefs.getBooleanSPR("key_weather_auto_change_bg_flag", HomeActivity.this, true);
                if (currentState) {
                    prefs.saveBooleanSPR("key_weather_auto_change_bg_flag", false, HomeActivity.this);
                } else {
                    prefs.saveBooleanSPR("key_weather_auto_change_bg_flag", true, HomeActivity.this);
                }
                HomeActivity.this.refreshBackgroundButton();
            }
        });

        /** Initialize title */
        titleView.setText(getString(2131889865));
        // Selection is what allows the marquee set later by marqueeRunnable to scroll.
        titleView.setSelected(true);
        networkIcon.setVisibility(View.GONE);

        /** Initialize navigation drawer */
        navigationFrag = (NavigationFrag) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set drawer width to 80%
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // The drawer takes 80 percent of the screen width in pixels; for example, 1080 px wide
        // gives 1080 * 8 / 10 = 864 px.
        drawerView.getLayoutParams().width = screenWidth * 8 / 10;

        setGpsBarVisible(enableLocation);
        navigationFrag.setupDrawer(R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override public void onDrawerOpened(View drawerView) {
                // The pager stops taking clicks while the drawer is open and takes them again once
                // it closes.
                pager.setClickable(false);
            }

            @Override public void onDrawerClosed(View drawerView) {
                pager.setClickable(true);
            }

            @Override public void onDrawerStateChanged(int newState) {
            }
        });

        // Routes through goBackFromFragment, so the menu button pops a fragment when one is
        // stacked and otherwise toggles the drawer.
        findViewById(R.id.home2_menu_button).setOnClickListener(this::onNavClick);

        addressBar.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Taps on the address bar are ignored while the drawer is open. When online they
                // open the location list screen; when offline they show the network prompt.
                if (NavigationFrag.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    return;
                }

                if (Utils.isNetworkConnected(HomeActivity.this)) {
                    openUserLocation();
                } else {
                    showLocationPrompt();
                }
            }
        });

        gpsBar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The chain is: network, then location permission, then GPS on, then start
                // locating. A missing permission is requested, and onRequestPermissionsResult
                // continues. GPS off opens the settings dialog, and being offline shows the
                // network prompt.
                hasWidget = false;
                shouldSwitchPage = true;
                if (Utils.isNetworkConnected(HomeActivity.this)) {
                    if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                        if (isGpsEnabled()) {
                            showLoading(getString(2131889324));
                            startLocating();
                        } else {
                            showLocationSettingsDialog();
                        }
                    } else {
                        RuntimePermissions.requestLocationPermission(getActivityContext());
                    }
                } else {
                    showLocationPrompt();
                }
            }
        });

        networkIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (Utils.isNetworkConnected(getActivityContext())) {
                    noopLocationAction();
                } else {
                    openWifiSettings();
                }
            }
        });
    }

    private void refreshLocationState() {
        addressBar.setEnabled(true);
        setGpsBarVisible(prefs.getBooleanSPR("key_weather_current_loc", this));
    }

    /** Pager pages are offset by one from the address list. */
    private void selectAddress(String formattedAddress) {
        try {
            if (pager == null) {
                return;
            }
            // Matching ignores case and stops at the first hit. For example, with [Hanoi, Paris,
            // placeholder], "paris" matches index 1 and page 2 is shown. A null name throws inside
            // the try and is silently ignored.
            for (int i = 0; i < addresses.size(); i++) {
                // A current place not yet located has no name, so it must not end the search.
                if (formattedAddress.equalsIgnoreCase(addresses.get(i).getFormatted_address())) {
                    pager.setCurrentItem(i + 1);
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called from finishLoading when current location is enabled. With permission and GPS on, it
     * starts locating. Without permission, it requests it. With GPS off, the first-run path asks
     * for the location settings and later runs use an IP lookup.
     */
    private void checkLocationPermission() {
        if (LocationPermissionUtils.hasLocationPermission(getActivityContext())) {
            if (!isGpsEnabled()) {
                // The first-run flag is consumed once, in memory and in preferences, so the
                // location-settings dialog is offered on the first run only.
                if (isFirstTime) {
                    isFirstTime = false;
                    prefs.saveBooleanSPR("key_weather_flag_config_firsttime", false, getActivityContext());
                    showLocationSettingsDialog();
                } else {
                    requestLocationByIp(true);
                }
            } else {
                startLocating();
            }
        } else {
            RuntimePermissions.requestLocationPermission(getActivityContext());
        }
    }

    /**
     * Rebuilds the list from AppModule with the placeholder appended. It asks for an IP lookup
     * only when current location is on, the device was online at onCreate, and the current address
     * is missing or lacks geometry.
     */
    private void reloadAddresses() {
        List<Address> addressList = AppModule.getAddressList(getActivityContext());
        addresses.clear();
        addresses.addAll(addressList);
        ensureAdItem(addresses);
        useCurrentLoc = prefs.getBooleanSPR("key_weather_current_loc", this);

        // When offline at onCreate, the network prompt is shown regardless of the location
        // preference.
        if (wasConnected && useCurrentLoc) {
            Address currentAddress = AppModule.getCurrentAddress(getActivityContext());
            if (currentAddress == null || currentAddress.getGeometry() == null) {
                requestLocationByIp(true);
            }
        } else if (!wasConnected) {
            showLocationPrompt();
        }
    }

    /**
     * Starts the 100 ms polling in finishRunnable, which finishes the activity once SessionHelper
     * reports it is ready.
     */
    private void postFinish() {
        mainHandler.postDelayed(finishRunnable, 100L);
    }

    /**
     * Null entries from the stored list are dropped before the placeholder is added. An IP lookup
     * is requested only when the first entry is the current address and has no geometry yet.
     */
    private void reloadAddressesFromPrefs() {
        List<Address> addressList = AppModule.getAddressList(getActivityContext());
        addresses.clear();

        for (Address address : addressList) {
            if (address != null) {
                addresses.add(address);
            }
        }

        ensureAdItem(addresses);

        if (!addresses.isEmpty()) {
            // Relies on the current address being stored first in AppModule's list; only index 0
            // is checked.
            if (addresses.get(0).isCurrentAddress && addresses.get(0).getGeometry() == null) {
                requestLocationByIp(true);
            }
        }

        setGpsBarVisible(prefs.getBooleanSPR("key_weather_current_loc", getActivityContext()));
    }

    /**
     * Safe to call when nothing is showing. The field is cleared so the next showLoading creates a
     * new dialog.
     */
    private void dismissLoading() {
        try {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Cleared even when the dialog was not showing, so a stale dialog object is never
                // reused.
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setRadarUnavailable(boolean unavailable) {
        radarUnavailable = unavailable;
    }

    /**
     * Clearing old hourly data is posted so it runs after onCreate returns rather than during it.
     */
    private void refreshDataLater() {
        new Handler().postDelayed(() -> clearOldWeather(), 0);
    }

    /**
     * Opens the system location settings with request code 102; onActivityResult then starts
     * locating if GPS is on, or falls back to an IP lookup. The dialog cannot be cancelled, so one
     * of the two buttons decides.
     */
    private void showLocationSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(2131889455);
        builder.setMessage(2131889454);
        builder.setPositiveButton(2131889433, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(settingsIntent, 102);
            }
        });
        builder.setNegativeButton(2131889805, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // After a tap on the current-location bar, declining falls back to an IP lookup.
                // Otherwise LocateService is started anyway.
                if (shouldSwitchPage) {
                    requestLocationByIp(true);
                } else {
                    Intent serviceIntent = new Intent(HomeActivity.this, LocateService.class);
                    LocateService.enqueueLocate(HomeActivity.this, serviceIntent);
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Finishes 150 ms after the exit dialog's confirm button, letting the dialog close first.
     */
    private void delayedFinish() {
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                HomeActivity.this.finish();
            }
        }, 150);
    }

    /**
     * Shown by startLocating when GPS is on but the location mode is not high accuracy. Each
     * cancel is counted through PrefHelper.updateNumCancelHighGPS, and startLocating stops showing
     * it once the count reaches 2.
     */
    private void showConfirmDialog() {
        try {
            Dialog dialog = new AlertDialog.Builder(HomeActivity.this)
                    .setMessage(2131889430)
                    .setCancelable(false)
                    .setNegativeButton(2131889805, this::onLocationCancel)
                    .setPositiveButton(2131889849, this::onLocationSettings)
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Used whenever the auto-change-background preference is off: clears the image and paints a
     * fixed color resource.
     */
    private void resetBackground() {
        bgImage.setImageDrawable(null);
        bgImage.setBackgroundColor(ContextCompat.getColor(this, 2131099687));
    }

    /**
     * The exit ad is placed only when hasExitAd is true, which onAdLoaded sets and a click clears.
     * Otherwise the ad area is hidden.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(2131889443);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(2131558470, null);
        ViewGroup adContainer = layout.findViewById(R.id.info_ad_layout_holder);
        if (hasExitAd) {
            AdUtils.showAdIn(this, adContainer, AdManager.exitAd.getView());
        } else {
            adContainer.setVisibility(View.GONE);
        }
        CheckBox checkBox = layout.findViewById(R.id.info_chkdTut);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box saves key_weather_option_show_exit. onBack finishes immediately
                // when that preference is true, so later exits skip this dialog.
                SharedPreferences.Editor editor = HomeActivity.this.getSharedPreferences("PREF_WEATHER_ROOT", MODE_PRIVATE).edit();
                editor.putBoolean("key_weather_option_show_exit", isChecked);
                editor.apply();
            }
        });
        builder.setView(layout);
        builder.setPositiveButton(2131889441, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delayedFinish();
            }
        });
        builder.setNegativeButton(2131889440, this::onExitCancel);
        // Emptying the container on dismiss detaches the exit ad view, since a View can have only
        // one parent and the next exit dialog attaches it again.
        builder.setOnDismissListener(dialog -> clearGroup(adContainer, dialog));
        exitDialog = builder.create();
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.show();
    }

    /** The running home screen, or null before its onCreate. */
    public static HomeActivity getInstance() {
        return instance;
    }

    private void onBackExtra() {
    }

    /**
     * Any earlier dialog is dismissed first, so dismissLoading only ever needs to track the one
     * dialog in loadingDialog.
     */
    private void showLoading(String message) {
        try {
            dismissLoading();
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(message);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadExitAd() {
        if (AdUtils.shouldShowAds(this)) {
            // hasExitAd stays false until onAdLoaded, so an exit before the ad arrives finishes
            // without the dialog.
            hasExitAd = false;
            AdManager.exitAd = AdLoader.loadBannerAd(this, AdStrings.getAdDisclaimer(this),
                    new BannerCallback() {
                        @Override public void onAdClicked() {
                            // setLoaded(true) serves as the clicked marker: both callbacks test
                            // !isLoaded, so after one click the ad stays hidden and is not offered
                            // in the exit dialog again.
                            if (AdManager.exitAd != null && !AdManager.exitAd.isLoaded()) {
                                AdManager.exitAd.setVisibility(View.GONE);
                                AdManager.exitAd.setLoaded(true);
                                hasExitAd = false;
                                PrefHelper.saveTimeAdsClicked(HomeActivity.this);
                            }
                        }

                        @Override public void onAdLoaded() {
                            if (AdManager.exitAd != null && !AdManager.exitAd.isLoaded()) {
                                AdManager.exitAd.setVisibility(View.VISIBLE);
                                hasExitAd = true;
                            }
                        }
                    });

            if (AdManager.exitAd != null) {
                AdManager.exitAd.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }
    }

    private void onRemoveAdsDone() {
    }

    /**
     * The ad path runs only when ads are allowed and either the banner gate or the full-screen
     * gate passes. AdLoader.initializeAds then calls loadAdsSafe, or onAdTimeout if setup times
     * out. Otherwise loading ends at once.
     */
    private void initAds() {
        if (isFinishingOrDestroyed()) {
            return;
        }

        if (AdUtils.shouldShowAds(this) && (shouldLoadAds() || shouldShowOpa())) {
            AdLoader.initializeAds(this, () -> loadAdsSafe(), () -> onAdTimeout());
        } else {
            if (!adFinished) {
                finishLoading();
            }
        }
    }

    /**
     * The dialog is kept in locationDialog so the connectivity receiver, checkLocationOnResume and
     * onActivityResult can dismiss it once the network returns.
     */
    private void showLocationPrompt() {
        if (isFinishingOrDestroyed()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(2131889860);
        builder.setMessage(2131889449);
        builder.setPositiveButton(2131889433, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                openWifiSettings();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(2131889805, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        // Each call builds a new dialog and overwrites the field, so only the latest one can be
        // dismissed through locationDialog.
        locationDialog = builder.create();
        locationDialog.show();
    }

    private void loadBannerAds() {
        if (AdUtils.shouldShowAds(this) && shouldLoadAds()) {
            loadBannerAd();
            // The exit and side ads load only when getMinutesSinceFirstOpen returns at least 360.
            // The banner does not depend on it.
            if (StatusBarUtils.getMinutesSinceFirstOpen(this) >= 360) {
                loadExitAd();
                loadSideAd();
            }
        }
    }

    private void loadAddressFromPrefs() {
        try {
            dismissLoading();
            ArrayList<Address> savedAddresses = Preference.getAddressList(this);
            if (savedAddresses != null) {
                addresses.clear();
                addresses.addAll(savedAddresses);
            }
            ensureAdItem(addresses);
            setupPager();
        } catch (Exception e) {

        }
    }

    /**
     * The banner is attached to dialogAdContainer right after loading starts. Its visibility is
     * then driven by the load and click callbacks.
     */
    private void loadBannerAd() {
        if (AdUtils.shouldShowAds(this)) {
            bannerAd = AdLoader.loadBanner(this, AdStrings.getAdMessage(this),
                    new BannerCallback() {
                        private void reload() {
                            if (isFinishingOrDestroyed()) {
                                return;
                            }

                            if (bannerAd != null && bannerAd.getVisibility() == View.INVISIBLE) {
                                bannerAd.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override public void onAdClicked() {
                            if (bannerAd != null && !bannerAd.isLoaded()) {
                                bannerAd.setVisibility(View.GONE);
                                bannerAd.setLoaded(true);
                                PrefHelper.saveTimeAdsClicked(HomeActivity.this);
                            }
                        }

                        @Override public void onAdLoaded() {
                            if (isFinishingOrDestroyed()) {
                                return;
                            }

                            bannerState = 0;
                            // A banner still GONE is first made INVISIBLE and shown 1 s later by
                            // reload. One already INVISIBLE becomes VISIBLE at once. A clicked
                            // banner (isLoaded true) is left hidden.
                            if (bannerAd != null && !bannerAd.isLoaded() && bannerAd.getVisibility() != View.VISIBLE) {
                                if (bannerAd.getVisibility() == View.GONE) {
                                    bannerAd.setVisibility(View.INVISIBLE);
                                    new Handler().postDelayed(() -> reload(), 1000);
                                } else {
                                    bannerAd.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });

            AdUtils.showAdIn(this, dialogAdContainer, bannerAd.getView());
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the layout, so the toolbar does not
     * shift when it is hidden.
     */
    private void setGpsBarVisible(boolean visible) {
        if (visible) {
            gpsBar.setVisibility(View.VISIBLE);
        } else {
            gpsBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The side ad view is stored in AdManager.sideAd for other screens to place. A click removes
     * it from its container and hides the enclosing FrameLayout two levels up.
     */
    private void loadSideAd() {
        if (AdUtils.shouldShowAds(this)) {
            AdManager.sideAd = AdLoader.loadBannerAd(this, AdStrings.getAdButtonText(this),
                    new BannerCallback() {
                        @Override public void onAdClicked() {
                            if (AdManager.sideAd != null && !AdManager.sideAd.isLoaded()) {
                                // The container holding the ad, its parent, and that parent's
                                // FrameLayout parent are walked in turn; any null along the way
                                // stops the walk.
                                ViewGroup adContainer = (ViewGroup) AdManager.sideAd.getParentView();
                                if (adContainer != null) {
                                    adContainer.removeAllViews();
                                    ViewParent parent = adContainer.getParent();
                                    if (parent != null) {
                                        View outerParent = (ViewGroup) parent.getParent();
                                        if (outerParent != null && outerParent instanceof FrameLayout) {
                                            outerParent.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                AdManager.sideAd.setVisibility(View.GONE);
                                AdManager.sideAd.setLoaded(true);
                                PrefHelper.saveTimeAdsClicked(HomeActivity.this);
                            }
                        }

                        @Override public void onAdLoaded() {
                            if (AdManager.sideAd != null && !AdManager.sideAd.isLoaded()) {
                                AdManager.sideAd.setVisibility(View.VISIBLE);
                                refreshCurrentPage();
                            }
                        }
                    });

            if (AdManager.sideAd != null) {
                AdManager.sideAd.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }
    }

    /**
     * A timeout of AdLoader.getSplashDelayMillis(this) ms is started. Whichever comes first, the timeout,
     * an ad failure or an ad close, calls finishLoading, and adFinished stops the others from
     * repeating it.
     */
    private void startAdTimer() {
        // The loading view covers the screen until finishLoading hides it.
        loadingView.setVisibility(View.VISIBLE);
        adFinished = false;
        new Handler().postDelayed(this::onTimeoutCheck, AdLoader.getSplashDelayMillis(this));
    }

    private void loadOpaAd() {
        if (isFinishingOrDestroyed()) {
            return;
        }

        if (!AdUtils.shouldShowAds(this)) {
            if (!adFinished) finishLoading();
            return;
        }

        if (!shouldShowOpa()) {
            DebugLog.logd("RETURN when previous show OPA less than 10 minutes");
            if (!adFinished) {
                finishLoading();
            }
            return;
        }

        // Reset before each load, so a ready ad that is not shown at startup stays available for
        // showFragment and openRadar, which require adStep 0.
        adStep = 0;

        AdLoader.loadInterstitial(this, AdStrings.getAdTitle(this), new InterstitialCallback() {
            @Override
            public void onAdFailed() {
                if (isFinishingOrDestroyed()) {
                    return;
                }

                releaseInterstitial();
                fullAdCount = 0;
                if (!adFinished) {
                    finishLoading();
                }
            }

            @Override
            public void onAdReady(InterstitialAdHolder ad) {
                if (isFinishingOrDestroyed()) {
                    return;
                }

                interstitialAd = ad;
                // The ad is shown only if the startup phase has not ended and the inherited
                // resumed flag is set. If it arrives later, it is kept in interstitialAd for the
                // next fragment or radar request.
                if (!adFinished && resumed) {
                    adFinished = true;
                    adStep = 1;
                    // When show returns false, loading ends right away, because no onAdClosed will
                    // follow to call finishLoading.
                    boolean shown = interstitialAd.show(HomeActivity.this);
                    if (!shown) {
                        finishLoading();
                    }
                    adLoading = true;
                }
            }

            @Override
            public void onAdShown() {
                PrefHelper.saveTimeShowAdsOPA(getActivityContext(), System.currentTimeMillis());
            }

            @Override
            public void onAdClosed() {
                // The holder is released before the lifecycle check, so it is freed even while the
                // activity is finishing.
                releaseInterstitial();
                if (isFinishingOrDestroyed()) {
                    return;
                }

                // Resumes the action the ad interrupted. Step 1 ends startup; steps 3 to 5 show
                // the deferred fragment now, or on the next onResume if paused; step 6 calls
                // openRadar again, which now proceeds because interstitialAd was released.
                switch (adStep) {
                    case 1:
                        finishLoading();
                        break;
                    case 3:
                    case 4:
                    case 5:
                        if (resumed) {
                            showFragment(pendingFragment, pendingAddToBack);
                        } else {
                            // A fragment transaction after the activity stops can fail, so the
                            // display waits for onResume.
                            pendingShow = true;
                        }
                        break;
                    case 6:
                        openRadar();
                        break;
                }
            }
        });
    }

    private void setupPager() {
        try {
            // A new adapter is built on every call around the shared addresses list. Incremental
            // updates elsewhere change that list in place and call notifyDataSetChanged.
            pagerAdapter = new WeatherPagerAdapter(getSupportFragmentManager(), addresses);
            pager.setAdapter(pagerAdapter);
            // Keeps up to four pages on each side of the visible one alive, so swiping between
            // nearby addresses does not recreate their fragments.
            pager.setOffscreenPageLimit(4);
            pageIndicator.setViewPager(pager);
            pageChangeListener = new PageLoopListener(pager, pagerAdapter, addresses);
            pageIndicator.setOnPageChangeListener(pageChangeListener);

            // Pages are offset by one from the list, so page 1 is addresses index 0. For example,
            // [Hanoi, placeholder] has size 2 and opens on Hanoi.
            if (addresses.size() >= 2) {
                pager.setCurrentItem(1);
            }
        } catch (Exception e) {

        }

    }

    public static boolean isRadarUnavailable() {
        return radarUnavailable;
    }

    /**
     * Runs 5 s after startNotification and checks the preference again, so turning notifications
     * off during the delay stops the update service from starting.
     */
    private void notifyIfEnabled() {
        if (prefs.getBooleanSPR("key_weather_notification_onoff", this)) {
            NotifyService.startUpdateService(this, true);
        }
    }

    private void clearOldWeather() {
        AppModule.getInstants().clearOldDataOfHourlyWeather(getActivityContext());
    }

    private void onNavClick(View view) {
        goBackFromFragment();
    }

    /**
     * The full-screen ad and the banners load in separate try blocks, so an exception in one does
     * not skip the other. Only a full-screen failure ends the loading phase.
     */
    private void loadAdsSafe() {
        if (isFinishingOrDestroyed()) {
            return;
        }

        try {
            loadOpaAd();
        } catch (Exception e) {
            Log.d("[wtapp]", "load full ads fail: " + e.getMessage(), e);
            ErrorReporter.recordCrash(e);
            if (!adFinished) {
                finishLoading();
            }
        }
        // A banner failure is logged and reported, but does not end loading; the timeout or the
        // full-screen path still does.
        try {
            loadBannerAds();
        } catch (Exception e) {
            Log.d("[wtapp]", "load banner ads fail: " + e.getMessage(), e);
            ErrorReporter.recordCrash(e);
        }
    }

    /**
     * Called by AdLoader.initializeAds when setup times out. It does nothing if loading already
     * ended or the activity is going away.
     */
    private void onAdTimeout() {
        if (adFinished) {
            return;
        }

        if (isFinishingOrDestroyed()) {
            return;
        }

        finishLoading();
    }

    private void startAlarm() {
        AlarmService.setupAlarm(this);
        startNotification();
    }

    /**
     * Used on API 35 and above. The bottom container takes the bottom inset, while the top bar and
     * fragment container take the top and side insets. For example, insets (0, 63, 0, 48) give the
     * top bar 63 px of top padding and the bottom bar 48 px of bottom padding.
     */
    private void adjustInsets(ViewGroup bottomContainer, ViewGroup topContainer, Insets insets) {
        bottomContainer.setPadding(0, 0, 0, insets.bottom);
        topContainer.setPadding(insets.left, insets.top, insets.right, 0);
        fragmentContainer.setPadding(insets.left, insets.top, insets.right, 0);
    }

    /**
     * Any exception during setup ends the loading phase, so the loading view does not stay on
     * screen.
     */
    private void initAdmobSdk() {
        try {
            initAds();
        } catch (Exception e) {
            Log.d("[wtapp]", "init admob sdk fail: " + e.getMessage(), e);
            ErrorReporter.recordCrash(e);
            finishLoading();
        }
    }

    /**
     * Declining high accuracy clears the page-switch request, drops the progress dialog and adds
     * one to the cancel count that limits showConfirmDialog.
     */
    private void onLocationCancel(DialogInterface dialog, int which) {
        shouldSwitchPage = false;
        dismissLoading();
        PrefHelper.updateNumCancelHighGPS(this);
    }

    private void onLocationSettings(DialogInterface dialog, int which) {
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(settingsIntent, 102);
    }

    private void onExitCancel(DialogInterface dialog, int which) {
        if (dialogAdContainer != null) {
            dialogAdContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog argument is unused; the signature only has to match the dismiss listener.
     */
    private static void clearGroup(ViewGroup viewGroup, DialogInterface dialog) {
        viewGroup.removeAllViews();
    }

    private void onTimeoutCheck() {
        if (adFinished) {
            return;
        }

        if (isFinishingOrDestroyed()) {
            return;
        }

        finishLoading();
    }

    private void removeAdsExtra() {
    }

    private void finishLoading() {
        // The flag is set first so that late ad callbacks and timers see the phase as finished.
        adFinished = true;
        loadingView.setVisibility(View.GONE);
        // Location permission and GPS checks begin only after the loading view is hidden.
        if (prefs.getBooleanSPR("key_weather_current_loc", this)) {
            checkLocationPermission();
        }
        SessionHelper.onLoaded(this);
    }

    public void goBackFromFragment() {
        try {
            // FragmentManager.popBackStack is asynchronous, so the count read after it still
            // includes the entry being popped.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                pager.setVisibility(View.VISIBLE);
                pagerLayout.setVisibility(View.VISIBLE);
                Utils.loadImage(this, bgResId, bgImage);
                Utils.toggleKeyboard(this, false);

                // Example: a count of 2 leaves one fragment after the pop, so the back icon stays.
                // A count of 1 empties the stack, so the drawer lock, background, title, location
                // bar and address clicks are restored.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavIcon(getResources().getDrawable(2131230958));
                } else {
                    NavigationFrag.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setBackgroundForState(false);
                    setNavIcon(getResources().getDrawable(2131231011));
                    refreshLocationState();
                    setTitleText(currentTitle);
                    setAddressClickBlocked(false);
                    pagerLayout.setVisibility(View.VISIBLE);
                }
                return;
            }

            // With no fragments stacked, this toggles the drawer. Closing returns early, so the
            // radar row and background toggle are refreshed only when the drawer is opened.
            if (NavigationFrag.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                NavigationFrag.drawerLayout.closeDrawer(NavigationFrag.drawerView);
                return;
            } else {
                NavigationFrag.drawerLayout.openDrawer(NavigationFrag.drawerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Refreshing the drawer's rows is optional; any failure is ignored.
        try {
            navigationFrag.setRadarRowHidden(radarUnavailable);
            navigationFrag.refreshAutoChangeBg();
        } catch (Exception e) {
        }
    }

    /**
     * billingHelper is null when ads were off at onCreate, and then nothing happens. An alert
     * appears only when the purchase flow fails to start.
     */
    public void showRemoveAdsDialog() {
        if (billingHelper != null && !billingHelper.launchPurchaseFlow("item_remove_ads")) {
            BillingManager.showAlertResource(this, 2131889919, 2131889916, 2131889486);
        }
    }

    public void showFragment(Fragment fragment, boolean addToBack) {
        // When a ready interstitial is waiting and no ad action is pending, the ad is shown first
        // and the fragment is stored for onAdClosed (step 3). If the ad cannot be shown, it is
        // released and the fragment opens now.
        if (interstitialAd != null && adStep == 0) {
            pendingFragment = fragment;
            pendingAddToBack = addToBack;
            adStep = 3;
            if (interstitialAd.show(this)) {
                return;
            }
            releaseInterstitial();
        }
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Replacing rather than adding leaves one fragment in R.id.container. With addToBack,
            // back presses step through earlier ones.
            transaction.replace(R.id.container, fragment);
            if (addToBack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
            fragmentContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void setCallback(OnNavigationListener listener) {
        callback = listener;
    }

    /**
     * Called after a remove-ads purchase. It hides and releases the banner, exit, native, side and
     * bottom ads, including the static views held in AdManager that other screens may show.
     */
    public void releaseSideAdAll() {
        releaseBannerAd();
        if (dialogAdContainer != null) {
            dialogAdContainer.setVisibility(View.GONE);
            dialogAdContainer.removeAllViews();
        }

        if (AdManager.exitAd != null) {
            AdManager.exitAd.setVisibility(View.GONE);
            releaseExitAd();
            hasExitAd = false;
        }
        // Only the native ad's parent is hidden and the static reference dropped; the view is not
        // destroyed here.
        if (AdManager.nativeAdView != null) {
            ViewGroup parent = (ViewGroup) AdManager.nativeAdView.getParent();
            if (parent != null) {
                parent.setVisibility(View.GONE);
            }
            AdManager.nativeAdView = null;
        }
        BannerAdHolder sideAd = AdManager.sideAd;
        if (sideAd != null) {
            View adView = (ViewGroup) sideAd.getParentView();
            if (adView != null) {
                View parentView = (ViewGroup) adView.getParent();
                if (parentView != null && parentView instanceof FrameLayout) {
                    parentView.setVisibility(View.GONE);
                }
            }
            releaseSideAd();
        }
        if (AdManager.bottomAdView != null) {
            AdManager.bottomAdView.setVisibility(View.GONE);
            AdManager.bottomAdView = null;
        }
        if (networkIcon != null) {
            networkIcon.setVisibility(View.GONE);
        }
        releaseInterstitial();
    }

    /**
     * Three cases: auto background off paints the flat color, isDark loads a fixed dark drawable,
     * otherwise the last stored resource loads, or a fixed default when bgResId is still 0.
     */
    public void setBackgroundForState(boolean isDark) {
        boolean bgEnabled = prefs.getBooleanSPR("key_weather_auto_change_bg_flag", this, true);
        if (!bgEnabled) {
            resetBackground();
        } else if (!isDark) {
            if (bgResId != 0) {
                Utils.loadImage(this, bgResId, bgImage);
            } else {
                Utils.loadImage(this, 2131230857, bgImage);
            }
        } else {
            Utils.loadImage(this, 2131230858, bgImage);
        }
    }

    public void setNavIcon(Drawable drawable) {
    }

    /**
     * Unlike setBgAndHidePager, bgResId is stored only while the auto background is on, so with it
     * off the previous resource is kept for later.
     */
    public void setBackgroundRes(int bgRes) {
        boolean bgEnabled = prefs.getBooleanSPR("key_weather_auto_change_bg_flag", this, true);
        if (!bgEnabled) {
            resetBackground();
        } else {
            bgResId = bgRes;
            Utils.loadImage(this, bgRes, bgImage);
        }
        // The visible page is asked to redraw its card background only when it is a
        // CurrentWeatherFragment; failures are ignored.
        if (pagerAdapter != null && pagerAdapter.getFragment(pager.getCurrentItem()) instanceof CurrentWeatherFragment) {
            try {
                ((CurrentWeatherFragment) pagerAdapter.getFragment(pager.getCurrentItem())).updateCardBackground();
            } catch (Exception e) {

            }
        }
    }

    public void startNotification() {
        boolean notificationEnabled = prefs.getBooleanSPR("key_weather_notification_onoff", this);
        if (notificationEnabled) {
            NotifyService.cancelAlarm(this);
            NotifyService.scheduleAlarm(this, true);
            new Handler().postDelayed(this::notifyIfEnabled, 5000);
        }
    }

    /**
     * The pager and location bar are hidden only while the auto background is on. With it off,
     * only the flat background is applied and the pager stays visible.
     */
    public void setBgAndHidePager(int bgRes) {
        bgResId = bgRes;
        boolean bgEnabled = prefs.getBooleanSPR("key_weather_auto_change_bg_flag", this, true);
        if (!bgEnabled) {
            resetBackground();
        } else {
            Utils.loadImage(this, bgRes, bgImage);
            setGpsBarVisible(false);
            pager.setVisibility(View.GONE);
            pagerLayout.setVisibility(View.GONE);
        }
    }

    public void setLocationClickable(boolean clickable) {
        addressBar.setClickable(clickable);
    }

    public void setTitleText(String title) {
        // The stored name goes through LocalAddrNameMgr before display, then scrollTitle restarts
        // the 3 s ellipsize-then-marquee sequence.
        String translatedTitle = LocalAddrNameMgr.translateAddress(this, title);
        titleView.setText(translatedTitle);
        scrollTitle();
        // The untranslated text is kept as currentTitle. Returning from fragments and
        // addrNameReceiver translate it again.
        currentTitle = title;
    }

    public void noopLocationAction() {
    }

    public void setAddressClickBlocked(boolean blocked) {
        if (blocked) {
            addressBar.setClickable(false);
        } else {
            addressBar.setClickable(true);
        }
    }

    public ViewPager getViewPager() {
        return pager;
    }

    /**
     * Opens Wi-Fi settings only when no network is connected, using request code 100, and returns
     * whether it did. onActivityResult re-checks location for that code whatever the result code.
     */
    public boolean openWifiSettings() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(wifiIntent, 100);
            return true;
        }
        return false;
    }

    public void openRadar() {
        if (pagerAdapter == null) {
            return;
        }
        // Like showFragment, a waiting interstitial is shown first with step 6. onAdClosed calls
        // openRadar again once the ad is released.
        if (interstitialAd != null && adStep == 0) {
            adStep = 6;
            if (interstitialAd.show(HomeActivity.this)) {
                return;
            }
            releaseInterstitial();
        }

        try {
            // The adapter converts the pager position into an index into addresses, taking account
            // of the one-page offset.
            int addressPosition = pagerAdapter.getAddressIndex(pager.getCurrentItem());
            // An empty list, possible before the first load, is refilled from AppModule first, so
            // the index has something to point at.
            if (addresses != null && addresses.size() == 0) {
                List<Address> freshList = AppModule.getAddressList(getActivityContext());
                addresses.clear();
                addresses.addAll(freshList);
                ensureAdItem(addresses);
            }
            Address selectedAddress = addresses.get(addressPosition);
            // An address without coordinates is given a (0.0, 0.0) position, so the radar extras
            // can always be read.
            if (selectedAddress == null || selectedAddress.getGeometry() == null || selectedAddress.getGeometry().getLocation() == null) {
                if (selectedAddress == null) {
                    selectedAddress = new Address();
                }
                Position position = new Position(0.0, 0.0);
                Geometry geometry = new Geometry(position);
                selectedAddress.setGeometry(geometry);
            }

            String addressName = "";
            try {
                addressName = addresses.get(addressPosition).getFormatted_address();
                // The last entry is the placeholder after ensureAdItem, so the radar falls back to
                // the first address. For example, with [Hanoi, Paris, placeholder], index 2 opens
                // Hanoi.
                if (addressPosition == addresses.size() - 1 || (selectedAddress.isAdView() && addresses.size() >= 2)) {
                    selectedAddress = addresses.get(0);
                    addressName = addresses.get(0).getFormatted_address();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Intent radarIntent = new Intent(getActivityContext(), RadarActivity.class);
            radarIntent.putExtra("ADDRESS_NAME", addressName);
            radarIntent.putExtra("ADDRESS_LAT", selectedAddress.getGeometry().getLocation().getLat());
            radarIntent.putExtra("ADDRESS_LNG", selectedAddress.getGeometry().getLocation().getLng());
            radarIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(radarIntent, 888);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Positions 0 and 1 open the location list and jump to the first address page. 100 opens the
     * remove-ads screen with the formatted price, and 101 starts the purchase directly. Other
     * positions do nothing.
     */
    @Override public void onNavigationDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                if (Utils.isNetworkConnected(this)) {
                    openUserLocation();
                } else {
                    showLocationPrompt();
                }
                break;
            case 1:
                pager.setCurrentItem(1);
                break;
            case 100:
                removeAdsExtra();
                Intent intent = new Intent(this, RemoveAdsActivity.class);
                if (billingHelper != null) {
                    intent.putExtra("INTENT_PARAM_PRICE", billingHelper.getFormattedPrice("item_remove_ads"));
                }
                // The result arrives as request code 123, where REMOVE_ADS_METHOD 1 starts the
                // purchase flow.
                startActivityForResult(intent, 123);
                break;
            case 101:
                showRemoveAdsDialog();
                break;
        }
    }

    @Override
    public void onError(RequestType requestType, int statusCode, String errorMessage) {
        super.onError(requestType, statusCode, errorMessage);
        // Only a failed IP-location request is handled here, and only while the activity is alive.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && isAlive) {
            dismissLoading();
            Address address = (Address) PrefHelper.getObjectSPR("key_weather_address_object", new TypeToken<Address>() {
            }.getType(), getActivityContext());
            // The saved list is loaded only when no stored current address with coordinates
            // exists; an existing one keeps the current pages.
            if (address == null || address.getGeometry() == null) {
                loadAddressFromPrefs();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The value of getSupportFragmentManager().getBackStackEntryCount() is read before onBackPressed(), and that earlier value decides
        // whether the container is hidden.
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        onBackPressed();
        if (backStackCount <= 1) {
            fragmentContainer.setVisibility(View.GONE);
        }
        return super.onSupportNavigateUp();
    }

    public boolean startLocating() {
        // The high-accuracy prompt is advisory: locating starts whether or not it is shown, and
        // the method returns true in every case.
        if (PrefHelper.getNumCancelHighGPS(this) < 2 && !isLocationModeHighAccuracy()
                && isGpsEnabled()) {
            showConfirmDialog();
        }
        Intent serviceIntent = new Intent(this, LocateService.class);
        LocateService.enqueueLocate(this, serviceIntent);
        return true;
    }

    public void openUserLocation() {
        startActivityForResult(new Intent(this, UserLocActivity.class), 101);
        NavigationFrag.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public boolean isLocationModeHighAccuracy() {
        try {
            // Reads the system LOCATION_MODE setting; a missing setting counts as not high
            // accuracy.
            return Settings.Secure.getInt(getActivityContext().getContentResolver(),
                    Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void refreshBackgroundButton() {
        if (bgToggle != null) {
            // The default is true, matching the other readers of this preference. Switching it off
            // also clears the background at once, and the visible page and the drawer are told to
            // refresh.
            boolean bgOn = prefs.getBooleanSPR("key_weather_auto_change_bg_flag", this, true);
            if (bgOn) {
                bgToggle.setImageResource(2131230957);
            } else {
                bgToggle.setImageResource(2131230956);
                resetBackground();
            }
            if (pagerAdapter != null && pagerAdapter.getFragment(pager.getCurrentItem()) instanceof CurrentWeatherFragment) {
                try {
                    ((CurrentWeatherFragment) pagerAdapter.getFragment(pager.getCurrentItem())).updateHomeIcon();
                } catch (Exception e) {

                }
            }
        }
        if (navigationFrag != null) {
            navigationFrag.refreshAutoChangeBg();
        }
    }

    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        DebugLog.logd("Location enable:  " + enabled);
        return enabled;
    }

    /**
     * A null list passes through ensureAdItem unchanged and is then ignored. Otherwise the pager
     * is rebuilt, not just notified, before any widget selection.
     */
    public void applyAddressListNew(ArrayList<Address> addressList) {
        ensureAdItem(addressList);
        if (addressList != null) {
            addresses.clear();
            addresses.addAll(addressList);
            setupPager();
            if (hasWidget) {
                selectAddress(widgetLocation);
            }
        }
    }

    @Override
    public void onPurchasesLoaded(List<Purchase> purchases) {
        // Any purchase that contains item_remove_ads sets the remove-ads flag. This path only ever
        // sets it to true.
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getProducts().contains("item_remove_ads")) {
                    PrefHelper.setRemoveAds(this, true);
                }
            }
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String tag) {
        super.onSuccess(requestType, response, tag);
        try {
            // A response is treated as a location only when it contains "country_code"; other
            // bodies are ignored.
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && isAlive && response.contains("country_code")) {
                setGpsBarVisible(true);
                LocationCode locationCode = parseLocationCode(response);
                Address currentAddress = AppModule.getCurrentAddress(getActivityContext());
                if (currentAddress == null) {
                    currentAddress = new Address();
                }
                currentAddress.isCurrentAddress = true;
                currentAddress.setUpdateTime(System.currentTimeMillis());

                try {
                    // The name is built as city + "," + country, for example "Hanoi,Vietnam". If
                    // parsing returned null, this line throws and the catch keeps the existing
                    // name or sets a default string before saving.
                    String formattedAddress = locationCode.getCity() + "," + locationCode.getCountry();
                    currentAddress.setFormatted_address(formattedAddress);

                    Position position = new Position(locationCode.getLatitude(), locationCode.getLongitude());
                    Geometry geometry = new Geometry(position);
                    currentAddress.setGeometry(geometry);
                    PrefHelper.saveObjectSPR(currentAddress, "key_weather_address_object", getActivityContext());
                } catch (Exception e) {
                    // On a failure, only an empty or missing name is replaced, so a previously
                    // resolved name survives a bad response.
                    if (currentAddress.getFormatted_address() == null || currentAddress.getFormatted_address().isEmpty()) {
                        currentAddress.setFormatted_address(getString(2131889840));
                    }
                    PrefHelper.saveObjectSPR(currentAddress, "key_weather_address_object", getActivityContext());
                }
                PrefHelper.saveKeyWeatherDataCurAllChange(getActivityContext(), AppModule.IS_NEED_UPDATE_CURRENT);
                List<Address> updatedAddressList = AppModule.getAddressList(getActivityContext());
                int oldSize = addresses.size();
                addresses.clear();
                addresses.addAll(updatedAddressList);
                ensureAdItem(addresses);
                dismissLoading();
                if (pagerAdapter == null) {
                    setupPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }

                // Same page-switch rule as addressReceiver: a tap on the current-location bar, or
                // going from [placeholder] to one real address, moves the pager to page 1.
                if (pager != null && ((addresses.size() >= 2 && shouldSwitchPage) || (oldSize == 1 && addresses.size() == 2))) {
                    pager.setCurrentItem(1);
                }
                shouldSwitchPage = false;
                if (pager.getCurrentItem() == 1) {
                    pagerAdapter.refreshPage(1);
                }
                if (hasWidget) {
                    selectAddress(widgetLocation);
                }
                // The country from the lookup is passed on to add default local cities; this runs
                // last, after the list and pager are updated.
                PlaceUtils.addDefaultLocalCities(this, locationCode.getCountry());
            }
        } catch (Exception e) {
        }
    }

    @Override public synchronized void safeFinish() {
        // Synchronized so that concurrent callers run the back handling one at a time.
        onBack();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean enableLocation = prefs.getBooleanSPR("key_weather_current_loc", this);
        // Request 100 returns from Wi-Fi settings and is handled whatever the result code, because
        // the settings screen does not report success.
        if (requestCode == 100) {
            Address currentAddress = AppModule.getCurrentAddress(this);
            if (Utils.isNetworkConnected(this)) {
                if (locationDialog != null && locationDialog.isShowing()) {
                    locationDialog.dismiss();
                }

                // On the first run, with permission and current location enabled but GPS off, the
                // location-settings dialog is offered after Wi-Fi is restored.
                if (LocationPermissionUtils.hasLocationPermission(getActivityContext()) &&
                        enableLocation && !isGpsEnabled() && isFirstTime) {
                    showLocationSettingsDialog();
                }

                // A located current address, or current location turned off, only refreshes the
                // visible page. Otherwise it locates by GPS when possible, else by IP.
                if ((currentAddress != null && currentAddress.getGeometry() != null) || !enableLocation) {
                    if (pagerAdapter != null) {
                        pagerAdapter.refreshPage(pager.getCurrentItem());
                    }
                } else if (Utils.isGpsEnabled(getActivityContext())
                        && LocationPermissionUtils.hasLocationPermission(getActivityContext())) {
                    startLocating();
                } else {
                    requestLocationByIp(true);
                }
            } else {
                showLocationPrompt();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            if (data.hasExtra("key_weather_flag_address_list_changed")) {
                reloadAddressesFromPrefs();
                // The indicator is hidden while the pager is rebuilt and then shown again, so it
                // is re-bound to the new adapter.
                if (pageIndicator != null) pageIndicator.setVisibility(View.GONE);
                setupPager();
                if (pageIndicator != null) pageIndicator.setVisibility(View.VISIBLE);
                // When only the placeholder remains, the title is reset to the default string used
                // before any address was loaded.
                if (addresses.size() == 1 && addresses.get(0).isAdView()) {
                    setTitleText(getString(2131889865));
                }
                Utils.updateWidgetsOnMain(this);
            }
            if (data.hasExtra("key_weather_formatted_address")) {
                selectAddress(data.getStringExtra("key_weather_formatted_address"));
            }
        } else if (requestCode == 102) {
            if (isGpsEnabled()) {
                showLoading(getString(2131889324));
                startLocating();
            } else {
                requestLocationByIp(true);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 888) {
            if (data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME")) {
                if (data.hasExtra("key_weather_flag_address_list_changed")) {
                    reloadAddressesFromPrefs();
                    if (pageIndicator != null) pageIndicator.setVisibility(View.GONE);
                    setupPager();
                    if (pageIndicator != null) pageIndicator.setVisibility(View.VISIBLE);
                    Utils.updateWidgetsOnMain(this);
                }
                selectAddress(data.getExtras().getString("ADDRESS_NAME"));
            }
        } else if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int adsResult = data.getIntExtra("REMOVE_ADS_METHOD", 0);
                if (adsResult == 1) {
                    showRemoveAdsDialog();
                } else if (adsResult == 2) {
                    onRemoveAdsDone();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back is handled in this order: the fragment stack by getSupportFragmentManager().getBackStackEntryCount(), then an open drawer, then a
     * visible fragment container, then exit.
     */
    public void onBack() {
        try {
            // Same asynchronous-pop rule as goBackFromFragment: the count read after popBackStack
            // still includes the popped entry.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                pager.setVisibility(View.VISIBLE);
                pagerLayout.setVisibility(View.VISIBLE);
                onBackExtra();
                Utils.toggleKeyboard(this, false);

                // Here a count of 1 or less restores the home state and also hides the fragment
                // container.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    fragmentContainer.setVisibility(View.GONE);
                    NavigationFrag.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setBackgroundForState(false);
                    setTitleText(currentTitle);
                    setNavIcon(getResources().getDrawable(2131231011));
                    refreshLocationState();
                    pagerLayout.setVisibility(View.VISIBLE);
                    setAddressClickBlocked(false);
                }
            } else if (NavigationFrag.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                NavigationFrag.drawerLayout.closeDrawer(NavigationFrag.drawerView);
            } else if (fragmentContainer.getVisibility() == View.VISIBLE) {
                fragmentContainer.setVisibility(View.GONE);
            } else if (!SessionHelper.isExitBlocked(this)) {
                boolean shouldShowExit = getSharedPreferences("PREF_WEATHER_ROOT", MODE_PRIVATE)
                        .getBoolean("key_weather_option_show_exit", false);
                // Finishes directly if the user opted out of the exit dialog, no exit ad loaded,
                // the ad was released, or ads are off. Otherwise the dialog is shown and the
                // overlay ad container is hidden until it is cancelled.
                if (shouldShowExit || !hasExitAd || AdManager.exitAd == null ||
                        !AdUtils.shouldShowAds(this)) {
                    finish();
                } else {
                    showExitDialog();
                    if (dialogAdContainer != null) {
                        dialogAdContainer.setVisibility(View.GONE);
                    }
                }
            } else {
                postFinish();
            }
        } catch (Exception e) {
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state keeps the FragmentManager from restoring earlier
        // fragments, so the screen always starts from a fresh layout.
        super.onCreate(null);

        DebugLog.DEBUG = false;
        RemoteConfig.initRemoteConfig(this);
        PrefHelper.getAndSetTimeOpenAppFirst(this);

        radarUnavailable = false;
        // Set before setContentView, which creates the drawer fragment that reads it.
        instance = HomeActivity.this;
        // SessionHelper is told about a fresh start only, not a recreation.
        if (savedInstanceState == null) {
            SessionHelper.onCreated(this);
        }
        setContentView(2131558430);

        consentHelper = new ConsentHelper(HomeActivity.this);
        consentHelper.requestConsent(null);

        if (AdUtils.shouldShowAds(this)) {
            billingHelper = new BillingManager(this, this);
        }

        AdManager.tracker.register(this);

        Handler startHandler = new Handler();
        startHandler.post(() -> startAlarm());
        // The lock-screen option is reset to false on every creation of this screen.
        prefs.saveBooleanSPR("key_weather_lock_screen_option",
                false, getActivityContext());
        loadingView = findViewById(R.id.loading_screen);
        loadingView.setVisibility(View.VISIBLE);

        wasConnected = Utils.isNetworkConnected(this);

        ViewGroup topContainer = findViewById(R.id.app_bar_container);
        fragmentContainer = findViewById(R.id.container);
        try {

            // Below API 35, the status bar is made translucent and the top bar is padded by its
            // height. From API 35, an insets listener pads the containers through adjustInsets.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                topContainer.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
            } else {
                final ViewGroup bottomContainer = findViewById(R.id.app_bar_bottom_container);
                setupInsetListener(bottomContainer,
                        insets -> HomeActivity.this.adjustInsets(bottomContainer, topContainer,
                                insets));
                bottomContainer.setBackgroundResource(2131099802);
            }
        } catch (Exception e) {
            // do nothing
        }

        ipLocator = new LocationDetector(this);
        isFirstTime = prefs.getBooleanSPR("key_weather_flag_config_firsttime", this);

        // The connectivity and locale receivers use registerReceiver directly, while the two app
        // broadcasts go through Utils.registerReceiverCompat. All four are unregistered in
        // onDestroy.
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        Utils.registerReceiverCompat(this, addressReceiver,
                new IntentFilter("com.info.weather.forecast.locate.service"));

        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        initViews();
        setupListeners();

        // Posted so ad setup starts after onCreate returns, by which time dialogAdContainer below
        // is assigned for loadBannerAd. startAdTimer starts the fallback timeout at once.
        startHandler.postDelayed(() -> initAdmobSdk(), 0);
        startAdTimer();
        refreshDataLater();
        networkIcon.setVisibility(View.GONE);
        dialogAdContainer = findViewById(R.id.dialog_ad_layout_holder);
        // Clears the shared ad state in AdManager before this screen loads new ads.
        AdManager.reset();

        analytics = FirebaseAnalytics.getInstance(this);

        Utils.registerReceiverCompat(this, addrNameReceiver,
                new IntentFilter("ACTION_LIST_LOCAL_NAME_UPDATED"));

        LocalAddrNameMgr.loadAddrNameMappings(this);
    }

    @Override protected void onDestroy() {
        // Cleared first so any IP-location result arriving during teardown is ignored by onSuccess
        // and onError.
        isAlive = false;

        AdManager.tracker.unregister(this);

        // Each receiver registered in onCreate is unregistered here. The ad holders are then
        // released, and the billing connection is ended when one was created.
        unregisterReceiver(addressReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);

        unregisterReceiver(addrNameReceiver);

        if (billingHelper != null) {
            billingHelper.endConnection();
            billingHelper = null;
        }

        releaseBannerAd();
        releaseSideAd();
        releaseExitAd();
        releaseInterstitial();

        super.onDestroy();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        dismissLoading();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disabling BaseModule makes the connectivity receiver defer its work, and lets onResume
        // detect that the activity is returning from a pause.
        BaseModule.disable();
    }

    @Override public void onRequestPermissionsResult(int requestCode,
                                                     String[] permissions, int[] grantResults) {
        if (requestCode == RuntimePermissions.REQUEST_CODE_LOCATION) {
            // A single granted entry is enough to continue with GPS or the settings dialog. The
            // first-run flag is cleared when the dialog is shown.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    if (!isGpsEnabled()) {
                        showLocationSettingsDialog();
                        prefs.saveBooleanSPR("key_weather_flag_config_firsttime", false, getActivityContext());
                    } else {
                        startLocating();
                    }
                    return;
                }
            }
            // With nothing granted, the page-switch request is dropped and the IP lookup is used
            // instead.
            shouldSwitchPage = false;
            requestLocationByIp(true);
        } else if (requestCode == 1010) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                UtilsLib.showToast(this, getString(2131889856));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // After a locale change, the screen is restarted in a new cleared task instead of
        // restoring state under the old locale.
        if (localeChanged) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Initialised on the first resume only. After that it holds the time of the last timed
        // page refresh.
        if (lastResumeTime == 0) {
            lastResumeTime = System.currentTimeMillis();
        }

        if (!BaseModule.isEnabled()) {
            if (needsLocationRefresh) {
                checkLocationOnResume();
            }
            // The timed refresh runs only when returning from a pause. For example, a resume 90 s
            // after the last refresh reloads the visible page, while one after 30 s does not.
            if (System.currentTimeMillis() - lastResumeTime > 60000 && pagerAdapter != null) {
                lastResumeTime = System.currentTimeMillis();
                pagerAdapter.refreshPage(pager.getCurrentItem());
            }
        }

        // Enabled after the checks above, because they rely on it still reading as disabled after
        // a pause.
        BaseModule.enable();

        // Shows a fragment whose interstitial closed while the activity was paused.
        if (pendingShow) {
            pendingShow = false;
            showFragment(pendingFragment, pendingAddToBack);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, which also hides the soft keyboard before clearing the flag.
        isForeground = true;
    }

    @Override
    protected void onStop() {
        Utils.toggleKeyboard(this, false);
        isForeground = false;
        super.onStop();
    }

    /**
     * When notifications are on, the update service restarts. The home-screen widgets are updated
     * in either case.
     */
    @Override public void onNotifyRefresh() {
        boolean notificationEnabled = prefs.getBooleanSPR("key_weather_notification_onoff", this);
        if (notificationEnabled) {
            NotifyService.startUpdateService(this, true);
        }
        Utils.updateWidgetsOnMain(this);
    }

    @Override public void onPurchasesUpdated(List<Purchase> purchases, int responseCode) {
        // Codes 0 and 1 follow the Play Billing response codes for OK and user cancel. Only a
        // successful result that includes purchases removes ads and hides the drawer banner.
        if (responseCode == 0 && purchases != null && purchases.size() > 0) {
            PrefHelper.setRemoveAds(this, true);
            releaseSideAdAll();
            if (navigationFrag != null) {
                navigationFrag.hideBanner();
            }
            if (!isFinishingOrDestroyed()) {
                BillingManager.showAlertResource(this, 2131889920,
                        2131889918, 2131889486);
            }
        } else if (responseCode == 1) {
            if (!isFinishingOrDestroyed()) {
                BillingManager.showAlertResource(this, 2131889921,
                        2131889922, 2131889486);
            }
        } else if (!isFinishingOrDestroyed()) {
            BillingManager.showAlertResource(this, 2131889919,
                    2131889916, 2131889486);
        }
    }

    /** Ellipsizes the title now and turns it into a marquee after three seconds */
    public void scrollTitle() {
        // The title is ellipsized at once, and marqueeRunnable switches it to a marquee later.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setFocusable(true);
        if (marqueeHandler == null) {
            marqueeHandler = new Handler();
        }
        // Removing any pending run first means repeated calls restart the 3 s delay instead of
        // stacking switches.
        marqueeHandler.removeCallbacks(marqueeRunnable);
        marqueeHandler.postDelayed(marqueeRunnable, 3000L);
    }
}
