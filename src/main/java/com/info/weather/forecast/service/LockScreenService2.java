/*
 * Shows a full-screen weather lock screen as system overlay windows run from a started service.
 * onCreate inflates the layout and checks the overlay permission, and that check also adds the
 * windows. It then wires the pager, swipe and refresh views, shows the weather cached in
 * preferences, and requests a forecast for the first saved address. The reply stops the spinner,
 * refreshes the pager and saves the data. Button clicks and dismissal stop the service and call
 * onDestroy directly, so the windows go away at once rather than when the system destroys the
 * service.
 */
package com.info.weather.forecast.service;

import app.weather.request.RequestUrls;
import app.weather.request.ServerRequest;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.adapter.WeatherPagerAdapter;
import com.info.weather.forecast.core.kburnsview.KBurnsView;
import com.info.weather.forecast.core.ui.DismissListener;
import com.info.weather.forecast.core.ui.LockScreenCirPageIndicator;
import com.info.weather.forecast.core.ui.PageChangeListener;
import com.info.weather.forecast.utils.LockDataHelper;
import com.info.weather.forecast.utils.ShareUtils;
import com.info.weather.forecast.utils.WeatherFormatter;
import com.info.weather.forecast.data.AppModule;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.network.BaseModule;
import com.info.weather.forecast.network.RequestType;
import com.info.weather.forecast.network.WeatherListener;
import com.utility.DebugLog;

import java.util.List;

/**
 * Acts as the listener for network errors, weather replies, dismissal, pager item clicks and
 * page-touch callbacks, so the adapter and request code call back into this one object.
 */
