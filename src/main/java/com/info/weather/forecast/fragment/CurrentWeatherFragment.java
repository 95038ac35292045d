/*
 * Shows the current conditions, hourly strip, daily bar chart, details dialogs and a radar WebView
 * for one address, as one page of the host activity's pager. Data flows from setAddress into
 * CachedWeatherTask, which reads the stored WeatherObj. Stored data older than 30 minutes goes
 * through loadWeatherFromNetwork and WeatherFetchTask to weatherRequest, whose onSuccess hands the
 * raw response to WeatherParseTask to parse, store and show. Every path that has data ends in
 * updateUI, which fills all views, rebuilds the hourly list and chart, and posts the first radar
 * load. Async callbacks check isStale first, and the radarLoaded and radarLoading flags keep a
 * single radar load running at a time.
 */
package com.info.weather.forecast.fragment;

import app.forecast.adapters.DailyForecastAdapter;
import app.forecast.adapters.DetailItem;
import app.forecast.adapters.IconListAdapter;

import app.settings.AlternateRadarTypeFactory;
import app.settings.DateTimeUtils;

import app.weather.request.RequestType;
import app.weather.request.SslHelper;
import app.weather.request.WeatherRequestManager;

import manager.AdManager;
import listener.OnItemClickListener;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.atom.WeatherForecastFragment;
import com.info.weather.forecast.customview.CirSeekBar;
import com.info.weather.forecast.customview.WindDirectView;
import com.info.weather.forecast.data.AppModule;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.data.Preference;
import com.info.weather.forecast.model.BarChartField;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.weather.CurrentlyData;
import com.info.weather.forecast.model.weather.DataHour;
import com.info.weather.forecast.model.weather.DayData;
import com.info.weather.forecast.model.weather.HourlyData;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.utility.AdUtils;
import com.info.weather.forecast.utility.ErrorReporter;
import com.info.weather.forecast.utility.Utils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Listens for its own view clicks, for pull-to-refresh through onRefresh, and for daily chart item
 * clicks through onItemClick, since setupDailyChart passes this fragment to the adapter as its
 * listener.
 */
public class CurrentWeatherFragment extends WeatherForecastFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {
    private ViewGroup headerGroup;
    private ViewGroup hourlyGroup;
    private TextView dateText;
    private TextView tempText;
    private TextView sunriseText;
    private TextView sunsetText;
    private TextView summaryText;
    private TextView tempUnitText;
    private TextView windSpeedText;
    private TextView maxTempText;
    private TextView minTempText;
    private TextView uvText;
    private TextView humidityValueText;
    private WeatherRequestManager weatherRequest;
    private RelativeLayout adLayout;
    private LinearLayout adViewLayout;
    private LinearLayout radarContainer;
    private ImageView hourlyTabIcon;
    private ImageView dailyTabIcon;
    private ImageView radarTabIcon;
    private ViewGroup detailGroup;
    private RecyclerView detailList;
    private ViewGroup precipGroup;
    private LinearLayout adContainer;
    private FrameLayout adFrame;
    private TextView linkText;
    private TextView dailyWindSpeedText;
    private ImageView radarPlaceholder;
    private ViewGroup uvGroup;
    private ImageView precipIcon;
    private TextView precipIntensityText;
    private TextView cloudCoverText;
    private TextView humidityText;
    private TextView windBearingText;
    private TextView uvIndexText;
    private TextView precipChanceText;

    /**
     * Static, so every page shares these labels. onCreateView overwrites them from string
     * resources with the {rain} and {snow} placeholders removed.
     */
    public static String rainLabel = "Chance of Rain";
    public static String snowLabel = "Chance of Snow";
    /**
     * Static and shared by all pages. updateUI sets it from the locale on each update: true for an
     * English locale, false otherwise.
     */
    public static boolean useImperialUnits = false;
    private HorizontalScrollView hourlyScroll;
    private WindDirectView windDirectionView;
    private WeatherParseTask weatherParseTask;
    private RecyclerView dailyChartList;
    private ProgressBar progressBar;
    private ImageView menuIcon;
    private ScrollView mainScroll;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private ScrollView adScroll;
    private SwipeRefreshLayout swipeRefresh;

    private TextView titleText;
    private CirSeekBar sunProgress;
    private ImageView errorIcon;
    /**
     * Held so that a newer load can cancel the task still running. loadWeatherFromNetwork and
     * setAddress cancel the old task before starting a new one.
     */
    WeatherFetchTask weatherFetchTask;
    CachedWeatherTask cachedWeatherTask;
    private ImageView weatherIcon;
    private ImageView shareIcon;
    private ImageView refreshIcon;
    private WebView radarWebView;
    private String timezoneId;

    /**
     * Starts as an empty Address so that methods reading it before setAddress or onCreateView do
     * not hit null. onCreateView replaces it from the arguments.
     */
    private Address address = new Address();
    /**
     * Stays null until the first updateUI. updateDailyChart, loadRadarIfConnected and onItemClick
     * use null to mean no data yet.
     */
    private WeatherObj weather;
    private CurrentlyData currentWeather = new CurrentlyData();
    private DayData todayData = new DayData();
    private DayData tomorrowData = new DayData();
    /**
     * Replaced by the lists from the WeatherObj in updateUI. Until then both stay empty, so
     * openHourlyDetail falls back to a network load and the daily detail click does nothing.
     */
    private ArrayList hourlyData = new ArrayList<>();
    private ArrayList dailyData = new ArrayList<>();

    /**
     * When true, updateUI also stores each WeatherObj in shared preferences. For the
     * current-location address it also replaces the offset with the device offset and saves that
     * offset.
     */
    private boolean saveToDatabase;

    private LinearLayout navLayout;
    /**
     * Set in onDestroy together with clearing both radar flags. radarLoaded means the page
     * finished; radarLoading means a URL was requested and has not finished or timed out. A new
     * load starts only when both are false.
     */
    private boolean destroyed = false;
    private boolean radarLoaded = false;
    private boolean radarLoading = false;
    private Handler radarTimeoutHandler;
    private Handler uiHandler;
    /**
     * Milliseconds east of UTC, taken from the weather offset in hours. For example "5.5" gives
     * 5.5 × 3,600,000 = 19,800,000. It is used for every time string on this page and stays 0
     * until the first update.
     */
    private int timezoneOffsetMs = 0;
    private LinearLayout mainLayout;

