/*
 * Shows a weather map for one location in a WebView and lets the user switch the map layer.
 * onCreate reads the saved layer type and the location from the launching intent, builds the page
 * URL from them and starts RadarPresenter, whose callbacks fill in the address and the layer
 * title. Later layer picks and reloads do not reload the page; they run JavaScript in it through
 * loadUrl. A progress panel covers the WebView from each page start until the first page finishes
 * or a 90 s timeout fires. A legend image is picked from the stored layer type and the unit
 * preferences.
 */
package com.info.weather.forecast.activity.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.info.weather.forecast.R;
import com.info.weather.forecast.atom.BaseActivity;
import com.info.weather.forecast.data.LocalAddrNameMgr;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.AppConfig;
import com.info.weather.forecast.model.radar.RadarType;
import com.info.weather.forecast.utility.Utils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import radarview.RadarView;
import radarmenu.RadarOverlayMenu;
import app.settings.AlternateRadarTypeFactory;
import app.weather.request.SslHelper;

public class RadarActivity extends BaseActivity implements RadarView {
    @BindView(R.id.tvAddressRadar)
    TextView tvAddressRadar;

    @BindView(R.id.tvTypeRadar)
    TextView tvTypeRadar;

    @BindView(R.id.ivDropMenu)
    ImageView ivDropMenu;

    @BindView(R.id.ivCloseRadar)
    ImageView ivCloseRadar;

    @BindView(R.id.viewTitle)
    LinearLayout viewTitleRadar;