public class LockScreenService2 extends Service implements Response.ErrorListener, WeatherListener
        , DismissListener, WeatherPagerAdapter.PageItemListener, PageChangeListener {

    /**
     * Adds and removes lockView; onDestroy also uses it to remove overlayView, which
     * addOverlayViews adds through its own lookup of the same system service.
     */
    private WindowManager windowManager;
    private View lockView, overlayView;

    private Context context;
    /**
     * Starts as an empty Address and is replaced by the first saved address, if any, when
     * loadAddress runs.
     */
    private Address address = new Address();
    private PrefHelper prefHelper = new PrefHelper();
    private SwipeLayout swipeLayout;
    private SwipeRefreshLayout refreshLayout;

    ViewPager viewPager;
    private KBurnsView background;
    private WeatherPagerAdapter pagerAdapter;

    /**
     * Holds the weather on screen: first the cached copy from preferences, then each parsed reply,
     * which may be null if parsing fails.
     */
    private WeatherObj weather;
    private LockDataHelper helper;
    private LockScreenCirPageIndicator indicator;

    /**
     * Page 0 lets the pull-out drag from the left and page 1 from the right; any other page keeps
     * the current mode.
     */
    final void updateSwipeMode() {
        if (viewPager.getCurrentItem() == 0) {
            setLeftSwipeMode();
        } else if (viewPager.getCurrentItem() == 1) {
            setRightSwipeMode();
        }
    }

    /**
     * Needs lockView already inflated. The indicator radius is 5 dp in pixels, so a density of 3
     * gives 15 px.
     */
    private void setupViews() {
        swipeLayout = lockView.findViewById(R.id.swipe_main_lock_screen);
        refreshLayout = lockView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = lockView.findViewById(R.id.viewpager_lock_screen);

        background = lockView.findViewById(R.id.kburns_bg_lock_screen);
        indicator = lockView.findViewById(R.id.circleind_lock);
        float density = getResources().getDisplayMetrics().density;
        indicator.setRadius(5 * density);
        // Pull-to-refresh is off for the user; the spinner is only turned on and off by
        // loadAddress and the reply callbacks.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));

        indicator.setOnTouchListener(new TouchListener(this));


        // Left mode matches page 0, the page the pager shows first.
        setLeftSwipeMode();
    }

    /**
     * Turns the spinner on before anything else. When no address has geometry, no request is sent.
     */
    final void loadAddress() {
        refreshLayout.setRefreshing(true);
        List<Address> addresslist = AppModule.getAddressList(context);
        // An empty or null list keeps the address already held.
        if (addresslist != null && !addresslist.isEmpty()) {
            address = addresslist.get(0);
        }
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            // Lat and lng are joined with a comma, e.g. 10.5 and 20.25 give "10.5,20.25"; this
            // string is passed on as the request id to the callbacks.
            String latLon = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();


            // A missing network only shows a toast; the request is still sent.
            if (!WeatherFormatter.isNetworkAvailable(this)) {
                Toast.makeText(this, getString(R.string.text_msg_network_not_found), Toast.LENGTH_LONG).show();
            }
            // The reply reaches onWeatherResponse or onWeatherError, which stop the spinner.
            new ServerRequest().request(RequestUrls.buildForecastUrl(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng()), "LOCK_WEATHER", true, (success, response) -> {
                // A successful body is turned into text with String.valueOf; a failure is reported
                // with the error code -1.
                if (success) {
                    onWeatherResponse(RequestType.LOCK_WEATHER, String.valueOf(response), latLon);
                } else {
                    onWeatherError(RequestType.LOCK_WEATHER, -1, latLon);
                }
            });


        }
    }

    /**
     * PullOut slides the background image in from the chosen edge. Only the left swipe stays
     * enabled, so one gesture direction is active at a time.
     */
    private void setLeftSwipeMode() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.iv_img_background));

        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    private void setRightSwipeMode() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.iv_img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);

        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    /**
     * Runs from checkOverlayPermission before setupViews; both views must exist by then, which
     * onCreate ensures by creating them first.
     */
    public void addOverlayViews() {

        // Empty, non-focusable system overlay added before the lock screen itself
        WindowManager.LayoutParams backParams = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 40, PixelFormat.TRANSLUCENT);

        // The empty overlay is added before lockView, so the lock view sits above it.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.addView(overlayView, backParams);

        // The lock window fills the screen. FLAG_NOT_TOUCH_MODAL lets touches outside its bounds
        // pass to windows behind, and FLAG_WATCH_OUTSIDE_TOUCH still reports them as outside
        // events.
        WindowManager.LayoutParams lockParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

        windowManager.addView(lockView, lockParams);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // context must be set before the helper and inflater use it.
        this.context = this;
        helper = new LockDataHelper(context);


        overlayView = new View(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lockView = layoutInflater.inflate(R.layout.activity_lock, null);


        // The check both decides whether to continue and, when it passes, adds the windows, so
        // views are set up only on a visible lock screen.
        if (checkOverlayPermission()) {
            setupViews();

            // The cached weather is read with a type token. bindWeather copes with null, so the
            // pager is built even when nothing is cached.
            weather = (WeatherObj) PrefHelper.getObjectSPR("key_weather_added_database_weather", new WeatherTypeToken(this).getType(), context);
            bindWeather(weather);
            loadAddress();

            int sdk = Build.VERSION.SDK_INT;
            // Levels 11 to 13 can only hide the status bar. From level 14 the immersive flags hide
            // both bars and lay the view out beneath them.
            if (sdk >= 11 && sdk < 14) {
                lockView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
            } else if (sdk >= 14) {
                lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } else {
            // Without permission, the settings screen has already been opened and no windows were
            // added.
            stopSelf();
        }


    }


    /**
     * Each cleanup has its own try so a failure removing one view does not skip the other view or
     * releasing the adapter; pagerAdapter is null when the permission was missing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (lockView != null && windowManager != null) {
                windowManager.removeView(lockView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (overlayView != null && windowManager != null) {
                windowManager.removeView(overlayView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            pagerAdapter.release();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A network error only stops the spinner and leaves the shown weather as it is.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }


    @Override
    public void onItemClick(View v, boolean longPress) {

        // Each handled button except the done button ends the service. onDestroy is called right
        // after stopSelf so the windows are removed before any new screen opens.
        switch (v.getId()) {
            case R.id.iv_camera_lock:
                // If the app is not running, it is started through its launcher intent. Otherwise,
                // when the home screen is not visible, the existing HomeActivity is finished and
                // restarted in a cleared task.
                if (!WeatherFormatter.isAppRunning(context, "com.info.weather.forecast")) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.info.weather.forecast");
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchIntent);

                    }
                } else {
                    if (!BaseModule.isHomeVisible()) {
                        HomeActivity.getInstance().finish();
                        Intent intent = new Intent(this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                ShareUtils.rateApp(context);
                break;
            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                ShareUtils.shareApp(context);
                break;
            case R.id.tv_btn_done:
                // Done unlocks only when the lock-screen option preference is false, then
                // broadcasts the unlock action; when it is true, the click does nothing.
                if (!prefHelper.getBooleanSPR("key_weather_lock_screen_option", context)) {
                    stopSelf();
                    onDestroy();
                    sendBroadcast(new Intent("com.info.weather.forecast.unlock"));
                }
                break;
            case R.id.unlocklayout_unlock:
                stopSelf();
                onDestroy();
                break;
            default:
                break;
        }

    }


    @Override
    public void onDismiss() {
        // Removes the windows at once, as the click handlers do.
        stopSelf();
        onDestroy();
    }


    /**
     * From Android M on, lacking permission opens the app's overlay settings page in a new task
     * and returns false. On older levels, or when granted, it adds the windows and returns true.
     */
    public boolean checkOverlayPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {

                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return false;
            } else {
                addOverlayViews();
                return true;
            }
        } else {
            addOverlayViews();
            return true;
        }
    }

    @Override
    public void onWeatherResponse(RequestType requestType, String response, String longreqid) {
        // Other request types are ignored, so the spinner is left alone for them.
        if (requestType.equals(RequestType.LOCK_WEATHER)) {

            refreshLayout.setRefreshing(false);
            weather = WeatherFormatter.parseWeather(response);
            if (weather != null) {
                // The update time is the moment the reply is parsed, in epoch milliseconds.
                weather.setUpdatedTime(System.currentTimeMillis());
                bindWeather(weather);
                if (address != null) {
                    // The address name is set on the object after binding, so the saved copy
                    // carries the name.
                    weather.setAddressFormatted(address.getFormatted_address());
                    try {
                        String latlng = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();

                        AppModule.getInstants().saveWeatherData(this, weather);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }

            }
            // Stops the spinner again here, which also covers a reply that fails to parse.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The background is chosen from the current weather's icon. The adapter is created only once,
     * with null data when there is no weather, and later calls only refresh it.
     */
    private void bindWeather(WeatherObj weather) {
        if (weather != null) {
            background.setImageResource(WeatherFormatter.getBackgroundImage(weather.getCurrently().getIcon()));

            String addressName = weather.getAddressFormatted();

            if (pagerAdapter == null) {
                pagerAdapter = new WeatherPagerAdapter(this, weather, addressName, this,
                        this, this, helper, viewPager);
                viewPager.setAdapter(pagerAdapter);
                indicator.setViewPager(viewPager);
            }

        } else {
            if (pagerAdapter == null) {
                pagerAdapter = new WeatherPagerAdapter(this, null, null, this,
                        this, this, helper, viewPager);
                viewPager.setAdapter(pagerAdapter);
                indicator.setViewPager(viewPager);
            }
        }


        pagerAdapter.refresh();
        // Each call adds another page-change and swipe listener, so listeners build up over
        // repeated binds.
        viewPager.addOnPageChangeListener(new LockPageChangeListener(this));
        swipeLayout.addSwipeListener(new LockSwipeListener(this));
    }

    @Override
    public void onWeatherError(RequestType requestType, int errorCode, String longreqid) {
        // A failed request only stops the spinner; the cached weather stays on screen.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void disallowParentIntercept() {
        // Keeps the pager's parent layouts from taking over a touch gesture that the page is
        // handling.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }
}
