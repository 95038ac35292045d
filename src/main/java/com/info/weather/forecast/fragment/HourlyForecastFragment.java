/*
 * Shows the hourly forecast for one day at one location. newInstance packs the arguments, and
 * onCreate reads them back and creates the request manager. onCreateView inflates the layout, sets
 * up the toolbar and a placeholder title, then calls loadData. loadData uses a preset object
 * first, then the cache, then a network request whose reply reaches onSuccess, where temperatures
 * are rescaled, shown and cached. showWeatherData builds the list adapter and a header holding the
 * day summary, three mode tabs and a chart. The tabs set displayMode, which bindHourItem reads to
 * show humidity, wind speed or wind direction in each row.
 */
package com.info.weather.forecast.fragment;

import app.weather.request.RequestType;
import app.weather.request.WeatherRequestManager;
import app.forecast.adapters.HourlyForecastAdapter;
import app.settings.DateTimeUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.info.weather.forecast.atom.WeatherForecastFragment;
import com.info.weather.forecast.customview.WindDirectView;
import com.info.weather.forecast.data.AppModule;
import com.info.weather.forecast.data.LocalAddrNameMgr;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.weather.DataHour;
import com.info.weather.forecast.model.weather.DayData;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.utility.Utils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyForecastFragment extends WeatherForecastFragment
        implements WeatherForecastFragment.ViewRefreshListener{
    private RelativeLayout rootLayout;
    private View loadingView;
    private TextView addressText;
    private TextView timeText;
    private String addressName;
    private Toolbar toolbar;
    /**
     * This is the list object handed to the adapter. It is refilled in place, so the adapter keeps
     * seeing current data.
     */
    private ArrayList hourlyItems = new ArrayList();
    private ArrayList rawHourlyItems = new ArrayList();
    private HourlyForecastAdapter hourlyAdapter;

    private String timeZone;
    private double latitude;
    private double longitude;
    private long time;
    /**
     * Offset from UTC in milliseconds, used to format every time shown. It starts at 0 and keeps
     * its last value when the offset fails to parse.
     */
    private int utcOffsetMillis = 0;
    private ListView hourlyListView;
    private DayData dayData;

    private ImageView tabOneIcon;
    private ImageView tabTwoIcon;
    private ImageView tabThreeIcon;

    /**
     * 1 shows humidity, 2 shows wind speed and 3 shows wind direction. It drives both the tab tint
     * and the row binding.
     */
    private int displayMode = 1;

    /**
     * When set through setWeatherObj, loadData shows this object and skips the cache and the
     * network.
     */
    private WeatherObj weatherObj;

    private WeatherRequestManager weatherRequest;

    /**
     * Re-translates the stored address name when local names change. It is registered in
     * onCreateView and unregistered in onDestroyView.
     */
    private BroadcastReceiver addressNameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (addressName != null) {
                addressText.setText(LocalAddrNameMgr.translateAddress(getContext(), addressName));
            }
        }
    };

    /**
     * A null list leaves the current items as they are. Clearing and refilling keeps the same list
     * object the adapter holds.
     */
    private void updateHourlyList(List hourlyList) {
        if (hourlyList != null) {
            hourlyItems.clear();
            hourlyItems.addAll(hourlyList);
        }
    }

    /**
     * Rebuilds the rows from the current items after a mode change, so each row is bound again
     * with the new displayMode.
     */
    private void refreshList() {
        populateHourlyViews(hourlyItems, 2131558576);
    }

    // Rescales the hourly temperatures so that their range matches the day's min and max.
    private boolean adjustTemperatures(
            WeatherObj weatherObj
    ) {
        // Returns false only when there is no hourly block or its data is null or empty. Otherwise
        // it returns true, rescaling only when there are at least 24 hours and dayData is present.
        // The mapping is linear: with hours from 60 to 80 and a day range of 50 to 90, scale is
        // 40/20 = 2, so 65 becomes (65-60)*2+50 = 60.
        if (weatherObj.getHourly() != null) {
            ArrayList<DataHour> hourList = weatherObj.getHourly().getData();
            if (hourList != null && !hourList.isEmpty()) {
                // Fewer than 24 hours are left unscaled but still count as success, so onSuccess
                // still shows and caches them.
                if (hourList.size() < 24){
                    return true;
                }

                if (dayData != null) {
                    final double dayMax = dayData.getTemperatureMax();
                    final double dayMin = dayData.getTemperatureMin();
                    double max = hourList.get(0).getTemperature();
                    double min = max;

                    for (final DataHour hourData : hourList) {
                        final double temp = hourData.getTemperature();
                        if (min > temp) min = temp;
                        if (max < temp) max = temp;
                    }

                    // Exact double comparison: rescaling happens only when either end differs from
                    // the day's value.
                    if (dayMin != min || dayMax != max) {
                        // When every hour has the same temperature, scaling would divide by zero,
                        // so each hour is set to the day minimum instead.
                        if (min == max) {
                            for (final DataHour hourData : hourList) {
                                hourData.setTemperature(dayMin);
                            }
                        } else {
                            // Maps the lowest hour onto dayMin and the highest onto dayMax.
                            final double scale = (dayMax - dayMin) / (max - min);

                            for (final DataHour hourData : hourList) {
                                final double temp = hourData.getTemperature();
                                hourData.setTemperature((temp - min) * scale + dayMin);
                            }
                        }
                    }
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Of its parameters, only hourList is read here. It fills the rows, passes the same list to
     * setHourlyTemperatures, then makes the chart visible.
     */
    private void setupChart(
            Activity activity,
            LineChart chart,
            LinearLayout legendContainer,
            RecyclerView tVectorView,
            ArrayList hourList,
            int utcOffsetMillis,
            boolean isFahrenheit,
            boolean shouldUse12HourFormat) {
        populateHourlyViews(hourList, 2131558576);
        setHourlyTemperatures(hourList);
        chart.setVisibility(View.VISIBLE);
    }

    /**
     * Exactly one icon is tinted and the other two are cleared. Any mode other than 2 or 3
     * highlights the first tab.
     */
    private void updateTabHighlight() {
        switch (displayMode) {
            case 2:
                tabOneIcon.clearColorFilter();
                tabThreeIcon.clearColorFilter();
                tabTwoIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getContext(), 2131100712));
                break;
            case 3:
                tabOneIcon.clearColorFilter();
                tabTwoIcon.clearColorFilter();
                tabThreeIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getContext(), 2131100712));
                break;
            case 1:
            default:
                tabTwoIcon.clearColorFilter();
                tabThreeIcon.clearColorFilter();
                tabOneIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getContext(), 2131100712));
                break;
        }
    }

    /**
     * Needs rootView to be inflated already. The host context is cast to AppCompatActivity, so the
     * fragment must be attached to one.
     */
    private void initViews() {
        loadingView = rootView.findViewById(2131362435);
        toolbar = rootView.findViewById(2131362598);
        addressText = rootView.findViewById(2131362630);
        timeText = rootView.findViewById(2131362663);
        hourlyListView = rootView.findViewById(2131362290);

        setupListeners();
        loadingView.setVisibility(View.VISIBLE);
        addressText.setText(LocalAddrNameMgr.translateAddress(getContext(), addressName));
        // Placeholder title. showWeatherData replaces it with the formatted date once per view.
        timeText.setText(getContext().getString(2131889474));
        // Resetting the flag lets the next showWeatherData replace the placeholder with the date
        // for this new view.
        titleSet = false;
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        rootView.findViewById(2131362138).setOnClickListener((v -> {
            showInfoDialog(v);
        }));
    }

    /**
     * Called with the list header once it has been inflated. The first tint reflects the current
     * displayMode, so the selection survives a rebuild.
     */
    private void initTabs(View rootView) {
        View typeLayout = rootView.findViewById(2131362226);
        typeLayout.setVisibility(View.VISIBLE);
        tabOneIcon = rootView.findViewById(2131362144);
        tabTwoIcon = rootView.findViewById(2131362146);
        tabThreeIcon = rootView.findViewById(2131362145);
        updateTabHighlight();
        tabOneIcon.setOnClickListener(this::selectModeOne);
        tabTwoIcon.setOnClickListener(this::selectModeTwo);
        tabThreeIcon.setOnClickListener(this::selectModeThree);
    }

    /**
     * The day's temperatures are used as Fahrenheit and converted when the setting is Celsius. For
     * example, a maximum of 77.0 converts to 25 and shows as "25°" plus the unit string. Humidity
     * and precipitation probability are fractions scaled to percent, so 0.42 shows as "42%".
     */
    private void bindDayData(View view) {
        if (getContext() == null) return;
        LinearLayout main = view.findViewById(2131362233);
        main.setVisibility(View.VISIBLE);

        TextView description = view.findViewById(2131362660);
        TextView temps = view.findViewById(2131362661);
        TextView humidity = view.findViewById(2131362658);
        TextView prob = view.findViewById(2131362659);
        ImageView icon = view.findViewById(2131362161);

        Utils.setTextAutoTranslate(getContext(), dayData.getSummary(), description);

        String maxTemp;
        String minTemp;

        if (Utils.isFahrenheit(getContext())) {
            String end = "°" + getString(2131889880);
            maxTemp = Math.round(dayData.getTemperatureMax()) + end;
            minTemp = Math.round(dayData.getTemperatureMin()) + end;
        } else {
            String end = "°" + getString(2131889879);
            maxTemp = Math.round(Utils.fahrenheitToCelsius(dayData.getTemperatureMax())) + end;
            minTemp = Math.round(Utils.fahrenheitToCelsius(dayData.getTemperatureMin())) + end;
        }

        // Shown as "min ~ max".
        temps.setText(minTemp + " ~ " + maxTemp);
        humidity.setText(Math.round(dayData.getHumidity() * 100) + "%");
        prob.setText(Math.round(dayData.getPrecipProbability() * 100) + "%");
        icon.setImageResource(Utils.getDailyPrecipIconId(dayData));
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Builds a dialog from its own layout, and its close button dismisses that dialog.
     */
    private void showInfoDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(2131558469, null);
        builder.setView(dialogView);
        ImageView closeBtn = dialogView.findViewById(2131362136);
        AlertDialog dialog = builder.create();
        closeBtn.setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.show();
    }

    /**
     * Tapping the tab that is already selected does nothing. Otherwise the tint is updated and the
     * rows are bound again.
     */
    private void selectModeOne(View view) {
        if (displayMode != 1) {
            displayMode = 1;
            updateTabHighlight();
            refreshList();
        }
    }

    private void selectModeTwo(View view) {
        if (displayMode != 2) {
            displayMode = 2;
            updateTabHighlight();
            refreshList();
        }
    }

    private void selectModeThree(View view) {
        if (displayMode != 3) {
            displayMode = 3;
            updateTabHighlight();
            refreshList();
        }
    }

    /**
     * Joins the address name and the time string with no separator, so "A" and "123" give "A123".
     */
    private String buildCacheKey(String time) {
        return addressName + time;
    }

    /**
     * The keys here must match the ones onCreate reads. dayData travels as a Serializable in the
     * arguments.
     */
    public static HourlyForecastFragment newInstance(String addressName, String timeZone, double latitude, double longitude, long time, DayData dayData) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressName);
        args.putString("address_name", addressName);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        args.putSerializable("data_day", dayData);
        HourlyForecastFragment fragment = new HourlyForecastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does something only in right-to-left layouts, and any exception is ignored.
     */
    @Override
    protected void onItemWidthsMeasured() {
        try {
            if (isRtlLayout()) {
                HorizontalScrollView scroll = rootView.findViewById(2131362485);
                scroll.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            // In right-to-left layouts the scroll jumps to the far end after a
                            // 100 ms delay, and any failure is ignored.
                            scroll.fullScroll(View.FOCUS_RIGHT);
                        } catch (Exception e) {
                        }
                    }
                }, 100);
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Sources are tried in order: the preset object, then the cache, then the network. A preset
     * object is shown as given. Cached objects were already rescaled by onSuccess before they were
     * saved.
     */
    public void loadData() {
        if (weatherObj != null){
            loadingView.setVisibility(View.GONE);
            showWeatherData(weatherObj);
        }else{
            // This key must match the one onSuccess saves under, which is built from the time
            // string returned with the response.
            WeatherObj weatherObj = AppModule.getInstants().getHourlyWeatherData(getContext(), buildCacheKey(time + ""));
            if (weatherObj != null) {
                loadingView.setVisibility(View.GONE);
                showWeatherData(weatherObj);
            } else {
                // When offline, a toast is shown and the loading view is hidden. No retry happens
                // here.
                boolean isNetWorkConnected = UtilsLib.isNetworkConnect(getContext());
                if (!isNetWorkConnected) {
                    UtilsLib.showToast(getContext(), getContext().getString(2131889860));
                    loadingView.setVisibility(View.GONE);
                } else {
                    // The loading view stays visible until onSuccess or onError hides it.
                    weatherRequest.requestHourlyWeather(latitude, longitude, time);
                }
            }
        }
    }

    /**
     * Delegates to showEmptyView. onPageReset undoes this with hideEmptyView.
     */
    @Override
    public void onPageLoaded() {
        showEmptyView();
    }

    @Override
    public void onPageReset() {
        hideEmptyView();
    }

    public void setupListeners() {
    }

    /**
     * Each call creates a new adapter and inflates a new header from the given object. The list is
     * hidden when there are no hourly items.
     */
    public void showWeatherData(WeatherObj weatherObj) {
        if (weatherObj != null) {
            try {
                float offsetHours = Float.parseFloat(weatherObj.getOffset());
                // The offset is in hours, possibly fractional: "-4.5" gives -4.5*3600000 =
                // -16200000 ms.
                utcOffsetMillis = (int) (offsetHours * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
            }
            // The title is set once per view, using the first offset that was parsed.
            if (!titleSet){
                // time is in seconds, so it is multiplied by 1000 to get milliseconds.
                timeText.setText(DateTimeUtils.formatLongDate(time * 1000, utcOffsetMillis, getContext()));
                titleSet = true;
            }
            rawHourlyItems = weatherObj.getHourly().getData();
            updateHourlyList(weatherObj.getHourly().getData());
            timeZone = weatherObj.getTimezone();
            // The adapter shares hourlyItems, so refreshList and updateHourlyList change what it
            // displays.
            hourlyAdapter =  new HourlyForecastAdapter(getActivity(), hourlyItems, weatherObj.getTimezone(), utcOffsetMillis,
                    isFahrenheit(), isDistanceKm(), is12HourFormat());
            hourlyAdapter.setListener(this);
            hourlyListView.setAdapter(hourlyAdapter);
            View headerView = LayoutInflater.from(getActivity()).inflate(2131558592, null, false);
            hourlyListView.addHeaderView(headerView);
            bindEmptyView(headerView);
            if (dayData != null){
                bindDayData(headerView);
            }
            RecyclerView windVectorsView = headerView.findViewById(2131362469);
            // The chart field is assigned before setupChart, which makes it visible.
            chart = headerView.findViewById(2131362210);
            LinearLayout legendContainer = headerView.findViewById(2131362225);
            initTabs(headerView);
            setupChart(getActivity(), chart, legendContainer, windVectorsView, hourlyItems, utcOffsetMillis, isFahrenheit(), is12HourFormat());
            hourlyAdapter.notifyDataSetChanged();
            if (hourlyItems.size() == 0){
                hourlyListView.setVisibility(View.GONE);
            }else{
                hourlyListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns without touching any view when isStale is true. Only hourly replies are parsed, and
     * they clear the busy flag. Data is shown and cached only when adjustTemperatures returns
     * true. The cache key uses the time string that came with the reply. Any exception while
     * showing or caching is logged, not thrown.
     */
    @Override
    public void onSuccess(RequestType type, String jsonResultStr, String time) {
        if(isStale()){
            return;
        }

        super.onSuccess(type, jsonResultStr, time);
        loadingView.setVisibility(View.GONE);
        if (type.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            weatherRequest.setBusy(false);
            WeatherObj weatherObj = Utils.parseWeather(jsonResultStr);
            if (weatherObj != null) {
                try {
                    if (adjustTemperatures(weatherObj)) {
                        showWeatherData(weatherObj);
                        AppModule.getInstants().saveHourlyWeatherData(getContext(), buildCacheKey(time), weatherObj);
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }
            }
        }
    }

    /**
     * After the stale check, the only extra step here is hiding the loading view.
     */
    @Override
    public void onError(RequestType type, int errorCode, String errorMessage) {
        if(isStale()){
            return;
        }

        super.onError(type, errorCode, errorMessage);

        loadingView.setVisibility(View.GONE);
    }

    /**
     * loadData runs inside onCreateView, so this must be called before the view is created for the
     * object to be used.
     */
    public void setWeatherObj(WeatherObj weatherObj) {
        this.weatherObj = weatherObj;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without address_name no fields are set and weatherRequest stays null. onCreateView then
        // falls back to super and never calls loadData.
        if (args != null && args.containsKey("address_name")) {
            addressName = args.getString("address_name");
            timeZone = args.getString("timeZone");
            latitude = args.getDouble("latitude");
            longitude = args.getDouble("longitude");
            // Seconds since the epoch, multiplied by 1000 wherever it is formatted.
            time = args.getLong("time");
            dayData = (DayData) args.getSerializable("data_day");
            weatherRequest = new WeatherRequestManager(this);
            DebugLog.loge("address_name: " + addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The custom layout is built only when onCreate found an address name.
        if (addressName != null) {
            rootView = inflater.inflate(2131558475, container, false);
            rootLayout = rootView.findViewById(2131362461);
            applyTopPadding(rootLayout);

            initViews();
            loadData();

            // Registered after the first load, so only name changes that arrive later trigger a
            // re-translation.
            Utils.registerReceiverCompat(getContext(), addressNameReceiver, new IntentFilter("ACTION_LIST_LOCAL_NAME_UPDATED"));
            return rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Unregister errors are ignored, for example when the view came from super and the
        // receiver was never registered.
        try {
            getContext().unregisterReceiver(addressNameReceiver);
        } catch (Exception e2) {
        }
        super.onDestroyView();
    }

    /**
     * Makes sure the date title is written only once per view, even when showWeatherData runs
     * again.
     */
    private boolean titleSet = false;
    /**
     * Binds one hour row: icon, precipitation chance, then one section chosen by displayMode, then
     * the hour. Times use utcOffsetMillis, so they follow the last parsed offset.
     */
    @Override
    protected void bindHourItem(View view, DataHour item, boolean use12HourFormat) {
        TextView time = view.findViewById(2131362662);
        ImageView hourly_icon = view.findViewById(2131362162);

        TextView summary_text = view.findViewById(2131362693);
        ImageView summary_icon = view.findViewById(2131362181);
        LinearLayout summary_layout = view.findViewById(2131362235);
        LinearLayout umbrella_layout = view.findViewById(2131362268);

        TextView humidity_text = view.findViewById(2131362665);
        android.view.ViewGroup humiditySection = view.findViewById(2131362237);

        TextView wind_text = view.findViewById(2131362734);
        android.view.ViewGroup wind_section = view.findViewById(2131362286);

        WindDirectView wind_direct = view.findViewById(2131362759);

        hourly_icon.setImageResource(Utils.getLargeIconId(item.getIcon()));
        // Any failure while binding precipitation hides the umbrella section instead of breaking
        // the row.
        try {
            summary_text.setText(Math.round(item.getPrecipProbability() * 100) + "%");
            summary_icon.setImageResource(Utils.getHourlyPrecipIconId(item));
            umbrella_layout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            umbrella_layout.setVisibility(View.GONE);
        }

        if (displayMode == 1) {
            humiditySection.setVisibility(View.VISIBLE);
            humidity_text.setText(Math.round(item.getHumidity() * 100) + "%");
        } else if (displayMode == 2) {
            wind_section.setVisibility(View.VISIBLE);
            // Unit setting: 0 passes the wind speed through mphToKmh, 1 shows it as stored, and
            // any other value passes it through mphToMs. The result is rounded to a whole number.
            int type = PrefHelper.getIntSPR("key_weather_wind_speed_unit", getContext(), 0);
            if (type == 0) {
                double wd = Utils.mphToKmh(item.getWindSpeed());
                wind_text.setText("" + Math.round(wd));
            } else if (type == 1) {
                double wd = item.getWindSpeed();
                wind_text.setText("" + Math.round(wd));
            } else {
                double wd = Utils.mphToMs(item.getWindSpeed());
                wind_text.setText(String.valueOf(Math.round(wd)));
            }
        } else if (displayMode == 3) {
            wind_direct.setVisibility(View.VISIBLE);
            wind_direct.setDegree(item.getWindBearing());
            wind_direct.invalidate();
        }

        // Item time is in seconds. It uses a 12-hour pattern with AM/PM or a 24-hour pattern.
        if (use12HourFormat) {
            time.setText(DateTimeUtils.formatWithPattern(item.getTime() * 1000, utcOffsetMillis, "hh:mm a"));
        } else {
            time.setText(DateTimeUtils.formatWithPattern(item.getTime() * 1000, utcOffsetMillis, "HH:mm"));
        }
    }

}
