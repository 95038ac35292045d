/*
 * Shows an hourly forecast: a list of all hours from the fragment arguments, plus a header strip
 * of at most the first 25 hours. The strip's items show humidity, wind speed or wind direction,
 * depending on the selected tab. onCreateView inflates the layout and calls initViews, which
 * copies the hours into displayHours, builds the list adapter on that list and fills the strip
 * through showChart. viewMode is the shared state: the three tab handlers set it,
 * updateTabHighlight tints the matching icon, and bindHourItem reads it when an item is bound.
 * While the view exists, a broadcast receiver re-translates the address line.
 */
package com.info.weather.forecast.fragment;

import app.forecast.adapters.HourlyForecastAdapter;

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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.info.weather.forecast.R;
import com.info.weather.forecast.atom.WeatherForecastFragment;
import com.info.weather.forecast.customview.WindDirectView;
import com.info.weather.forecast.data.LocalAddrNameMgr;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.weather.DataHour;
import com.info.weather.forecast.utility.Utils;

import manager.AdManager;

import app.settings.DateTimeUtils;

import java.util.ArrayList;

/**
 * Answers page callbacks from WeatherForecastFragment by toggling the empty view or rebuilding the
 * adapter.
 */
public class HourlyForecastFragment2 extends WeatherForecastFragment
        implements WeatherForecastFragment.ViewRefreshListener {
    private ImageView humidityTabIcon;

    private HourlyForecastAdapter adapter;
    private String addressName;
    private TextView addressView;

    /**
     * The first 25 entries of displayHours at most; this is the data behind the header strip.
     */
    private ArrayList<DataHour> chartHours;

    /**
     * Shared with the adapter by reference and refilled in place by refreshHours.
     */
    private ArrayList<DataHour> displayHours = new ArrayList<>();
    private ListView listView;
    private int posOffset = 0;
    private RelativeLayout rootLayout;
    private ArrayList<DataHour> sourceHours = new ArrayList<>();
    private TextView subtitleView;
    private String timezone;
    private Toolbar toolbar;
    private ImageView windDirectionTabIcon;
    private ImageView windSpeedTabIcon;

    /**
     * 1 is humidity, 2 wind speed and 3 wind direction, as read by updateTabHighlight and
     * bindHourItem; it starts on humidity.
     */
    private int viewMode = 1;

    private BroadcastReceiver localNameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Does nothing when the arguments held no address name.
            if (HourlyForecastFragment2.this.addressName != null) {
                HourlyForecastFragment2.this.addressView.setText(LocalAddrNameMgr
                        .translateAddress(HourlyForecastFragment2.this.getContext(),
                                HourlyForecastFragment2.this.addressName));
            }
        }
    };

    /**
     * When the arguments held no hours, displayHours stays empty, which later hides the list in
     * initViews.
     */
    private void refreshHours() {
        if (this.sourceHours == null) {
            return;
        }
        this.displayHours.clear();
        this.displayHours.addAll(sourceHours);
    }

    /**
     * Re-runs populateHourlyViews on the same chartHours and item layout after viewMode has
     * changed.
     */
    private void refreshChart() {
        populateHourlyViews(this.chartHours, R.layout.view_hourly_item_2);
    }

    /**
     * Fills the header strip and the hourly temperatures from dataList, then makes the chart
     * visible.
     */
    private void showChart(Activity activity, LineChart lineChart, LinearLayout padding, RecyclerView recyclerView,
            ArrayList<DataHour> dataList, int timezoneOffset, boolean isFahrenheit, boolean use12h) {
        populateHourlyViews(dataList, R.layout.view_hourly_item_2);
        setHourlyTemperatures(dataList);

        lineChart.setVisibility(View.VISIBLE);
    }

    private void updateTabHighlight() {
        // Exactly one tab icon is tinted and the other two lose their filter; any viewMode other
        // than 2 or 3 highlights humidity.
        switch (this.viewMode) {
            case 2:
                this.humidityTabIcon.clearColorFilter();
                this.windDirectionTabIcon.clearColorFilter();
                this.windSpeedTabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.yellow_cintrol));
                return;
            case 3:
                this.humidityTabIcon.clearColorFilter();
                this.windSpeedTabIcon.clearColorFilter();
                this.windDirectionTabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.yellow_cintrol));
                return;
            case 1:
            default:
                this.windSpeedTabIcon.clearColorFilter();
                this.windDirectionTabIcon.clearColorFilter();
                this.humidityTabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.yellow_cintrol));
                return;
        }
    }

    private void initViews() {
        this.toolbar = (Toolbar) this.rootView.findViewById(2131362598);

        this.addressView = (TextView) this.rootView.findViewById(R.id.address);
        this.subtitleView = (TextView) this.rootView.findViewById(R.id.subtitle);
        this.listView = (ListView) this.rootView.findViewById(2131362290);

        ((AppCompatActivity) getContext()).setSupportActionBar(this.toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        onSetupHeader();

        Bundle arg = getArguments();
        // Copied into displayHours at once, so the adapter built below sees the hours.
        this.sourceHours = (ArrayList) arg.getSerializable("key_weather_hourly_option");
        refreshHours();
        this.timezone = arg.getString("key_weather_timezone");
        this.posOffset = arg.getInt("key_weather_pos_offset");
        this.addressName = arg.getString("key_weather_address_name");

        this.addressView.setText(LocalAddrNameMgr.translateAddress(getContext(), this.addressName));
        this.subtitleView.setText(getContext().getString(R.string.d760));

        this.adapter = new HourlyForecastAdapter(getActivity(), this.displayHours, this.timezone, this.posOffset,
                isFahrenheit(), isDistanceKm(), is12HourFormat());
        this.adapter.setListener(this);

        // The header is added before setAdapter is called further down, which is the order older
        // ListView versions require.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_header_daily2, null, false);
        this.listView.addHeaderView(header);
        bindEmptyView(header);

        RecyclerView recyclerView = (RecyclerView) header.findViewById(R.id.recyclerView);

        this.chart = (LineChart) header.findViewById(R.id.chart);
        LinearLayout padding = (LinearLayout) header.findViewById(R.id.chartPadding);

        // Must run before showChart, so the tab icons exist and the starting tab is highlighted.
        initTabs(header);

        this.chartHours = new ArrayList();
        // Takes at most 25 hours: 48 available hours give 25 chart entries, and 10 give 10.
        for (int i = 0; i < 25 && i < this.displayHours.size(); i++) {
            this.chartHours.add(this.displayHours.get(i));
        }
        showChart(getActivity(), this.chart, padding, recyclerView, this.chartHours, this.posOffset, isFahrenheit(),
                is12HourFormat());

        this.listView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        // With no hours, the list is hidden and the activity background is switched instead.
        if (this.displayHours.size() == 0) {
            this.listView.setVisibility(View.GONE);
            activity.setBackgroundRes(2131230858);
        } else {
            this.listView.setVisibility(View.VISIBLE);
        }
        this.rootView.findViewById(R.id.btnInfo).setOnClickListener(this::showInfoDialog);
    }

    /**
     * Shows the tab bar and applies the highlight for the current viewMode before wiring each icon
     * to its handler.
     */
    private void initTabs(View header) {
        header.findViewById(R.id.layoutTabBar).setVisibility(View.VISIBLE);
        this.humidityTabIcon = (ImageView) header.findViewById(R.id.ivHumidity);
        this.windSpeedTabIcon = (ImageView) header.findViewById(R.id.ivWindSpeed);
        this.windDirectionTabIcon = (ImageView) header.findViewById(R.id.ivDirection);
        updateTabHighlight();
        this.humidityTabIcon.setOnClickListener(this::onHumidityTabClick);
        this.windSpeedTabIcon.setOnClickListener(this::onWindSpeedTabClick);
        this.windDirectionTabIcon.setOnClickListener(this::onWindDirectionTabClick);
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private void showInfoDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.view_popup_info_1, null);
        builder.setView(dialogView);
        ImageView acceptBtn = (ImageView) dialogView.findViewById(R.id.btnAccept);
        AlertDialog alertDialog = builder.create();
        acceptBtn.setOnClickListener(view -> dismissDialog(alertDialog, view));
        alertDialog.show();
    }

    private void onHumidityTabClick(View v) {
        // Tapping the active tab does nothing; otherwise viewMode changes before refreshChart, so
        // the rebinding sees the new mode.
        if (this.viewMode != 1) {
            this.viewMode = 1;
            updateTabHighlight();
            refreshChart();
        }
    }

    private void onWindSpeedTabClick(View v) {
        if (this.viewMode != 2) {
            this.viewMode = 2;
            updateTabHighlight();
            refreshChart();
        }
    }

    private void onWindDirectionTabClick(View v) {
        if (this.viewMode != 3) {
            this.viewMode = 3;
            updateTabHighlight();
            refreshChart();
        }
    }

    @Override
    protected void onItemWidthsMeasured() {
        try {
            if (isRtlLayout()) {
                HorizontalScrollView scrollView = (HorizontalScrollView) this.rootView.findViewById(R.id.scrollView);
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.fullScroll(View.FOCUS_RIGHT);
                        } catch (Exception e) {
                        }
                    }
                }, 100L);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onLoadStarted() {
        super.onLoadStarted();
        // Rebuilds the adapter so the current unit and clock settings take effect.
        this.adapter = new HourlyForecastAdapter(getActivity(), this.displayHours, this.timezone, this.posOffset,
                isFahrenheit(), isDistanceKm(), is12HourFormat());
        this.adapter.setListener(this);
        this.listView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageLoaded() {
        // Shows the empty view once the page has loaded; onPageReset hides it again.
        showEmptyView();
    }

    @Override
    public void onPageReset() {
        hideEmptyView();
    }

    public void onSetupHeader() {
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        this.adapter = new HourlyForecastAdapter(getActivity(), this.displayHours, this.timezone, this.posOffset,
                isFahrenheit(), isDistanceKm(), is12HourFormat());
        this.adapter.setListener(this);
        this.listView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_hourly_forecast_2, container, false);
        this.rootLayout = (RelativeLayout) this.rootView.findViewById(R.id.layoutRoot);
        // rootView is inflated first because initViews looks up every view through it.
        applyTopPadding(this.rootLayout);
        AdManager.viewCount++;
        initViews();
        // Same action string as the daily screen uses; it is unregistered in onDestroyView, where
        // failures are ignored.
        Utils.registerReceiverCompat(getContext(), this.localNameReceiver, new IntentFilter("ACTION_LIST_LOCAL_NAME_UPDATED"));
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        try {
            getContext().unregisterReceiver(this.localNameReceiver);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    @Override
    public void onEmptyStateShown() {
        super.onEmptyStateShown();
        this.adapter = new HourlyForecastAdapter(getActivity(), this.displayHours, this.timezone, this.posOffset,
                isFahrenheit(), isDistanceKm(), is12HourFormat());
        this.adapter.setListener(this);
        this.listView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected void bindHourItem(View viewHolder, DataHour itemData, boolean use12Hour) {
        TextView tvHour = (TextView) viewHolder.findViewById(R.id.tv1);
        ImageView ivIcon = (ImageView) viewHolder.findViewById(R.id.iv3);
        TextView rainProb = (TextView) viewHolder.findViewById(R.id.tv3);
        ImageView ivRain = (ImageView) viewHolder.findViewById(R.id.iv2);
        LinearLayout rainLayout = (LinearLayout) viewHolder.findViewById(R.id.layout2);
        LinearLayout tvChartHour = (LinearLayout) viewHolder.findViewById(R.id.tvChartHour);
        TextView tvHumidity = (TextView) viewHolder.findViewById(R.id.tv7);
        ViewGroup tvChartHumidity = (ViewGroup) viewHolder.findViewById(R.id.tvChartHumidity);
        TextView tvWindSpeed = (TextView) viewHolder.findViewById(R.id.tvWindSpeed);
        ViewGroup tvChartWindSpeed = (ViewGroup) viewHolder.findViewById(R.id.tvChartWindSpeed);
        WindDirectView windDirectionView = viewHolder.findViewById(R.id.tv15);
        ivIcon.setImageResource(Utils.getLargeIconId(itemData.getIcon()));
        // Any exception while filling the precipitation text or icon hides the whole row instead
        // of failing the bind.
        try {
            rainProb.setText(Math.round(itemData.getPrecipProbability() * 100.0) + "%");
            ivRain.setImageResource(Utils.getHourlyPrecipIconId(itemData));
            tvChartHour.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            tvChartHour.setVisibility(View.GONE);
        }
        // Each case makes its own view visible and fills it; a mode outside 1 to 3 fills none of
        // them.
        switch (this.viewMode) {
            case 1:
                tvChartHumidity.setVisibility(View.VISIBLE);
                tvHumidity.setText(Math.round(itemData.getHumidity() * 100.0) + "%");
                break;
            case 2:
                tvChartWindSpeed.setVisibility(View.VISIBLE);
                // Preference 0 converts with Utils.mphToKmh, 1 shows the stored value, and any
                // other value converts with Utils.mphToMs; each result is rounded. A stored 10
                // shows "10" with unit 1.
                int unit = PrefHelper.getIntSPR("key_weather_wind_speed_unit", getContext(), 0);
                if (unit == 0) {
                    tvWindSpeed.setText("" + Math.round(Utils.mphToKmh(itemData.getWindSpeed())));
                    break;
                } else if (unit == 1) {
                    tvWindSpeed.setText("" + Math.round(itemData.getWindSpeed()));
                    break;
                } else {
                    tvWindSpeed.setText(String.valueOf(Math.round(Utils.mphToMs(itemData.getWindSpeed()))));
                    break;
                }
            case 3:
                windDirectionView.setVisibility(View.VISIBLE);
                windDirectionView.setDegree(itemData.getWindBearing());
                // Redraws the direction view after its degree is changed.
                windDirectionView.invalidate();
                break;
        }
        // The time is in seconds, scaled to milliseconds and formatted with posOffset; 14:00 reads
        // "02:00 PM" in 12-hour mode and "14:00" otherwise.
        if (use12Hour) {
            tvHour.setText(DateTimeUtils.formatWithPattern(((long) itemData.getTime()) * 1000, this.posOffset, "hh:mm a"));
        } else {
            tvHour.setText(DateTimeUtils.formatWithPattern(((long) itemData.getTime()) * 1000, this.posOffset, "HH:mm"));
        }
    }
}