    @BindView(R.id.webViewRadar)
    WebView webViewRadar;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.tvProgress)
    TextView tvProgress;

    @BindView(R.id.rlProgress)
    RelativeLayout rlProgress;

    @BindView(R.id.btnRadarRelad)
    ImageView btnRadarReload;

    @BindView(R.id.btnRadarGift)
    ImageView btnRadarGift;

    @BindView(R.id.frMnStRadar)
    FrameLayout frDropMenuRadar;

    @BindView(R.id.rlContentRadar)
    RelativeLayout rlContentRadar;

    @BindView(R.id.llAdsRadar)
    LinearLayout llAdsRadar;

    @BindView(R.id.ivColorHelp)
    ImageView ivColorHelp;

    /**
     * Created in onCreate and detached in onDestroy through clearListener, which pairs with the
     * setListener call in onCreate.
     */
    private RadarPresenter presenter;
    private Context context;
    private String addressName;
    /**
     * Stay 0 when the intent carries no ADDRESS_NAME; moveMapTo overwrites them, so a reload
     * reuses the last position.
     */
    private double lat = 0d;
    private double lng = 0d;
    private RadarOverlayMenu dropMenu;
    /**
     * Replaced in onCreate by the stored preference before the page URL is built, and afterwards
     * by each menu pick; both the URL and changeLayer read it.
     */
    private String radarType = AlternateRadarTypeFactory.DEFAULT_TYPE;
    /**
     * True while the overlay menu is shown; toggleDropMenu flips it and onRadarTypeSelected clears
     * it.
     */
    private boolean menuOpen = false;
    /**
     * Set on the first onPageFinished and never cleared in this class, so within this class only
     * the first finish posts showWebView.
     */
    private boolean pageLoaded = false;

    /**
     * Switches the overlay inside the already loaded page by running a script URL instead of
     * reloading, then applies the unit metric for the same layer; getOverlayName turns the type
     * key into the name used in the page.
     */
    private void changeLayer(String layer) {
        StringBuilder sb = new StringBuilder();
        sb.append("W.store.set('overlay', '");
        sb.append(AlternateRadarTypeFactory.getOverlayName(layer));
        sb.append("')");
        webViewRadar.loadUrl("javascript:" + sb.toString());
        DebugLog.loge("changeLayer\n" + sb.toString());
        changeMetric(layer);
    }

    private void changeMetric(String layer) {
        String metric = AlternateRadarTypeFactory.getMetric(getContext(), layer);
        // An empty metric skips the second script; otherwise, with overlay name x and metric y,
        // the script reads W.overlays.x.setMetric('y').
        if (metric.isEmpty()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("W.overlays." + AlternateRadarTypeFactory.getOverlayName(layer) + ".setMetric('");
        sb.append(metric);
        sb.append("')");
        webViewRadar.loadUrl("javascript:" + sb.toString());
        DebugLog.loge("changeMetric:\n" + sb.toString());
    }

    /**
     * The location is read only when ADDRESS_NAME is present, and a missing ADDRESS_LAT or
     * ADDRESS_LNG then falls back to 0. With no extras, addressName stays null, so the presenter
     * sends no address and the page opens at lat 0.0, lng 0.0.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        if (bundle.containsKey("ADDRESS_NAME")) {
            addressName = getIntent().getStringExtra("ADDRESS_NAME");
            lat = getIntent().getDoubleExtra("ADDRESS_LAT", 0);
            lng = getIntent().getDoubleExtra("ADDRESS_LNG", 0);
        }
    }

    /**
     * Restarts the 90 000 ms countdown; removing the pending timeoutTask first means only the
     * latest page start counts, so two starts 30 s apart fire the task 90 s after the second one.
     */
    private void scheduleTimeout() {
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        timeoutHandler.removeCallbacks(timeoutTask);
        timeoutHandler.postDelayed(timeoutTask, 90_000);
    }

    /**
     * Created lazily by scheduleTimeout or by onPageFinished, the latter through the static
     * accessors at the end of the class; both post and cancel the same timeoutTask.
     */
    private Handler timeoutHandler;
    /**
     * Runs 90 s after the last page start. It checks for null because onDestroy nulls the web
     * view. The progress panel is hidden and the web view shown with what it has loaded.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
                webViewRadar.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Removing the menu view means each open builds a new RadarOverlayMenu; exactly one of the
     * open and close icons is left visible.
     */
    private void hideDropMenu() {
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    /**
     * The menu receives this activity as its RadarView.
     */
    private void showDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);

        if (frDropMenuRadar != null) {
            dropMenu = new RadarOverlayMenu(getContext(), this);
            frDropMenuRadar.addView(dropMenu);
        }
    }

    /**
     * Splits the system bar insets: the root takes the left, right and bottom padding and the
     * title container takes the top, so the root reaches under the status bar while the title
     * content sits below it. Returning CONSUMED stops the insets from being passed on to child
     * views.
     */
    private static WindowInsetsCompat applyWindowInsets(ViewGroup root, ViewGroup viewTitleRadar, View v, WindowInsetsCompat insets) {
        Insets statusBars =
                insets.getInsets(WindowInsetsCompat.Type.systemBars());

        root.setPadding(statusBars.left, 0, statusBars.right, statusBars.bottom); // left, right, bottom

        if (viewTitleRadar != null) {
            viewTitleRadar.setPadding(0, statusBars.top, 0, 0); // top only
        }

        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Điều chỉnh padding của layout khi có WindowInsets (status bar, navigation bar).
     * Áp dụng inset cho các View trong layout để tránh đè lên status bar hoặc gesture bar.
     */
    protected void setupWindowInsets() {
        ViewGroup root = findViewById(R.id.rlContentAllRadar);
        // This container may be missing from the layout; applyWindowInsets then pads only the
        // root.
        ViewGroup viewTitle = findViewById(R.id.viewTitleContainer);

        // The listener is installed only on API 35 and later and only when the root exists; on
        // older releases this method applies no inset padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && root != null) {
            ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> applyWindowInsets(root, viewTitle, v, insets));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        // Views must be bound before anything below touches them, including the presenter
        // callbacks that start a few lines later.
        ButterKnife.bind(this);
        setupWindowInsets();
        context = this;
        // The stored layer and the intent location must both be in place before initWebView builds
        // the page URL from them.
        radarType = PrefHelper.getRadarType(this);
        readIntentExtras();

        // The presenter takes the address name and coordinates at construction, so
        // readIntentExtras has to run first.
        presenter = new RadarPresenter(context, addressName, lat, lng);
        // The listener is set before start because start reports the units and the address to it
        // straight away.
        presenter.setListener(this);
        presenter.start();
        btnRadarGift.setVisibility(View.GONE);
        initWebView();

        String radarOverlay = AlternateRadarTypeFactory.getTitle(context, radarType);
        tvTypeRadar.setText(radarOverlay);
        updateColorHelp();
        // Registered here and unregistered in onDestroy; the receiver is a field, so the same
        // instance is used for both calls.
        Utils.registerReceiverCompat(this, addressReceiver, new IntentFilter("ACTION_LIST_LOCAL_NAME_UPDATED"));

    }

    private boolean isPageLoaded() {
        return pageLoaded;
    }

    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    @Override
    protected void onDestroy() {
        try {
            // Stopping, destroying and nulling the web view lets timeoutTask and the page
            // callbacks, which test for null, do nothing if they run after this point.
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                webViewRadar.destroy();
                webViewRadar = null;
            }
        } catch (Exception e) {
        }
        presenter.clearListener();
        unregisterReceiver(addressReceiver);
        super.onDestroy();
    }

    public void initWebView() {
        // The URL carries the location and the overlay name, plus any extra query text
        // getUrlParams returns for the layer. Doubles print in Java form: lat 21.03 and lng 105.85
        // become lat=21.03&lng=105.85, and the defaults become 0.0.
        String srcLink = "https://radar.weather.example/en/radar-mobile?lat=" + lat + "&lng=" + lng +
                "&overlay=" + AlternateRadarTypeFactory.getOverlayName(radarType) + AlternateRadarTypeFactory.getUrlParams(getContext(), radarType);
        // JavaScript must be on for the page itself and for the script URLs that changeLayer and
        // moveMapTo send later.
        webViewRadar.getSettings().setJavaScriptEnabled(true);
        webViewRadar.loadUrl(srcLink);
        webViewRadar.setBackgroundColor(Color.TRANSPARENT);
        webViewRadar.getSettings().setSupportZoom(true);
        webViewRadar.getSettings().setAllowContentAccess(true);
        try {
            webViewRadar.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    // Shows the progress as a whole percent, so 45 becomes "45%"; any exception is
                    // ignored.
                    tvProgress.setText(String.format("%d%%", newProgress));
                } catch (Exception e) {
                }
            }
        });

        webViewRadar.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Page callbacks can arrive after the activity has gone, so each returns early
                // when isActivityGone reports so, and again once onDestroy has nulled the web
                // view.
                if (isActivityGone()) {
                    return;
                }
                super.onPageStarted(view, url, favicon);
                if (webViewRadar == null) {
                    return;
                }
                // Hides the page behind the progress panel until the first finish or the timeout
                // reveals it.
                webViewRadar.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);
                scheduleTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (isActivityGone()) {
                    return;
                }
                super.onPageFinished(view, url);

                if (webViewRadar == null) {
                    return;
                }
                try {
                    // A handler is created here if no page start has made one, so both the cancel
                    // and the later post have a handler to use.
                    if (getTimeoutHandler(RadarActivity.this) == null)
                        setTimeoutHandler(RadarActivity.this, new Handler());
                    getTimeoutHandler(RadarActivity.this).removeCallbacks(timeoutTask);
                } catch (Exception ignored) {
                }

                // Runs once, so later finishes only cancel the timeout; the post with 0 delay runs
                // showWebView as a later message on the handler's queue instead of inline.
                if (!isPageLoaded()) {
                    setPageLoaded(true);
                    getTimeoutHandler(RadarActivity.this).postDelayed(this::showWebView, 0);
                }
            }

            private void showWebView() {
                // Both views are checked because this message can run after the web view or the
                // bindings have been cleared.
                if (rlProgress != null && webViewRadar != null) {
                    rlProgress.setVisibility(View.GONE);
                    webViewRadar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (isActivityGone()) {
                    return;
                }
                // SslHelper decides for each error; otherwise the default handling runs, which
                // cancels the load.
                if (SslHelper.shouldAllowSslError(RadarActivity.this, error)) {
                    handler.proceed();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }
        });
    }

    @Override
    public void onAppConfig(AppConfig config) {
    }

    /**
     * Stores the new position so onReload and later calls reuse it, recentres the map in the
     * loaded page by script, then re-applies the current layer and its metric through changeLayer.
     * Failures, such as a web view already nulled by onDestroy, are printed and ignored.
     */
    public void moveMapTo(double lat, double lng) {
        try {
            this.lat = lat;
            this.lng = lng;
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:");
            sb.append("W.maps.setView([" + lat + "," + lng + "])");
            webViewRadar.loadUrl(sb.toString());
            changeLayer(radarType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///Gift
    @OnClick(R.id.btnRadarGift)
    void onShowGift() {
    }

    /////Back
    @OnClick(R.id.btnMenuMain)
    void onBack() {
        onBackPressed();
    }

    @OnClick(R.id.btnRadarRelad)
    void onReload() {
        // Does not reload the page: it recentres on the stored position and sends the layer and
        // metric scripts again.
        moveMapTo(lat, lng);
    }

    ///menu
    @OnClick({R.id.ivDropMenu, R.id.ivCloseRadar})
    void onShowMenuRadarOverlayType() {
        toggleDropMenu();
    }

    /**
     * menuOpen is reset because the menu is closed here rather than through toggleDropMenu. The
     * field is assigned before changeLayer so that later reloads reuse the new type.
     * updateColorHelp reads the stored preference, which RadarOverlayMenu stores before it calls
     * this.
     */
    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        menuOpen = false;
        tvTypeRadar.setText(radarType.title);
        hideDropMenu();
        changeLayer(this.radarType = radarType.type);
        updateColorHelp();
    }

    private void toggleDropMenu() {
        // Opening needs a network connection but closing never does; offline with the menu closed,
        // a toast is shown and menuOpen stays false.
        if (!menuOpen && !UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.txt_network_error));
            return;
        }

        menuOpen = !menuOpen;
        if (menuOpen) {
            showDropMenu();
        } else {
            hideDropMenu();
        }
    }

    /**
     * Reads the stored layer rather than the radarType field, plus the unit preference for that
     * layer, to choose one legend image or hide it. A stored type that matches no branch leaves
     * the image and its visibility as they were.
     */
    private void updateColorHelp() {
        String prefRadar = PrefHelper.getRadarType(this);
        // A null or empty stored type hides the legend.
        if (prefRadar == null || prefRadar.isEmpty()) {
            ivColorHelp.setVisibility(View.GONE);
            return;
        }
        // Wind is matched with case-sensitive equals, while the other layers ignore case.
        if (prefRadar.equals(AlternateRadarTypeFactory.RadarLayer.WIND.toString())) {
            // Unit 0 is km/h and 1 is mph, as in Utils.formatWindSpeed. Any other value is m/s,
            // which has no legend, so the legend is hidden.
            int value = PrefHelper.getIntSPR("key_weather_wind_speed_unit", this, 0);
            if (value == 0) {
                ivColorHelp.setImageResource(R.drawable.legend_map_wind_kmh);
                ivColorHelp.setVisibility(View.VISIBLE);
            } else if (value == 1) {
                ivColorHelp.setImageResource(R.drawable.legend_map_wind_mph);
                ivColorHelp.setVisibility(View.VISIBLE);
            } else {
                ivColorHelp.setVisibility(View.GONE);
            }
        } else if (prefRadar.equalsIgnoreCase(AlternateRadarTypeFactory.RadarLayer.RAIN.toString())) {
            // Unit 0 shows the millimetre legend and any other value the inch legend.
            int value = PrefHelper.getIntSPR("key_weather_precipitation_unit", this, 0);
            if (value == 0) {
                ivColorHelp.setImageResource(R.drawable.legend_map_precipitation_mm);
            } else {
                ivColorHelp.setImageResource(R.drawable.legend_map_precipitation_in);
            }
            ivColorHelp.setVisibility(View.VISIBLE);
        } else if (prefRadar.equalsIgnoreCase(AlternateRadarTypeFactory.RadarLayer.TEMPERATURE.toString())) {
            if (Utils.isFahrenheit(this)) {
                ivColorHelp.setImageResource(R.drawable.legend_map_temperature_f);
            } else {
                ivColorHelp.setImageResource(R.drawable.legend_map_temperature_c);
            }
            ivColorHelp.setVisibility(View.VISIBLE);
        } else if (prefRadar.equalsIgnoreCase(AlternateRadarTypeFactory.RadarLayer.CLOUDS.toString())) {
            // Clouds, and likewise waves and currents below, get no legend, so it is hidden.
            ivColorHelp.setVisibility(View.GONE);
        } else if (prefRadar.equalsIgnoreCase(AlternateRadarTypeFactory.RadarLayer.HUMIDITY.toString())) {
            ivColorHelp.setImageResource(R.drawable.legend_map_humidity);
            ivColorHelp.setVisibility(View.VISIBLE);
        } else if (prefRadar.equalsIgnoreCase(AlternateRadarTypeFactory.RadarLayer.PRESSURE.toString())) {
            // Numbering of Utils.formatPressure: 0 kPa, 1 inHg (the default), 2 kg/m2, 3 psi, any
            // other value mbar. Only inHg and mbar have a legend; the others hide it.
            int value = PrefHelper.getIntSPR("key_weather_pressure_unit", this, 1);
            if (value == 1) {
                ivColorHelp.setImageResource(R.drawable.legend_map_pressure_in);
                ivColorHelp.setVisibility(View.VISIBLE);
            } else if (value == 0 || value == 2 || value == 3) {
                ivColorHelp.setVisibility(View.GONE);
            } else {
                ivColorHelp.setImageResource(R.drawable.legend_map_pressure_mbar);
                ivColorHelp.setVisibility(View.VISIBLE);
            }
        } else if (prefRadar.equalsIgnoreCase(AlternateRadarTypeFactory.RadarLayer.WAVES.toString())) {
            ivColorHelp.setVisibility(View.GONE);
        } else if (prefRadar.equalsIgnoreCase(AlternateRadarTypeFactory.RadarLayer.CURRENTS.toString())) {
            ivColorHelp.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAddressName(String address) {
        // Called by the presenter during start; the address goes through translateAddress, and the
        // title is re-read from the stored type, the same value onCreate already showed.
        tvAddressRadar.setText(LocalAddrNameMgr.translateAddress(this, address));
        String prefRadar = PrefHelper.getRadarType(context);
        tvTypeRadar.setText(AlternateRadarTypeFactory.getTitle(context, prefRadar));
    }

    private BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-translates the stored address name when ACTION_LIST_LOCAL_NAME_UPDATED arrives;
            // with no address from the intent nothing changes.
            if (getAddressName() != null)
                tvAddressRadar.setText(LocalAddrNameMgr.translateAddress(RadarActivity.this, getAddressName()));
        }
    };

    private String getAddressName() {
        return addressName;
    }

    /**
     * These static accessors let the anonymous WebViewClient reach the timeoutHandler field
     * through an explicit RadarActivity reference.
     */
    private static Handler getTimeoutHandler(RadarActivity radarActivity) {
        return radarActivity.timeoutHandler;
    }

    private static void setTimeoutHandler(RadarActivity radarActivity, Handler handler) {
        radarActivity.timeoutHandler = handler;
    }
}