    /**
     * viewCreated is true from onCreateView until onDestroyView or onDestroy. setAddress and
     * setupRadarWebView skip their view work while it is false. firstLoad keeps the sun card
     * hidden in showAdBanner until updateUI has run once.
     */
    private boolean initialScrollDone = false;
    private boolean viewCreated = false;
    private boolean firstLoad = true;
    /**
     * Tab of the hourly strip: 1 shows humidity, 2 wind speed and 3 wind direction in
     * bindHourItem. updateTabColors treats any value other than 2 or 3 like 1.
     */
    private int selectedTab = 1;
    /**
     * Index of this page, from the "IsPageCount" argument. Pages with an index below 4 get a live
     * radar; the others get a text link that opens the radar screen.
     */
    int pageIndex = 0;
    /**
     * When true, updateUI and setUserVisibleHint skip the radar load, and onCreateView hides the
     * radar container.
     */
    boolean adsDisabled = false;
    // Stops a radar load that has not finished in time, and puts a fresh WebView in place of the
    // destroyed one, so a later update or visibility change loads the radar again
    private Runnable radarTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Acts only while a load is still pending on a live fragment, so a page that finished
            // just before the 15-second delay is left alone. Resetting both flags before
            // setupRadarWebView lets the next tryLoadRadar or visibility change start a fresh
            // load.
            if (!radarLoaded && radarLoading && !isStale()) {
                if (radarWebView != null) {
                    radarLoading = false;
                    radarLoaded = false;
                    radarWebView.stopLoading();
                    radarWebView.clearCache(true);
                    radarWebView.destroy();
                    setupRadarWebView();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    };
    boolean reloadPending = false;
    boolean refreshPending = false;

    private ViewGroup sunGroup;
    private ViewGroup contentGroup;
    private View loadingView;

    /**
     * Hour rows pass false for isCurrentHour. onViewClick acts only on the ll_hourly id, which
     * opens the hourly detail screen.
     */
    private void onHourClick(View view) {
        onViewClick(view, false);
    }

    /**
     * Stops the activity's view pager from taking the gesture, so a horizontal drag on the hourly
     * strip is not read as a page swipe. Returning false leaves the click listener on the same row
     * working.
     */
    private boolean onHourTouch(View view, MotionEvent event) {
        if (activity != null) {
            activity.getViewPager().requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    /**
     * Puts the refresh icon back in place of the error icon before reloading. The fetch path calls
     * showErrorIcon(true) again when it finishes or fails.
     */
    private void onRetryIconClick(View view) {
        showErrorIcon(false);
        loadWeatherFromNetwork();
    }

    /**
     * The three tab handlers do nothing when their tab is already selected. Otherwise they
     * recolour the tab icons and rebind the hourly rows, because bindHourItem reads selectedTab to
     * choose which small value each row shows.
     */
    private void onFirstTabClick(View view) {
        if (selectedTab != 1) {
            selectedTab = 1;
            updateTabColors();
            updateHourlyListSafely();
        }
    }

    private void onSecondTabClick(View view) {
        if (selectedTab != 2) {
            selectedTab = 2;
            updateTabColors();
            updateHourlyListSafely();
        }
    }

    private void onThirdTabClick(View view) {
        if (selectedTab != 3) {
            selectedTab = 3;
            updateTabColors();
            updateHourlyListSafely();
        }
    }

    /**
     * Only builds a new, empty WebView. The URL is loaded later by loadRadar through tryLoadRadar,
     * loadRadarIfConnected or onEmptyStateShown.
     */
    private void reloadRadar() {
        setupRadarWebView();
    }

    private static void dismissTodayDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void dismissDailyDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Runs from the uiHandler one second after showAdBanner(true). The banner and content then
     * appear together, and the loading view is hidden.
     */
    private void showContentView() {
        loadingView.setVisibility(View.GONE);
        contentGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Skips the load when the fragment is stale or a load is done or running, so repeated calls
     * from updateUI start at most one load. Exceptions are swallowed so a radar problem never
     * stops the rest of the update.
     */
    private void tryLoadRadar() {
        if (isStale() || radarLoaded || radarLoading) {
        } else {
            try {
                loadRadarIfConnected();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the rows of the "today" dialog from currentWeather: feels-like, precipitation chance,
     * precipitation, humidity, dew point, cloud cover, UV, wind speed, an optional gust row,
     * pressure and wind direction, giving 10 or 11 rows. Temperatures in the data are Fahrenheit
     * and are converted through fahrenheitToCelsius only when the Celsius setting is active. For
     * example, an apparent temperature of 50.4 shows as "50°F" with rounding.
     */
    private ArrayList buildCurrentDetails() {
        Context ctx = getContext();
        ArrayList details = new ArrayList<>();
        boolean isFahrenheit = Utils.isFahrenheit(ctx);

        DetailItem feelsLikeItem = new DetailItem();
        feelsLikeItem.setIconId(R.drawable.forcast_temp);
        String text = isFahrenheit ? ctx.getString(R.string.text_feels_like) + " " + Math.round(currentWeather.getApparentTemperature()) + "°" + ctx.getString(R.string.temperature_f) : ctx.getString(R.string.text_feels_like) + " " + Math.round(Utils.fahrenheitToCelsius(currentWeather.getApparentTemperature())) + "°" + ctx.getString(R.string.temperature_c);
        feelsLikeItem.setText(text);
        details.add(feelsLikeItem);

        DetailItem precipChanceItem = new DetailItem();
        // The label follows the icon: Rain when Utils.getCurrentPrecipIconId returns
        // ic_rain_clear, Snow for any other icon. The probability is a 0–1 fraction, so 0.37
        // becomes 37.0 and rounds to "37%".
        precipChanceItem.setIconId(Utils.getCurrentPrecipIconId(currentWeather));
        if (precipChanceItem.getIconId() == R.drawable.ic_rain_clear) {
            text = ctx.getString(R.string.text_rain) + ": " + Math.round((currentWeather.getPrecipProbability() * 100.0)) + "%";
        } else {
            text = ctx.getString(R.string.text_snow) + ": " + Math.round((currentWeather.getPrecipProbability() * 100.0)) + "%";
        }
        precipChanceItem.setText(text);
        details.add(precipChanceItem);

        DetailItem precipItem = new DetailItem();
        precipItem.setIconId(R.drawable.forcast_precip_2);
        text = ctx.getString(R.string.text_precipitation) + " " + Utils.formatPrecipitationDefault(ctx, currentWeather.getPrecipIntensity());
        precipItem.setText(text);
        details.add(precipItem);

        DetailItem humidityItem = new DetailItem();
        humidityItem.setIconId(R.drawable.forcast_humidity);
        humidityItem.setText(ctx.getString(R.string.text_humidity) + " " + Math.round((currentWeather.getHumidity() * 100.0)) + "%");
        details.add(humidityItem);

        DetailItem dewPointItem = new DetailItem();
        dewPointItem.setIconId(R.drawable.forcast_dew_point);
        text = isFahrenheit ? ctx.getString(R.string.text_dew_point) + ": " + Math.round(currentWeather.getDewPoint()) + "°" + ctx.getString(R.string.temperature_f) : ctx.getString(R.string.text_dew_point) + ": " + Math.round(Utils.fahrenheitToCelsius(currentWeather.getDewPoint())) + "°" + ctx.getString(R.string.temperature_c);
        dewPointItem.setText(text);
        details.add(dewPointItem);

        DetailItem cloudCoverItem = new DetailItem();
        cloudCoverItem.setIconId(R.drawable.forcast_cloud_cover);
        cloudCoverItem.setText(ctx.getText(R.string.text_cloud_cover) + " " + Math.round((currentWeather.getCloudCover() * 100.0)) + "%");
        details.add(cloudCoverItem);

        DetailItem uvItem = new DetailItem();
        uvItem.setIconId(R.drawable.forcast_uv_index);
        uvItem.setText(Utils.formatUvIndexText(ctx, currentWeather.getUvIndex()));
        details.add(uvItem);

        DetailItem windItem = new DetailItem();
        windItem.setIconId(R.drawable.forcast_wind);
        windItem.setText(ctx.getString(R.string.text_wind_speed) + " " + Utils.formatWindSpeed(ctx, currentWeather.getWindSpeed()));
        details.add(windItem);
        // The gust row is added only for a positive gust. A zero or negative gust drops the row,
        // and the list then has one item fewer.
        if (currentWeather.getWindGust() > 0.0) {
            DetailItem gustItem = new DetailItem();
            gustItem.setIconId(R.drawable.forcast_wind_gush_2);
            gustItem.setText(ctx.getString(R.string.text_wind_gush) + " " + Utils.formatWindSpeed(ctx, currentWeather.getWindGust()));
            details.add(gustItem);
        }
        DetailItem pressureItem = new DetailItem();
        pressureItem.setIconId(R.drawable.forcast_pressure);
        pressureItem.setText(ctx.getString(R.string.text_chance_of_pressure) + " " + Utils.formatPressure(ctx, currentWeather.getPressure()));
        details.add(pressureItem);

        DetailItem windDirectionItem = new DetailItem();
        windDirectionItem.setIconId(R.drawable.forcast_wind_dir);
        windDirectionItem.setText(ctx.getString(R.string.text_chance_of_wind) + " " + Utils.getCompassDirectionLocalized(currentWeather.getWindBearing(), ctx));
        details.add(windDirectionItem);
        return details;
    }

    /**
     * Builds a WeatherObj that holds only the hours of the first calendar day in the hourly data,
     * in the location's offset. It returns null when hourly data is missing or empty, or when the
     * offset string is not a number. Callers pass the result to the detail fragments as it is, so
     * those fragments may receive null.
     */
    private WeatherObj buildTodayForecast() {
        WeatherObj todayWeather = new WeatherObj();
        todayWeather.setTimezone(weather.getTimezone());
        todayWeather.setOffset(weather.getOffset());
        ArrayList todayHourly = new ArrayList<>();
        if (weather.getHourly() == null) {
            return null;
        }
        ArrayList<DataHour> hourlyList = weather.getHourly().getData();
        if (hourlyList == null || hourlyList.size() <= 0) {
            return null;
        }
        DataHour firstHour = hourlyList.get(0);
        String date = "";
        int offset;
        try {
            // The offset is in hours and becomes milliseconds. For example "-7" gives -7 ×
            // 3,600,000 = -25,200,000. A float input keeps half-hour zones exact.
            offset = (int) (Float.parseFloat(todayWeather.getOffset()) * 60f * 60f * 1000f);
        } catch (NumberFormatException e) {
            return null;
        }
        // Only the day-of-month is compared, with times in seconds turned into milliseconds. For
        // example, a list starting at 22:00 keeps 22:00 and 23:00, then stops at the first hour of
        // the next day.
        date = DateTimeUtils.formatWithPattern(firstHour.getTime() * 1000, offset, "dd");
        // Keep only the hours that fall on the same day as the first one
        for (DataHour hour : hourlyList) {
            String hourDate = DateTimeUtils.formatWithPattern(hour.getTime() * 1000, offset, "dd");
            if (date.equals(hourDate)) {
                todayHourly.add(hour);
            } else {
                break;
            }
        }
        HourlyData hourly = new HourlyData();
        hourly.setData(todayHourly);
        todayWeather.setHourly(hourly);
        return todayWeather;
    }

    /**
     * Builds the rows of the daily dialog from todayData: precipitation chance, precipitation,
     * humidity, dew point, cloud cover, UV, wind speed, an optional gust, pressure, wind
     * direction, sunrise, sunset and moon phase, giving 11 to 13 rows. The unit choice comes from
     * isFahrenheit(), while buildCurrentDetails uses Utils.isFahrenheit(ctx).
     */
    private ArrayList buildDailyDetails() {
        ArrayList detailItemDailies = new ArrayList<>();
        Context ctx = getContext();
        boolean fahrenheitPref = isFahrenheit();

        DetailItem precipChanceItem = new DetailItem();
        precipChanceItem.setIconId(Utils.getDailyPrecipIconId(todayData));
        String text1;
        if (precipChanceItem.getIconId() == R.drawable.ic_rain_clear) {
            text1 = ctx.getString(R.string.text_rain) + ": " + Math.round((todayData.getPrecipProbability() * 100.0)) + "%";
        } else {
            text1 = ctx.getString(R.string.text_snow) + ": " + Math.round((todayData.getPrecipProbability() * 100.0)) + "%";
        }
        precipChanceItem.setText(text1);
        detailItemDailies.add(precipChanceItem);

        DetailItem precipItem = new DetailItem();
        precipItem.setIconId(R.drawable.forcast_precip_2);
        precipItem.setText(ctx.getString(R.string.text_precipitation) + " " + Utils.formatPrecipitationDefault(ctx, todayData.getPrecipIntensity()));
        detailItemDailies.add(precipItem);

        DetailItem humidityItem = new DetailItem();
        humidityItem.setIconId(R.drawable.forcast_humidity);
        humidityItem.setText(ctx.getString(R.string.text_humidity) + " " + Math.round((todayData.getHumidity() * 100.0)) + "%");
        detailItemDailies.add(humidityItem);

        DetailItem dewPointItem = new DetailItem();
        dewPointItem.setIconId(R.drawable.forcast_dew_point);
        String dpText = fahrenheitPref ? ctx.getString(R.string.text_dew_point) + ": " + Math.round(todayData.getDewPoint()) + "°" + ctx.getString(R.string.temperature_f) : ctx.getString(R.string.text_dew_point) + ": " + Math.round(Utils.fahrenheitToCelsius(todayData.getDewPoint())) + "°" + ctx.getString(R.string.temperature_c);
        dewPointItem.setText(dpText);
        detailItemDailies.add(dewPointItem);

        DetailItem cloudCoverItem = new DetailItem();
        cloudCoverItem.setIconId(R.drawable.forcast_cloud_cover);
        cloudCoverItem.setText(ctx.getText(R.string.text_cloud_cover) + " " + Math.round((todayData.getCloudCover() * 100.0)) + "%");
        detailItemDailies.add(cloudCoverItem);

        DetailItem uvItem = new DetailItem();
        uvItem.setIconId(R.drawable.forcast_uv_index);
        uvItem.setText(Utils.formatUvIndexText(ctx, todayData.getUvIndex()));
        detailItemDailies.add(uvItem);

        DetailItem windItem = new DetailItem();
        windItem.setIconId(R.drawable.forcast_wind);
        windItem.setText(ctx.getString(R.string.text_wind_speed) + " " + Utils.formatWindSpeed(ctx, todayData.getWindSpeed()));
        detailItemDailies.add(windItem);
        if (todayData.getWindGust() > 0.0) {
            DetailItem gustItem = new DetailItem();
            gustItem.setIconId(R.drawable.forcast_wind_gush_2);
            gustItem.setText(ctx.getString(R.string.text_wind_gush) + " " + Utils.formatWindSpeed(ctx, todayData.getWindGust()));
            detailItemDailies.add(gustItem);
        }
        DetailItem pressureItem = new DetailItem();
        pressureItem.setIconId(R.drawable.forcast_pressure);
        pressureItem.setText(ctx.getString(R.string.text_chance_of_pressure) + " " + Utils.formatPressure(ctx, todayData.getPressure()));
        detailItemDailies.add(pressureItem);

        DetailItem windDirectionItem = new DetailItem();
        windDirectionItem.setIconId(R.drawable.forcast_wind_dir);
        windDirectionItem.setText(ctx.getString(R.string.text_chance_of_wind) + " " + Utils.getCompassDirectionLocalized(todayData.getWindBearing(), ctx));
        detailItemDailies.add(windDirectionItem);

        DetailItem sunriseItem = new DetailItem();
        sunriseItem.setIconId(R.drawable.forcast_time_sunrise_rs);
        // Sunrise and sunset are formatted with timezoneOffsetMs, so the times follow the
        // location's offset set in updateUI rather than the device zone.
        sunriseItem.setText(ctx.getString(R.string.text_sun_rise) + " " + Utils.formatTime(ctx, todayData.getSunriseTime(), timezoneOffsetMs));
        detailItemDailies.add(sunriseItem);

        DetailItem sunsetItem = new DetailItem();
        sunsetItem.setIconId(R.drawable.forcast_time_sunset_rs);
        sunsetItem.setText(ctx.getString(R.string.text_sun_set) + " " + Utils.formatTime(ctx, todayData.getSunsetTime(), timezoneOffsetMs));
        detailItemDailies.add(sunsetItem);

        // The moon phase is stored as a string and parsed as a double. If the parse or the name
        // lookup throws, the row is left out and the error is logged, and the other rows are still
        // returned.
        try {
            DetailItem moonPhaseItem = new DetailItem();
            moonPhaseItem.setIconId(R.drawable.forcast_moon_phases);
            moonPhaseItem.setText(ctx.getString(R.string.text_moon_phase) + " " + Utils.getMoonPhaseName(Double.parseDouble(todayData.getMoonPhase()), ctx));
            detailItemDailies.add(moonPhaseItem);
        } catch (Exception e) {
            Log.d("[wtapp]", "parse moom phases error: " + e.getMessage(), e);
        }
        return detailItemDailies;
    }

    /**
     * Packs the address, the save flag and the page index into the arguments, so a recreated
     * fragment can restore them in onCreateView. A null address is allowed; onCreateView then
     * falls back to a current-location address.
     */
    public static CurrentWeatherFragment newInstance(Address model, boolean hasSaveToDb, int pageIndex) {
        CurrentWeatherFragment fragment = new CurrentWeatherFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", hasSaveToDb);
        args.putSerializable("Address", model);
        args.putInt("IsPageCount", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the multi-day screen with the full daily list, the timezone id, the offset, the
     * address name and the coordinates, plus today's hourly slice from buildTodayForecast. The
     * address must have geometry and location, or the getLat and getLng calls throw. The drawer is
     * locked closed before the new fragment is shown.
     */
    private void openDayDetail() {
        activity.forecastFrag = new DailyForecastFragment();
        Bundle daysData = new Bundle();
        daysData.putSerializable("key_weather_day", dailyData);
        daysData.putString("key_weather_timezone", timezoneId);
        daysData.putInt("key_weather_pos_offset", timezoneOffsetMs);
        daysData.putString("key_weather_address_name", address.getFormatted_address());
        daysData.putDouble("key_longitude", address.getGeometry().getLocation().getLng());
        daysData.putDouble("key_latitude", address.getGeometry().getLocation().getLat());
        activity.forecastFrag.setArguments(daysData);
        activity.forecastFrag.setWeatherObj(buildTodayForecast());
        NavigationFrag.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        activity.showFragment(activity.forecastFrag, true);
    }

    /**
     * With hourly data present, opens the hourly screen with the whole hourly list, timezone,
     * offset and address name. With no hourly data it starts a network load instead, so a tap
     * before the first update retries the fetch.
     */
    private void openHourlyDetail() {
        if (hourlyData != null && hourlyData.size() > 0) {
            activity.nextHoursFrag = new HourlyForecastFragment2();
            Bundle hoursData = new Bundle();
            hoursData.putSerializable("key_weather_hourly_option", hourlyData);
            hoursData.putString("key_weather_timezone", timezoneId);
            hoursData.putInt("key_weather_pos_offset", timezoneOffsetMs);
            hoursData.putString("key_weather_address_name", address.getFormatted_address());
            activity.nextHoursFrag.setArguments(hoursData);
            NavigationFrag.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            activity.showFragment(activity.nextHoursFrag, true);
        } else {
            // No hourly data cached — fetch from network
            loadWeatherFromNetwork();
        }
    }

    /**
     * Exceptions are swallowed, so a tab tap before the hourly views are ready changes only the
     * tab colours.
     */
    private void updateHourlyListSafely() {
        try {
            updateHourlyList();
        } catch (Exception e) {
        }
    }

    /**
     * The loading flags are set and the 15-second timeout scheduled before loadUrl, so the timeout
     * covers the whole load. A missing geometry or location throws inside the try and is only
     * logged, which leaves both flags as they were. It does nothing when no WebView exists.
     */
    private void loadRadar() {
        try {
            if (radarWebView != null) {
                double lat = address.getGeometry().getLocation().getLat();
                double lng = address.getGeometry().getLocation().getLng();
                String url = AlternateRadarTypeFactory.buildRadarUrl(getContext(), lat, lng);
                radarLoaded = false;
                radarLoading = true;
                scheduleRadarTimeout();
                radarWebView.loadUrl(url);
            }
        } catch (Exception e) {
            Log.d("[wtapp]", "reload radar when unit temper change got error", e);
        }
    }

    /**
     * Returns without a request when the address has no coordinates. Any earlier fetch task is
     * cancelled, so only the newest one can reach onPostExecute. WeatherFetchTask checks the store
     * again and requests from the server only when the stored data is not fresh.
     */
    private void loadWeatherFromNetwork() {
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            return;
        }
        double lng = address.getGeometry().getLocation().getLng();
        double lat = address.getGeometry().getLocation().getLat();

        DebugLog.logd("\nlatitude, longitude: " + lat + "," + lng);
        try {
            if (weatherFetchTask != null) {
                weatherFetchTask.cancel(true);
            }
            String key = address.getLocationKey();
            weatherFetchTask = new CurrentWeatherFragment.WeatherFetchTask(getContext(), key, lng, lat);
            weatherFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } catch (Exception e) {
        }
    }

    /**
     * Reads the stored weather for the location key on a pool thread and passes it through
     * trimHourlyToNextHours. onPostExecute then decides between showing it and fetching new data.
     */
    private class CachedWeatherTask extends AsyncTask<String, Integer, WeatherObj> {

        private Context context;
        private String locationKey;

        public CachedWeatherTask(Context context, String locationKey) {
            this.context = context;
            this.locationKey = locationKey;
        }

        @Override
        protected WeatherObj doInBackground(String... strings) {
            return Utils.trimHourlyToNextHours(AppModule.getInstants().getWeatherData(getContext(), locationKey));
        }

        @Override
        protected void onPostExecute(WeatherObj cachedWeatherObj) {
            // The fragment may have gone away while the read ran, so a stale result is dropped
            // before any view is touched.
            if (isStale()) {
                return;
            }
            if (cachedWeatherObj != null) {
                // The background is taken from the stored icon even when the data is old, so the
                // page has a matching background while the network load runs.
                activity.setBackgroundRes(Utils.getWidgetIconId(cachedWeatherObj.getCurrently().getIcon()));
                // Check if cached data is stale (older than 30 minutes)
                boolean isStale = (System.currentTimeMillis() - cachedWeatherObj.getUpdatedTime()) > 30 * 60 * 1000;
                if (isStale) {
                    loadWeatherFromNetwork();
                } else {
                    try {
                        updateUI(cachedWeatherObj);
                    } catch (Exception e) {
                        // If updateUI throws on this record, the crash is reported and the stored
                        // record is deleted, so the next load does not fail on the same data.
                        ErrorReporter.recordCrash(e);
                        AppModule.getInstants().clearWeatherData(getContext(), cachedWeatherObj);
                    }
                    showErrorIcon(true);
                }
            } else {
                loadWeatherFromNetwork();
            }

        }
    }

    /**
     * Used by loadWeatherFromNetwork: it reads the stored record again off the main thread.
     * onPostExecute either shows that record or sends a server request, and the answer arrives
     * later in onSuccess or onError.
     */
    private class WeatherFetchTask extends AsyncTask<String, Integer, WeatherObj> {
        private Context context;
        private String locationKey;
        double longitude;
        double latitude;

        public WeatherFetchTask(Context context, String locationKey, double longitude, double latitude) {
            this.context = context;
            this.locationKey = locationKey;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        @Override
        protected WeatherObj doInBackground(String... strings) {
            return Utils.trimHourlyToNextHours(AppModule.getInstants().getWeatherData(context, locationKey));
        }

        @Override
        protected void onPostExecute(WeatherObj cachedWeatherObj) {
            if (isStale()) {
                return;
            }
            // Cached data younger than 30 minutes is used without a request
            boolean cacheFresh = false;
            if (cachedWeatherObj != null) {
                // The comparison is strict, so data exactly 1,800,000 ms old counts as not fresh
                // here. A null record always counts as not fresh.
                cacheFresh = (System.currentTimeMillis() - cachedWeatherObj.getUpdatedTime()) < 30 * 60 * 1000;
            }
            if (!cacheFresh) {
                // With a connection, a progress dialog is shown and the request is sent; onSuccess
                // and onError dismiss the dialog. Without one, the page shows the default
                // background, stops the refresh spinner and shows a toast instead.
                if (Utils.isNetworkConnected(context)) {
                    Utils.showProgressDialog(context, context.getString(R.string.wait_update_data));
                    weatherRequest.getWeatherData(latitude, longitude, 0);
                } else {
                    activity.setBackgroundRes(R.drawable.widget_bg_day_default);
                    swipeRefresh.setRefreshing(false);
                    showErrorIcon(true);
                    UtilsLib.showToast(context, context.getString(R.string.network_connection_lost));
                }
            } else {
                DebugLog.logd("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(cachedWeatherObj.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                try {
                    // Same handling as in CachedWeatherTask: a failing record is reported and
                    // removed from the store. The spinner is still stopped and the location
                    // control re-enabled afterwards.
                    updateUI(cachedWeatherObj);
                } catch (Exception e) {
                    ErrorReporter.recordCrash(e);
                    AppModule.getInstants().clearWeatherData(context, cachedWeatherObj);
                }
                swipeRefresh.setRefreshing(false);
                activity.setLocationClickable(true);
                showErrorIcon(true);
                return;
            }
        }
    }

    /**
     * The Handler is created on first use on the calling thread's looper. Removing earlier
     * callbacks first keeps one pending timeout per page, so each new load restarts the 15,000 ms
     * window.
     */
    private void scheduleRadarTimeout() {
        if (radarTimeoutHandler == null) radarTimeoutHandler = new Handler();
        radarTimeoutHandler.removeCallbacks(radarTimeoutTask);
        radarTimeoutHandler.postDelayed(radarTimeoutTask, 15000);
    }

    /**
     * Fills the shared dialog layout with the current conditions. The title is currentWeather's
     * time, which updateUI sets to the device's current time, formatted in the location offset.
     * The subtitle is hidden, and the list rows come from buildCurrentDetails.
     */
    private void showTodayDialog() {
        Context ctx = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View dialogView = inflater.inflate(R.layout.item_weather_details_dialog, null);
        builder.setView(dialogView);

        ImageView closeBtn = dialogView.findViewById(R.id.ivClose);
        ImageView iconView = dialogView.findViewById(R.id.ivIcon);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rvDialogDetails);
        TextView titleText = dialogView.findViewById(R.id.tvDialogTitle);
        TextView subText = dialogView.findViewById(R.id.tvSub);
        TextView tempText = dialogView.findViewById(R.id.tvDialogTemp);
        TextView summaryText = dialogView.findViewById(R.id.tvWeatherSummary);

        AlertDialog dialog = builder.create();
        closeBtn.setOnClickListener(v -> dismissTodayDialog(dialog, v));

        titleText.setText(Utils.formatTime(ctx, currentWeather.getTime(), timezoneOffsetMs));
        subText.setVisibility(View.GONE);

        boolean isFahrenheit = Utils.isFahrenheit(ctx);
        // Rounding happens after conversion in the Celsius branch, so the value shown matches the
        // main temperature text set in updateUI.
        tempText.setText((isFahrenheit ? Math.round(currentWeather.getTemperature()) : Math.round(Utils.fahrenheitToCelsius(currentWeather.getTemperature()))) + "°");
        iconView.setImageResource(Utils.getSmallIconId(currentWeather.getIcon()));
        Utils.setTextAutoTranslate(getContext(), currentWeather.getSummary(), summaryText);

        ArrayList details = buildCurrentDetails();
        IconListAdapter adapter = new IconListAdapter(ctx, details);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        dialog.show();
    }

    /**
     * Same layout as showTodayDialog, but titled with the temperature string and showing today's
     * low and high. For example, 41.4 and 59.6 in Fahrenheit give "41° ~ 60°". The rows come from
     * buildDailyDetails.
     */
    private void showDailyDialog() {
        Context ctx = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.item_weather_details_dialog, null);
        builder.setView(dialogView);

        ImageView closeBtn = dialogView.findViewById(R.id.ivClose);
        ImageView iconView = dialogView.findViewById(R.id.ivIcon);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rvDialogDetails);
        TextView titleText = dialogView.findViewById(R.id.tvDialogTitle);
        TextView subText = dialogView.findViewById(R.id.tvSub);
        TextView tempText = dialogView.findViewById(R.id.tvDialogTemp);
        TextView summaryText = dialogView.findViewById(R.id.tvWeatherSummary);

        AlertDialog dialog = builder.create();
        closeBtn.setOnClickListener(v -> dismissDailyDialog(dialog, v));

        subText.setVisibility(View.GONE);
        titleText.setText(R.string.text_temperature);

        boolean fahrenheit = isFahrenheit();
        long minTemp, maxTemp;
        if (fahrenheit) {
            minTemp = Math.round(todayData.getTemperatureMin());
            maxTemp = Math.round(todayData.getTemperatureMax());
        } else {
            minTemp = Math.round(Utils.fahrenheitToCelsius(todayData.getTemperatureMin()));
            maxTemp = Math.round(Utils.fahrenheitToCelsius(todayData.getTemperatureMax()));
        }
        tempText.setText(minTemp + "° ~ " + maxTemp + "°");
        iconView.setImageResource(Utils.getSmallIconId(todayData.getIcon()));
        Utils.setTextAutoTranslate(getContext(), todayData.getSummary(), summaryText);

        ArrayList details = buildDailyDetails();
        IconListAdapter adapter = new IconListAdapter(ctx, details);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        dialog.show();
    }

    /**
     * Moves the single shared banner view into this page's contentGroup. The banner can sit in one
     * parent at a time, so it is removed from its previous holder first, and a FrameLayout two
     * levels above that holder is hidden. Nothing happens when the banner is hidden or is already
     * in this page.
     */
    private void showAdBanner(boolean delayContent) {
        if (AdManager.bannerHolder != null && AdManager.bannerHolder.getVisibility() == View.VISIBLE) {
            ViewGroup holder = (ViewGroup) AdManager.bannerHolder.getParentView();
            if (holder != contentGroup) {
                if (holder != null) {
                    holder.removeAllViews();
                    // remove grand parentView
                    ViewGroup holderParent = (ViewGroup) holder.getParent();
                    if (holderParent != null) {
                        ViewGroup grandParent = (ViewGroup) holderParent.getParent();
                        if (grandParent != null && grandParent instanceof FrameLayout) {
                            grandParent.setVisibility(View.GONE);
                        }
                    }
                }
                contentGroup.removeAllViews();
                contentGroup.addView(AdManager.bannerHolder.getView());
                if (delayContent) {
                    contentGroup.setVisibility(View.GONE);
                    sunGroup.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                    // Removing every pending uiHandler message first means only the latest
                    // showContentView fires, so quick page changes do not reveal content early.
                    uiHandler.removeCallbacksAndMessages(null);
                    uiHandler.postDelayed(() -> showContentView(), 1000);
                } else {
                    contentGroup.setVisibility(View.VISIBLE);
                    sunGroup.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }

                // hide because empty data
                if (weather == null || firstLoad) {
                    sunGroup.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Exactly one of the two icons is visible after each call: true shows the error icon, whose
     * click retries the load, and false shows the refresh icon.
     */
    private void showErrorIcon(boolean isShow) {
        if (isShow) {
            refreshIcon.setVisibility(View.GONE);
            errorIcon.setVisibility(View.VISIBLE);
        } else {
            refreshIcon.setVisibility(View.VISIBLE);
            errorIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Applies one WeatherObj to every view on the page and sets the fields other methods read:
     * weather, currentWeather, todayData, tomorrowData, the hourly and daily lists, timezoneId and
     * timezoneOffsetMs. The daily list needs at least two entries and the hourly object must be
     * present, or this throws partway. Each shown caller wraps it in try/catch and then deletes
     * the stored record.
     */
    private void updateUI(WeatherObj weatherObj) {
        DebugLog.logd("updateUI");
        if (weatherObj == null) return;
        if (saveToDatabase) {
            PrefHelper.saveObjectSPR(weatherObj, "key_weather_added_database_weather", getContext());
        }
        this.weather = weatherObj;
        try {
            // An offset that does not parse leaves the previous timezoneOffsetMs, or 0 on the
            // first update, in place.
            this.timezoneOffsetMs = (int) (Float.parseFloat(weatherObj.getOffset()) * (60 * 60 * 1000));
        } catch (NumberFormatException e) {
            // ignore
        }
        mainScroll.fullScroll(View.FOCUS_UP);
        adScroll.fullScroll(View.FOCUS_UP);
        currentWeather = weatherObj.getCurrently();
        // The current time in seconds replaces the reading's own time. The date line, the today
        // dialog title and the sun progress therefore all use the device clock.
        currentWeather.setTime(System.currentTimeMillis() / 1000);
        this.timezoneId = weatherObj.getTimezone();

        // For the current location the device time zone offset is used
        if (saveToDatabase && address.isCurrentAddress) {
            // The device zone includes daylight saving when it is in effect. For example, a zone
            // one hour ahead of UTC during summer time gives 3,600,000 + 3,600,000 = 7,200,000 ms.
            // The saved value is what later reads of "key_weather_home_address_offset" see.
            int timeZoneOffset = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                timeZoneOffset += TimeZone.getDefault().getDSTSavings();
            }
            if (timezoneOffsetMs != timeZoneOffset) {
                timezoneOffsetMs = timeZoneOffset;
            }
            PrefHelper.saveIntSPR("key_weather_home_address_offset", timezoneOffsetMs, getContext());
        }
        summaryText.setText(Utils.translateTextOrTrim(currentWeather.getSummary(), getContext()));
        summaryText.setSelected(true);

        this.hourlyData = weatherObj.getHourly().getData();
        this.dailyData = weatherObj.getDaily().getData();
        // Index 0 is taken as today and index 1 as tomorrow. A daily list with fewer than two days
        // throws IndexOutOfBoundsException here.
        todayData = weatherObj.getDaily().getData().get(0);
        tomorrowData = weatherObj.getDaily().getData().get(1);

        // The 24-hour branch formats the date line from currentWeather's time in the location
        // offset. The 12-hour branch uses DateTimeUtils.formatCurrentTime with the same offset and
        // upper-cases the sunrise and sunset markers, so "06:12 am" becomes "06:12 AM".
        if (!is12HourFormat()) {
            String sunriseTime = DateTimeUtils.formatWithPattern((weatherObj.getDaily().getData().get(0).getSunriseTime() * 1000), timezoneOffsetMs, "HH:mm");
            String sunsetTime = DateTimeUtils.formatWithPattern((weatherObj.getDaily().getData().get(0).getSunsetTime() * 1000), timezoneOffsetMs, "HH:mm");
            sunriseText.setText(sunriseTime);
            sunsetText.setText(sunsetTime);
            String time = DateTimeUtils.formatWithPattern(currentWeather.getTime() * 1000, timezoneOffsetMs, "HH:mm, EEE " + DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMMMd"));
            dateText.setText(time);
        } else {
            String sunriseTime = DateTimeUtils.formatWithPattern((weatherObj.getDaily().getData().get(0).getSunriseTime() * 1000), timezoneOffsetMs, "hh:mm a");
            String sunsetTime = DateTimeUtils.formatWithPattern((weatherObj.getDaily().getData().get(0).getSunsetTime() * 1000), timezoneOffsetMs, "hh:mm a");
            sunriseText.setText(sunriseTime.toUpperCase());
            sunsetText.setText(sunsetTime.toUpperCase());
            String time = DateTimeUtils.formatCurrentTime(timezoneOffsetMs, "hh:mm a, EEE " + DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMMMd"));
            dateText.setText(time);
        }

        String unit;
        if (isFahrenheit()) {
            unit = "°" + getContext().getString(R.string.temperature_f);

            tempText.setText("" + Math.round(currentWeather.getTemperature()));
            tempUnitText.setText(unit);
            minTempText.setText(Math.round(todayData.getTemperatureMin()) + "°");
            maxTempText.setText(Math.round(todayData.getTemperatureMax()) + "°");
        } else {
            unit = "°" + getContext().getString(R.string.temperature_c);

            tempText.setText("" + Math.round(Utils.fahrenheitToCelsius(currentWeather.getTemperature())));
            tempUnitText.setText(unit);
            minTempText.setText(Math.round(Utils.fahrenheitToCelsius(todayData.getTemperatureMin())) + "°");
            maxTempText.setText(Math.round(Utils.fahrenheitToCelsius(todayData.getTemperatureMax())) + "°");
        }
        int windUnit = PrefHelper.getIntSPR("key_weather_wind_speed_unit", getContext(), 0);
        // The wind unit preference is 0 for km/h, 1 for mph, and any other value for m/s. Source
        // speeds are converted from mph. onLoadFinished and bindHourItem use the same mapping.
        if (windUnit == 0) {
            windSpeedText.setText(Math.round(Utils.mphToKmh(currentWeather.getWindSpeed())) + " " + getContext().getString(R.string.unit_kph));
            dailyWindSpeedText.setText(Math.round(Utils.mphToKmh(todayData.getWindSpeed())) + " " + getContext().getString(R.string.unit_kph));
        } else if (windUnit == 1) {
            windSpeedText.setText(Math.round((currentWeather.getWindSpeed())) + " " + getContext().getString(R.string.text_mph));
            dailyWindSpeedText.setText(Math.round((todayData.getWindSpeed())) + " " + getContext().getString(R.string.text_mph));
        } else {
            windSpeedText.setText(String.valueOf(Math.round(Utils.mphToMs(currentWeather.getWindSpeed()))) + " " + getContext().getString(R.string.text_m_s));
            dailyWindSpeedText.setText(Math.round((Utils.mphToMs(todayData.getWindSpeed()))) + " " + getContext().getString(R.string.text_m_s));
        }
        // With zero wind the direction arrow is hidden, since a bearing without wind would be
        // meaningless.
        if (currentWeather.getWindSpeed() > 0.0) {
            windDirectionView.setVisibility(View.VISIBLE);
            windDirectionView.setDegree(currentWeather.getWindBearing());
            windDirectionView.invalidate();
        } else {
            windDirectionView.setVisibility(View.GONE);
        }
        // Right-to-left layouts put the percent sign first. For example, a cloud cover of 0.4
        // shows as "%40" instead of "40%".
        if (isRtlLayout()) {
            cloudCoverText.setText("%" + Math.round((todayData.getCloudCover() * 100.0)));
            humidityText.setText("%" + Math.round((todayData.getHumidity() * 100.0)));
            precipChanceText.setText("%" + Math.round((todayData.getPrecipProbability() * 100.0)));
        } else {
            cloudCoverText.setText(Math.round((todayData.getCloudCover() * 100.0)) + "%");
            humidityText.setText(Math.round((todayData.getHumidity() * 100.0)) + "%");
            precipChanceText.setText(Math.round((todayData.getPrecipProbability() * 100.0)) + "%");
        }
        if (Utils.isEnglishLocale(getContext())) {
            useImperialUnits = true;
        } else {
            useImperialUnits = false;
        }

        humidityValueText.setText(Math.round((currentWeather.getHumidity() * 100.0)) + "%");
        // updateHourlyList draws nothing when fewer than 25 hours are present. refreshChart
        // rebuilds the daily bars from the new weather field.
        updateHourlyList();
        refreshChart();

        windBearingText.setText(Utils.getCompassDirection(todayData.getWindBearing(), getContext()));
        uvText.setText(currentWeather.getUvIndex());
        weatherIcon.setImageResource(Utils.getSmallIconId(currentWeather.getIcon()));
        activity.setBackgroundRes(Utils.getWidgetIconId(currentWeather.getIcon()));
        uvIndexText.setText(todayData.getUvIndex());
        precipIntensityText.setText(Utils.formatPrecipitationDefault(getContext(), todayData.getPrecipIntensity()));
        int precipIconId = Utils.getDailyPrecipIconId(todayData);
        precipIcon.setImageResource(precipIconId);
        // Disable stopping the swipeRefresh if scrolling vertically
        mainScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                swipeRefresh.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // The listener of the previous update is removed, so one listener runs on each scroll.
        if (scrollListener != null) {
            mainScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (mainScroll.getScrollY() == 0)
                    swipeRefresh.setEnabled(true);
                else
                    swipeRefresh.setEnabled(false);

            }
        };
        mainScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        // Calculate sun progress
        DayData todayData = (DayData) dailyData.get(0);
        // Sunrise, sunset and now are all in seconds, and the percentage of daylight elapsed
        // drives the circular progress. For example, a day length of 43,200 s with now 10,800 s
        // after sunrise gives 10,800 × 100 / 43,200 = 25. A zero day length leaves 0. Values
        // before sunrise clamp to 0 and values after sunset clamp to 100.
        int dayLength = (int) (todayData.getSunsetTime() - todayData.getSunriseTime());
        long time = weather.getCurrently().getTime();
        int sunTime = 0;
        if (dayLength != 0)
            sunTime = (int) (((time - todayData.getSunriseTime()) * 100) / dayLength);

        sunProgress.setMax(100);
        if (sunTime < 0 || sunTime > 100) {
            if (sunTime > 100)
                sunProgress.setProgress(100);
            if (sunTime < 0)
                sunProgress.setProgress(0);
        } else {
            sunProgress.setProgress(sunTime);
        }
        // Only the first four pages load a live radar. Posting to the main looper runs
        // tryLoadRadar after this update returns, and the loading flags there prevent a second
        // load.
        if (pageIndex < 4 && !adsDisabled) {
            new Handler(Looper.getMainLooper()).post(() -> {
                tryLoadRadar();
            });
        }
        firstLoad = false;

        // The sun card may have been hidden by showAdBanner while there was no data. It is shown
        // again once the banner sits in this page.
        if (sunGroup.getVisibility() == View.GONE && contentGroup.getChildCount() > 0) {
            sunGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces whatever radarContainer holds with a new WebView and shows the placeholder until a
     * page finishes loading. Both flags are reset, so a later loadRadar is allowed to start. It
     * returns at once when the view hierarchy does not exist.
     */
    private void setupRadarWebView() {
        if (!viewCreated) return;
        try {
            radarWebView = new WebView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            radarWebView.setLayoutParams(lp);
            radarContainer.removeAllViews();
            radarContainer.addView(radarWebView);
            radarPlaceholder.setVisibility(View.VISIBLE);

            radarWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                }
            });

            radarWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Each client callback returns first on a stale fragment, so a page finishing
                    // after the fragment is gone touches no views.
                    if (isStale()) return;
                    super.onPageFinished(view, url);
                    if (radarTimeoutHandler != null) {
                        radarTimeoutHandler.removeCallbacks(radarTimeoutTask);
                    }
                    // Loaded and no longer loading, with the timeout already removed. This blocks
                    // tryLoadRadar and setUserVisibleHint from starting the same load again.
                    radarLoaded = true;
                    radarLoading = false;
                    // Hide placeholder and show WebView content
                    radarPlaceholder.setVisibility(View.GONE);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (isStale()) return;
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    if (isStale()) return;
                    // The decision is left to SslHelper.shouldAllowSslError with the host
                    // activity. When it returns true the load proceeds; otherwise the default
                    // WebViewClient handling runs.
                    if (SslHelper.shouldAllowSslError(getActivity(), error)) {
                        handler.proceed();
                    } else {
                        super.onReceivedSslError(view, handler, error);
                    }
                }
            });

            radarLoaded = false;
            radarLoading = false;
            radarWebView.getSettings().setJavaScriptEnabled(true);
            radarWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            radarWebView.getSettings().setSupportZoom(true);
            radarWebView.getSettings().setAllowContentAccess(true);
        } catch (Exception e) {
            // If creating the WebView throws while no earlier one exists, the radar area is hidden
            // and HomeActivity is flagged. Pages created afterwards then hide their radar
            // container in onCreateView.
            if (radarWebView == null) {
                adContainer.setVisibility(View.GONE);
                HomeActivity.setRadarUnavailable(true);
            }
        }
    }

    /**
     * The selected tab icon gets the colorForecast_dark2 tint and the other two have their filters
     * cleared.
     */
    private void updateTabColors() {
        switch (selectedTab) {
            case 2:
                hourlyTabIcon.clearColorFilter();
                radarTabIcon.clearColorFilter();
                dailyTabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorForecast_dark2));
                break;
            case 3:
                hourlyTabIcon.clearColorFilter();
                dailyTabIcon.clearColorFilter();
                radarTabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorForecast_dark2));
                break;
            default:
                dailyTabIcon.clearColorFilter();
                radarTabIcon.clearColorFilter();
                hourlyTabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorForecast_dark2));
                break;
        }
    }

    /**
     * In right-to-left layouts the hourly strip starts at its right edge. After the item widths
     * are measured, a one-time scroll to the right runs after 100 ms. initialScrollDone is set
     * only when that scroll ran without error, so a failed attempt can be repeated on the next
     * measure.
     */
    @Override
    protected void onItemWidthsMeasured() {
        try {
            if (isRtlLayout() && !initialScrollDone) {
                hourlyScroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hourlyScroll.fullScroll(View.FOCUS_RIGHT);
                            initialScrollDone = true;
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Looks up every view and wires the listeners. It must run before any method that touches
     * views, which is why onCreateView calls it right after inflating. The unit label is set here
     * from the preference, so it is correct before any data arrives.
     */
    public void bindViews() {
        navLayout = rootView.findViewById(R.id.content_view);
        navLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openUserLocation();
            }
        });
        adViewLayout = rootView.findViewById(R.id.ad_view);
        mainLayout = rootView.findViewById(R.id.main_layout);
        adLayout = rootView.findViewById(R.id.ad_view_layout);
        mainLayout.setVisibility(View.VISIBLE);
        radarContainer = rootView.findViewById(R.id.map_container);
        adContainer = rootView.findViewById(R.id.ad_container);
        adFrame = rootView.findViewById(R.id.ad_frame);
        linkText = rootView.findViewById(R.id.link_caption);
        radarPlaceholder = rootView.findViewById(R.id.radar_placeholder);
        progressBar = rootView.findViewById(R.id.progressBar);
        menuIcon = rootView.findViewById(R.id.ivMenu);
        chart = rootView.findViewById(R.id.bar_chart);
        dailyChartList = rootView.findViewById(R.id.rvDailyCharts);
        titleText = rootView.findViewById(R.id.tvTitle);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mainScroll = rootView.findViewById(R.id.scroll);
        adScroll = rootView.findViewById(R.id.ad_scroll);
        dateText = rootView.findViewById(R.id.tvDate);
        tempText = rootView.findViewById(R.id.tvTemp);
        windSpeedText = rootView.findViewById(R.id.tvWind);
        summaryText = rootView.findViewById(R.id.tvWeatherSummary);
        weatherIcon = rootView.findViewById(R.id.ivWeatherIcon);
        errorIcon = rootView.findViewById(R.id.error_icon);
        refreshIcon = rootView.findViewById(R.id.refresh_icon);
        // The error icon doubles as a retry button through onRetryIconClick.
        errorIcon.setOnClickListener(v -> onRetryIconClick(v));
        rootView.findViewById(R.id.tvOpenToday).setOnClickListener(this);
        uvText = rootView.findViewById(R.id.tvUVIndex);
        humidityValueText = rootView.findViewById(R.id.tvValueHumidity);
        shareIcon = rootView.findViewById(R.id.iv_share);
        detailList = rootView.findViewById(R.id.rvDetails);
        View hourlyMore = rootView.findViewById(R.id.tvOpenHourly);
        View dailyMore = rootView.findViewById(R.id.tvOpenDaily);
        sunriseText = rootView.findViewById(R.id.tvSunRise);
        sunsetText = rootView.findViewById(R.id.tvSunSet);
        minTempText = rootView.findViewById(R.id.tvMinTemp);
        maxTempText = rootView.findViewById(R.id.tvMaxTemp);
        tempUnitText = rootView.findViewById(R.id.tvTempUnit);
        if (isFahrenheit()) {
            tempUnitText.setText("°" + getContext().getString(R.string.temperature_f));
        } else {
            tempUnitText.setText("°" + getContext().getString(R.string.temperature_c));
        }
        sunProgress = rootView.findViewById(R.id.cirseekbar);
        precipChanceText = rootView.findViewById(R.id.tvValuePrecipChance);
        precipIntensityText = rootView.findViewById(R.id.tvValuePrecipIntensity);
        humidityText = rootView.findViewById(R.id.tvValueHumidityDaily);
        windBearingText = rootView.findViewById(R.id.tvValueWindBearing);
        dailyWindSpeedText = rootView.findViewById(R.id.tvValueWindSpeed);
        uvIndexText = rootView.findViewById(R.id.tvValueUVIndex);
        precipIcon = rootView.findViewById(R.id.ivPrecipIcon);
        cloudCoverText = rootView.findViewById(R.id.tvValueCloudCover);
        rootView.findViewById(R.id.tvOpenDailyDetail).setOnClickListener(this);

        headerGroup = rootView.findViewById(R.id.sub_current_header);
        hourlyGroup = rootView.findViewById(R.id.sub_current_hourly);
        detailGroup = rootView.findViewById(R.id.sub_current_detail);
        precipGroup = rootView.findViewById(R.id.sub_current_precip);
        uvGroup = rootView.findViewById(R.id.sub_current_uv);
        progressBar.setVisibility(View.GONE);
        radarContainer.setBackgroundColor(Color.TRANSPARENT);
        adContainer.setOnClickListener(this);
        hourlyMore.setOnClickListener(this);
        dailyMore.setOnClickListener(this);
        detailList.setOnClickListener(this);
        linkText.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        titleText.setOnClickListener(this);
        mainScroll.fullScroll(View.FOCUS_UP);
        adScroll.fullScroll(View.FOCUS_UP);
        // Until the first updateUI replaces it, this listener lets the refresh layout intercept
        // touches on the main scroll.
        mainScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                swipeRefresh.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // Pull-to-refresh is enabled only when the main scroll view is at the very top. Otherwise
        // scrolling up would trigger a refresh. A listener added before is removed, so one
        // listener runs on each scroll.
        if (scrollListener != null) {
            mainScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (mainScroll.getScrollY() == 0)
                    swipeRefresh.setEnabled(true);
                else
                    swipeRefresh.setEnabled(false);

            }
        };
        mainScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        hourlyScroll = rootView.findViewById(R.id.hourly_scroll);
        windDirectionView = rootView.findViewById(R.id.wind_direct_view);
        hourlyTabIcon = rootView.findViewById(R.id.ic_hourly_tab);
        dailyTabIcon = rootView.findViewById(R.id.ic_daily_tab);
        radarTabIcon = rootView.findViewById(R.id.ic_radar_tab);
        // Colours the tabs for the starting selectedTab of 1 before the click listeners are
        // attached.
        updateTabColors();
        hourlyTabIcon.setOnClickListener(v -> onFirstTabClick(v));
        dailyTabIcon.setOnClickListener(v -> onSecondTabClick(v));
        radarTabIcon.setOnClickListener(v -> onThirdTabClick(v));
        sunGroup = rootView.findViewById(R.id.sunroll);
        contentGroup = rootView.findViewById(R.id.content);
        loadingView = rootView.findViewById(R.id.loading);
    }

    /**
     * Lays out the daily bars horizontally. The adapter receives the bar values together with the
     * raw daily list and timezone id, and this fragment as the click listener that gets
     * onItemClick.
     */
    public void setupDailyChart(ArrayList dailyItems) {
        DailyForecastAdapter adapter = new DailyForecastAdapter(getContext(), dailyItems, dailyData, timezoneId, this);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        dailyChartList.setLayoutManager(layoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        dailyChartList.setItemAnimator(animator);
        dailyChartList.setAdapter(adapter);

    }

    public void refreshChart() {
        updateDailyChart();
    }

    /**
     * Needs at least 25 hours and shows only the first 25, so a shorter list leaves the strip as
     * it was. populateHourlyViews inflates rows with item_hourly_current, and bindHourItem fills
     * each one.
     */
    public void updateHourlyList() {
        if (hourlyData == null || hourlyData.size() < 25) return;
        ArrayList items = new ArrayList();
        for (int i = 0; i < 25; i++) {
            items.add((DataHour) hourlyData.get(i));
        }
        populateHourlyViews(items, R.layout.item_hourly_current);
        setHourlyTemperatures(items);

    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    /**
     * Does nothing unless AdUtils.shouldShowAds allows ads. A page whose address is an ad page
     * shows the full ad; any other page takes the shared banner, with the content shown after a
     * one-second delay.
     */
    public void showAdOrRadar() {
        if (AdUtils.shouldShowAds(getContext())) {
            if (address.isAdView()) {
                AdUtils.showAdIn(getContext(), adViewLayout, AdManager.adView);
                adScroll.fullScroll(View.FOCUS_UP);
            } else
                showAdBanner(true);
        }
    }

    /**
     * Only the ll_hourly row id is handled, opening the hourly detail screen; other ids are
     * ignored.
     */
    public void onViewClick(View v, boolean isCurrentHour) {
        switch (v.getId()) {
            case R.id.ll_hourly:
                openHourlyDetail();
                break;
        }
    }

    /**
     * Builds one bar per day in the display unit. The bar length is the day's high minus low, and
     * after the loop every item gets the overall widest spread and the overall highest and lowest
     * temperatures. For example, days of 41–60 and 50–70 give spreads 19 and 20, so both bars get
     * progressMax 20, tempMax 70 and tempMin 41 and share one scale.
     */
    public void updateDailyChart() {
        if (weather == null) {
            return;

        } else if (weather.getDaily() == null) {
            return;

        } else if (weather.getDaily().getData().isEmpty()) {
            return;
        }
        // minTemp starts at 5000 and maxTemp at -5000, so the first real low and high always
        // replace them.
        int maxVal = 0;
        long maxTemp = -5000;
        long minTemp = 5000;
        ArrayList dataChart = new ArrayList<>();
        for (DayData item : weather.getDaily().getData()) {
            long temperatureMax;
            long temperatureMin;
            temperatureMax = Math.round(item.getTemperatureMax());
            temperatureMin = Math.round(item.getTemperatureMin());

            if (!isFahrenheit()) {
                temperatureMax = Math.round((Utils.fahrenheitToCelsius(item.getTemperatureMax())));
                temperatureMin = Math.round((Utils.fahrenheitToCelsius(item.getTemperatureMin())));
            }
            int spread = (int) (Math.abs(temperatureMax - temperatureMin));
            if (maxVal < spread) {
                maxVal = spread;
            }
            if (maxTemp < temperatureMax) {
                maxTemp = temperatureMax;
            }
            if (minTemp > temperatureMin) {
                minTemp = temperatureMin;
            }
            dataChart.add(new BarChartField(spread, (int) temperatureMin, (int) temperatureMax));
        }
        for (int i = 0; i < dataChart.size(); i++) {
            ((BarChartField) dataChart.get(i)).progressMax = maxVal;
            ((BarChartField) dataChart.get(i)).tempMax = (int) maxTemp;
            ((BarChartField) dataChart.get(i)).tempMin = (int) minTemp;
        }
        setupDailyChart(dataChart);
    }

    /**
     * Stores the address and the save flag even before the view exists, then returns before any
     * view work while viewCreated is false. An address with no name that is the current location
     * gets the localized "current address" title. A normal page moves the banner in and starts a
     * CachedWeatherTask, cancelling any earlier one.
     */
    public void setAddress(Address a, boolean saveToDatabase) {
        if (a == null) {
            Log.d("[wtapp]", "reload data: address is null");
            return;
        }
        this.address = a;
        this.saveToDatabase = saveToDatabase;
        boolean isAdsView = a.isAdView();
        if (!viewCreated) return;
        Preference.getAddressList(getContext());

        if (address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) {
            if (address.isCurrentAddress) {
                address.setFormatted_address(getString(R.string.title_current_address));
            }
        }
        activity.setTitleText(address.getFormatted_address());
        // Ad pages show only the ad layout and start no weather load.
        if (isAdsView) {
            mainLayout.setVisibility(View.GONE);
            adLayout.setVisibility(View.VISIBLE);
            AdUtils.showAdIn(getContext(), adViewLayout, AdManager.adView);
            adScroll.fullScroll(View.FOCUS_UP);
        } else {
            mainLayout.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.GONE);
            mainScroll.fullScroll(View.FOCUS_UP);
            showAdBanner(false);

            if (address != null && address.getGeometry() != null) {
                String key = address.getLocationKey();
                if (cachedWeatherTask != null) {
                    cachedWeatherTask.cancel(true);
                }
                cachedWeatherTask = new CachedWeatherTask(getContext(), key);
                cachedWeatherTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
    }

    /**
     * Re-formats the sun times and the date line with the current 12- or 24-hour setting.
     * timezoneId is set only in updateUI, so the non-null check also means weather holds data. In
     * both branches the date comes from currentWeather's stored time, not from the clock.
     */
    @Override
    public void onLoadStarted() {
        super.onLoadStarted();
        if (timezoneId != null) {
            if (is12HourFormat()) {
                String sunriseTime = DateTimeUtils.formatWithPattern((weather.getDaily().getData().get(0).getSunriseTime() * 1000), timezoneOffsetMs, "hh:mm a");
                String sunsetTime = DateTimeUtils.formatWithPattern((weather.getDaily().getData().get(0).getSunsetTime() * 1000), timezoneOffsetMs, "hh:mm a");
                sunriseText.setText(sunriseTime.toUpperCase());
                sunsetText.setText(sunsetTime.toUpperCase());
                String time = DateTimeUtils.formatWithPattern(currentWeather.getTime() * 1000, timezoneOffsetMs, "hh:mm a, EEE " + DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMMMd"));
                dateText.setText(time);
            } else {
                String sunriseTime = DateTimeUtils.formatWithPattern((weather.getDaily().getData().get(0).getSunriseTime() * 1000), timezoneOffsetMs, "HH:mm");
                String sunsetTime = DateTimeUtils.formatWithPattern((weather.getDaily().getData().get(0).getSunsetTime() * 1000), timezoneOffsetMs, "HH:mm");
                sunriseText.setText(sunriseTime);
                sunsetText.setText(sunsetTime);
                String time = DateTimeUtils.formatWithPattern(currentWeather.getTime() * 1000, timezoneOffsetMs, "HH:mm, EEE " + DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMMMd"));
                dateText.setText(time);
            }
        }
    }

    /**
     * Shows the spinner and starts a network load. WeatherFetchTask may still show stored data if
     * it is under 30 minutes old, and the spinner stops on each outcome.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        loadWeatherFromNetwork();
        activity.setLocationClickable(true);
    }

    /**
     * Falls back to the default daytime background when there is no current icon. It does nothing
     * without an activity.
     */
    public void updateHomeIcon() {
        if (activity != null && currentWeather != null && currentWeather.getIcon() != null) {
            activity.setBackgroundRes(Utils.getWidgetIconId(currentWeather.getIcon()));
        } else if (activity != null) {
            activity.setBackgroundRes(R.drawable.widget_bg_day_default);
        }
    }

    /**
     * Dismisses the progress dialog and stops the spinner for any request. For weather requests it
     * also frees weatherRequest for the next call and re-enables the location control. Every error
     * code except -101 resets the background, and a non-empty message is shown as a toast.
     */
    @Override
    public void onError(RequestType requestType, int errorCode, String error) {
        Utils.dismissProgressDialog();
        swipeRefresh.setRefreshing(false);
        showErrorIcon(true);
        Log.d(this.getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequest.setBusy(false);
            activity.setLocationClickable(true);

            if (errorCode != -101) {
                activity.setBackgroundRes(R.drawable.widget_bg_day_default);
            }
            if (!error.isEmpty()) {
                showToast(error);
            }
        }
        super.onError(requestType, errorCode, error);
    }

    /**
     * Needs both a connection and loaded weather, so the radar never loads before the first data
     * arrives.
     */
    public void loadRadarIfConnected() {
        if (UtilsLib.isNetworkConnect(getContext()) && weather != null) {
            loadRadar();
        }
    }

    /**
     * Drops responses that arrive after the fragment has gone. Weather responses are parsed off
     * the main thread, and a parse still running for an older response is cancelled so its result
     * is never shown.
     */
    @Override
    public void onSuccess(final RequestType requestType, String response, String timeStamp) {
        Log.d(this.getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        if (isStale()) return;
        Utils.dismissProgressDialog();
        swipeRefresh.setRefreshing(false);
        showErrorIcon(true);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            if (this.weatherParseTask != null) {
                this.weatherParseTask.cancel(true);
                this.weatherParseTask = null;
            }
            this.weatherParseTask = new WeatherParseTask(response);
            this.weatherParseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

        }
        super.onSuccess(requestType, response, timeStamp);
    }

    /**
     * Parses the raw response, trims it to the coming hours, and stamps it with the address name
     * and the current time. That timestamp is what the 30-minute freshness checks compare against.
     * The task then stores the object, clears the cached hourly data for the address and refreshes
     * the home-screen widgets.
     */
    private class WeatherParseTask extends AsyncTask<String, Integer, Boolean> {
        private String rawResponse;
        private WeatherObj parsedWeather = null;

        WeatherParseTask(String rawResponse) {
            this.rawResponse = rawResponse;
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            parsedWeather = Utils.parseWeather(rawResponse);
            parsedWeather = Utils.trimHourlyToNextHours(parsedWeather);
            if (parsedWeather != null) {
                parsedWeather.setAddressFormatted(address.getFormatted_address());
                parsedWeather.setUpdatedTime(System.currentTimeMillis());
                try {
                    // Save new data
                    AppModule.getInstants().saveWeatherData(getContext(), parsedWeather);
                    PrefHelper.clearHourlyWeatherData(getContext(), address.getFormatted_address());
                } catch (Exception ignored) {
                }
                // Update widget
                Utils.updateWidgetsOnMain(getContext());
            }
            // Always returns TRUE. onPostExecute tests parsedWeather instead, so a response that
            // fails to parse only stops the spinner and re-enables the location control.
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (isStale()) return;
            if (parsedWeather != null) {
                try {
                    updateUI(parsedWeather);
                } catch (Exception e) {
                    ErrorReporter.recordCrash(e);
                    AppModule.getInstants().clearWeatherData(getContext(), parsedWeather);
                }

            }
            swipeRefresh.setRefreshing(false);
            showErrorIcon(true);
            activity.setLocationClickable(true);
        }
    }

    /**
     * Refreshes the precipitation and wind texts after a unit change, using the same wind unit
     * mapping as updateUI. Ad pages and a null address are skipped. Before the first update the
     * texts come from the empty default objects.
     */
    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        if (address == null || address.isAdView()) return;
        precipIntensityText.setText(Utils.formatPrecipitationDefault(getContext(), todayData.getPrecipIntensity()));
        int windUnit = PrefHelper.getIntSPR("key_weather_wind_speed_unit", getContext(), 0);
        if (windUnit == 0) {
            windSpeedText.setText(Math.round(Utils.mphToKmh(currentWeather.getWindSpeed())) + " " + getContext().getString(R.string.unit_kph));
            dailyWindSpeedText.setText(Math.round(Utils.mphToKmh(todayData.getWindSpeed())) + " " + getContext().getString(R.string.unit_kph));
        } else if (windUnit == 1) {
            windSpeedText.setText(Math.round((currentWeather.getWindSpeed())) + " " + getContext().getString(R.string.text_mph));
            dailyWindSpeedText.setText(Math.round((todayData.getWindSpeed())) + " " + getContext().getString(R.string.text_mph));
        } else {
            windSpeedText.setText(String.valueOf(Math.round(Utils.mphToMs(currentWeather.getWindSpeed()))) + " " + getContext().getString(R.string.text_m_s));
            dailyWindSpeedText.setText(String.valueOf(Math.round(Utils.mphToMs(todayData.getWindSpeed()))) + " " + getContext().getString(R.string.text_m_s));
        }
    }

    /**
     * Handles taps on a daily chart bar, where pos indexes the daily list. Only the first day also
     * gets its hourly slice from buildTodayForecast. Any exception, such as a missing geometry, is
     * logged and nothing opens.
     */
    @Override
    public void onItemClick(View v, int pos, boolean isCurrentHour) {
        if (v.getId() == R.id.daily_item) {
            try {
                if (weather != null) {
                    String addressName = address.getFormatted_address();
                    double latitude = address.getGeometry().getLocation().getLat();
                    double longitude = address.getGeometry().getLocation().getLng();
                    long dayTime = weather.getDaily().getData().get(pos).getTime();
                    activity.dayHoursFrag = HourlyForecastFragment.newInstance(addressName, timezoneId, latitude, longitude, dayTime, weather.getDaily().getData().get(pos));
                    if (pos == 0) {
                        activity.dayHoursFrag.setWeatherObj(buildTodayForecast());
                    }
                    NavigationFrag.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    activity.showFragment(activity.dayHoursFrag, true);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * The menu icon, the radar container, the title and the radar link all open the radar screen,
     * but only when the host is a HomeActivity. The daily detail opens only once daily data
     * exists.
     */
    @Override
    public void onClick(View v) {
        Context context = getContext();
        switch (v.getId()) {
            case R.id.ivMenu:
                if (context instanceof HomeActivity) {
                    ((HomeActivity) context).openRadar();
                }
                break;
            case R.id.ad_container:
                if (context instanceof HomeActivity) {
                    ((HomeActivity) context).openRadar();
                }
                break;
            case R.id.tvOpenToday:
                showTodayDialog();
                break;
            case R.id.tvOpenDaily:
                if (dailyData.size() != 0) {
                    openDayDetail();
                }
                break;
            case R.id.tvOpenDailyDetail:
                showDailyDialog();
                break;
            case R.id.tvOpenHourly:
                openHourlyDetail();
                break;
            case R.id.tvTitle:
                if (context instanceof HomeActivity) {
                    ((HomeActivity) context).openRadar();
                }
                break;
            case R.id.link_caption:
                if (context instanceof HomeActivity) {
                    ((HomeActivity) context).openRadar();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread with the fragment, before any view exists. showAdBanner uses
        // it to post the delayed reveal of the content.
        uiHandler = new Handler();
    }

    /**
     * Order matters: bindViews must run before any view is used, and viewCreated is set before the
     * posted reloadRadar runs, since setupRadarWebView returns while it is false. The address
     * comes from the arguments or falls back to a current-location address, and the radar setup
     * depends on the page index.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_current_weather, container, false);
        bindViews();
        viewCreated = true;
        firstLoad = true;
        if (getArguments() != null) {
            this.address = (Address) getArguments().getSerializable("Address");
            if (address == null) {
                address = new Address(getString(R.string.text_my_location), false);
                address.isCurrentAddress = true;
            }
            this.pageIndex = getArguments().getInt("IsPageCount");
        } else {
            address = new Address(getString(R.string.text_my_location), false);
            address.isCurrentAddress = true;
            this.pageIndex = 0;
        }
        if (address.isAdView()) {
            mainLayout.setVisibility(View.GONE);
            adLayout.setVisibility(View.VISIBLE);
            AdUtils.showAdIn(getContext(), adViewLayout, AdManager.adView);
        } else {
            mainLayout.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.GONE);
            if (adsDisabled || HomeActivity.isRadarUnavailable()) {
                adContainer.setVisibility(View.GONE);
            } else {
                // Pages from the fifth on get a text link instead of a live radar. This matches
                // the pageIndex < 4 checks in updateUI and setUserVisibleHint.
                if (pageIndex >= 4) {
                    try {
                        adFrame.setVisibility(View.GONE);
                        linkText.setText(Html.fromHtml("<u><i>" + getString(R.string.open_radar) + "</i></u>"));
                    } catch (Exception e) {
                    }
                } else {
                    // Posted so that the WebView is built after the view hierarchy is attached.
                    // The actual load waits for weather data through tryLoadRadar.
                    new Handler().post(() -> {
                        reloadRadar();
                    });
                }
            }
        }
        // Results of weather requests come back to this fragment through onSuccess, onError and
        // onErrorResponse.
        this.weatherRequest = new WeatherRequestManager(this);
        // The static labels are set with their placeholder tokens removed. For example, a string
        // holding "{rain}" loses that token and keeps the rest of its text.
        this.rainLabel = getString(R.string.text_chance_of_rain);
        this.snowLabel = getString(R.string.text_chance_of_snow);
        if (rainLabel != null) {
            this.rainLabel = this.rainLabel.replace("{rain}", "");
        }
        if (snowLabel != null) {
            this.snowLabel = this.snowLabel.replace("{snow}", "");
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        viewCreated = false;
        try {
            // The WebView is torn down here, loaded or not. The flags are cleared so pending
            // callbacks, which check isStale, do nothing.
            if (radarWebView != null) {
                radarWebView.stopLoading();
                radarWebView.clearCache(true);
                radarWebView.destroy();
            }
            destroyed = true;
            radarLoading = false;
            radarLoaded = false;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Only the flag is cleared here. setAddress and setupRadarWebView then skip their view
        // work until onCreateView runs again.
        viewCreated = false;
        super.onDestroyView();
    }

    /**
     * A network failure shows the default background, stops the spinner and shows the retry icon.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        activity.setBackgroundRes(R.drawable.widget_bg_day_default);
        swipeRefresh.setRefreshing(false);
        showErrorIcon(true);
    }

    @Override
    public void onPause() {
        // The WebView is paused and resumed with the fragment, so a hidden radar page stops its
        // work while another screen is in front.
        if (radarWebView != null) {
            radarWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (radarWebView != null) {
            radarWebView.onResume();
        }
    }

    /**
     * Redraws temperatures, the hourly strip and the chart from the fields already held. In
     * Celsius, values from 1 to 9 get a leading zero, so 5 shows as "05", while 0, negatives and
     * 10 or more are shown as they are. The final loadRadar does not check the radar flags, unlike
     * tryLoadRadar.
     */
    @Override
    public void onEmptyStateShown() {
        super.onEmptyStateShown();
        if (address == null || address.isAdView()) return;
        if (isFahrenheit()) {
            String unit = "°" + getContext().getString(R.string.temperature_f);

            tempText.setText("" + Math.round(currentWeather.getTemperature()));
            tempUnitText.setText(unit);
            minTempText.setText(Math.round(todayData.getTemperatureMin()) + "°");
            maxTempText.setText(Math.round(todayData.getTemperatureMax()) + "°");
        } else {
            long celsius = Math.round(Utils.fahrenheitToCelsius(currentWeather.getTemperature()));
            if ((celsius < 10l) & (Math.round(Utils.fahrenheitToCelsius(currentWeather.getTemperature())) > 0l)) {
                tempText.setText("0" + Math.round(Utils.fahrenheitToCelsius(currentWeather.getTemperature())));
            } else {
                tempText.setText("" + Math.round(Utils.fahrenheitToCelsius(currentWeather.getTemperature())));
            }
            String unit = "°" + getContext().getString(R.string.temperature_c);
            tempUnitText.setText(unit);
            minTempText.setText(Math.round(Utils.fahrenheitToCelsius(todayData.getTemperatureMin())) + "°");
            maxTempText.setText(Math.round(Utils.fahrenheitToCelsius(todayData.getTemperatureMax())) + "°");
        }

        // Update hourly data
        // Update daily chart
        try {
            // Exceptions are swallowed so a missing hourly or daily list does not stop the radar
            // reload below.
            updateHourlyList();
            refreshChart();
        } catch (Exception e) {
        }

        // Update radar map
        loadRadar();
    }

    /**
     * Written only by setUserVisibleHint. visibleNow means shown and resumed, pendingVisible means
     * shown before resume, and visibilityKnown means a visible hint has arrived at least once.
     */
    private boolean visibleNow = false;
    private boolean pendingVisible = false;
    private boolean visibilityKnown = false;

    /**
     * When the page becomes visible while resumed, one of the first four pages starts a radar load
     * if none is done or running and the radar is enabled. A visible hint before resume only
     * records a pending state, and a hidden hint clears both states once a visible hint has been
     * seen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            visibleNow = true;
            pendingVisible = false;
            visibilityKnown = true;

            if (pageIndex < 4 && !radarLoaded && !radarLoading) {
                try {
                    if (!adsDisabled) {
                        loadRadarIfConnected();
                    }
                } catch (Exception e) {
                }
            }
        } else if (isVisibleToUser) {
            visibleNow = false;
            pendingVisible = true;
            visibilityKnown = true;
        } else if (!isVisibleToUser && visibilityKnown) {
            pendingVisible = false;
            visibleNow = false;
        }
    }

    /**
     * Fills one hourly row. The precipitation section is hidden if reading or formatting that
     * value throws. The selected tab decides which of humidity, wind speed or wind direction is
     * shown. This method only turns those sections on and never sets any of them to GONE.
     */
    @Override
    protected void bindHourItem(View view, DataHour hour, boolean is12Hour) {
        TextView hourTime = (TextView) view.findViewById(R.id.tvTimeHour);
        ImageView hourIcon = (ImageView) view.findViewById(R.id.ivHourIcon);
        TextView precipProb = (TextView) view.findViewById(R.id.tvPrecipProb);
        ImageView precipIcon = (ImageView) view.findViewById(R.id.ivPrecipTypeIcon);
        LinearLayout hourOverview = (LinearLayout) view.findViewById(R.id.ll_hourly);
        LinearLayout precipLayout = (LinearLayout) view.findViewById(R.id.layout_precip);
        TextView humiditySmall = (TextView) view.findViewById(R.id.tvValueHumidity);
        ViewGroup humidityLayout = (ViewGroup) view.findViewById(R.id.layout_precip_small);
        TextView windSpeedSmall = (TextView) view.findViewById(R.id.tvWind);
        ViewGroup windSpeedLayout = (ViewGroup) view.findViewById(R.id.layout_precip_small5);
        WindDirectView hourlyWindDir = (WindDirectView) view.findViewById(R.id.wind_direct_view);

        hourIcon.setImageResource(Utils.getLargeIconId(hour.getIcon()));
        try {
            precipProb.setText(Math.round(hour.getPrecipProbability() * 100.0) + "%");
            precipIcon.setImageResource(Utils.getHourlyPrecipIconId(hour));
            precipLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            precipLayout.setVisibility(View.GONE);
        }
        if (selectedTab == 1) {
            humidityLayout.setVisibility(View.VISIBLE);
            humiditySmall.setText(Math.round((hour.getHumidity() * 100.0)) + "%");
        } else if (selectedTab == 2) {
            windSpeedLayout.setVisibility(View.VISIBLE);
            // Same wind unit mapping as updateUI, but without a unit label. For example, 10 mph
            // shows as a rounded km/h value when the preference is 0 and as "10" when it is 1.
            int unit = PrefHelper.getIntSPR("key_weather_wind_speed_unit", getContext(), 0);
            if (unit == 0) {
                windSpeedSmall.setText("" + Math.round(Utils.mphToKmh(hour.getWindSpeed())));
            } else if (unit == 1) {
                windSpeedSmall.setText("" + Math.round(hour.getWindSpeed()));
            } else {
                windSpeedSmall.setText(String.valueOf(Math.round(Utils.mphToMs(hour.getWindSpeed()))));
            }
        } else if (selectedTab == 3) {
            hourlyWindDir.setVisibility(View.VISIBLE);
            hourlyWindDir.setDegree(hour.getWindBearing());
            hourlyWindDir.invalidate();
        }
        // Hour times use the location offset. In 12-hour mode they are lower-cased, for example
        // "09:00 am".
        if (is12Hour) {
            String hourAt = DateTimeUtils.formatWithPattern(hour.getTime() * 1000, timezoneOffsetMs, "hh:mm a");
            hourTime.setText(hourAt.toLowerCase());
        } else {
            String hourAt = DateTimeUtils.formatWithPattern(hour.getTime() * 1000, timezoneOffsetMs, "HH:mm");
            hourTime.setText(hourAt);
        }
        hourOverview.setOnClickListener(v -> onHourClick(v));
        hourOverview.setOnTouchListener((v, event) -> onHourTouch(v, event));
    }

    /**
     * Reads "key_weather_auto_change_bg_flag", which defaults to true. True gives the seven cards
     * the light blur background and false gives them the night variant.
     */
    public void updateCardBackground() {
        PrefHelper preferenceHelper = new PrefHelper();
        boolean theme = preferenceHelper.getBooleanSPR("key_weather_auto_change_bg_flag", getContext(), true);
        if (theme) {
            headerGroup.setBackgroundResource(R.drawable.bg_card_blur);
            hourlyGroup.setBackgroundResource(R.drawable.bg_card_blur);
            detailGroup.setBackgroundResource(R.drawable.bg_card_blur);
            precipGroup.setBackgroundResource(R.drawable.bg_card_blur);
            uvGroup.setBackgroundResource(R.drawable.bg_card_blur);
            adContainer.setBackgroundResource(R.drawable.bg_card_blur);
            sunGroup.setBackgroundResource(R.drawable.bg_card_blur);
        } else {
            headerGroup.setBackgroundResource(R.drawable.bg_card_blur_night);
            hourlyGroup.setBackgroundResource(R.drawable.bg_card_blur_night);
            detailGroup.setBackgroundResource(R.drawable.bg_card_blur_night);
            precipGroup.setBackgroundResource(R.drawable.bg_card_blur_night);
            uvGroup.setBackgroundResource(R.drawable.bg_card_blur_night);
            adContainer.setBackgroundResource(R.drawable.bg_card_blur_night);
            sunGroup.setBackgroundResource(R.drawable.bg_card_blur_night);
        }
    }

}
