/*
 * Shows a multi-day forecast screen: a list of days, plus a header that holds a two-line chart of
 * daily minimum and maximum temperatures. onCreateView inflates the layout and calls initViews.
 * initViews reads the days, timezone, offset, address and coordinates from the fragment arguments,
 * copies the days into displayDays, and hands that list to both the list adapter and the chart.
 * fillChartData rounds the temperatures and converts them when needed, styleChart sets the axis
 * range from them, and buildChartData turns them into two shifted line series whose labels show
 * the real values. Tapping a day opens an hourly forecast fragment for that day, and while the
 * view exists a broadcast receiver re-translates the address line.
 */
package com.info.weather.forecast.fragment;

import app.forecast.adapters.DailyForecastAdapter2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.info.weather.forecast.R;
import com.info.weather.forecast.atom.WeatherForecastFragment;
import com.info.weather.forecast.data.LocalAddrNameMgr;
import com.info.weather.forecast.model.weather.DayData;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.utility.Utils;
import com.utility.DebugLog;

import manager.AdManager;
import listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Serves as its own day-click listener for the adapter and the weekday labels, and answers page
 * callbacks from WeatherForecastFragment by toggling the empty view or rebuilding the adapter.
 */
public class DailyForecastFragment extends WeatherForecastFragment implements OnItemClickListener, WeatherForecastFragment.ViewRefreshListener {
    /**
     * Action the receiver is registered for in onCreateView; a broadcast with it refreshes the
     * translated address text.
     */
    private static final String ACTION_LIST_LOCAL_NAME_UPDATED = "ACTION_LIST_LOCAL_NAME_UPDATED";

    private DailyForecastAdapter2 adapter;
    private String addressName;
    private TextView addressView;
    /**
     * Shared by reference with the adapter and the chart, so it is refilled in place rather than
     * replaced.
     */
    private ArrayList<DayData> displayDays = new ArrayList<>();
    private double latitude;
    private ListView listView;
    private double longitude;
    /**
     * Read from the arguments and passed unchanged to every adapter built here.
     */
    private int posOffset = 0;
    private RelativeLayout rootLayout;
    private ArrayList<DayData> sourceDays = new ArrayList<>();
    private String timezone;
    private Toolbar toolbar;
    /**
     * Optional and set through setWeatherObj; it is forwarded to the hourly fragment only when the
     * first day is opened.
     */
    private WeatherObj weatherObj;
    private BroadcastReceiver localNameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Does nothing when the arguments held no address name.
            if (addressName != null) {
                addressView.setText(LocalAddrNameMgr.translateAddress(getContext(), addressName));
            }
        }
    };

    /**
     * Clears and refills instead of reassigning, so an adapter that already holds displayDays sees
     * the new contents.
     */
    private void resetDisplayDays() {
        this.displayDays.clear();
        this.displayDays.addAll(this.sourceDays);
    }

    /**
     * Returns a new array with subtrahend taken from each element and leaves temps unchanged; an
     * empty input gives an empty array. For example, {20, 22} minus 12 gives {8, 10}.
     */
    private float[] subtractFromAll(float[] temps, float subtrahend) {
        float[] result = new float[temps.length];
        for (int i = 0; i < temps.length; i++) {
            result[i] = temps[i] - subtrahend;
        }
        return result;
    }

    /**
     * Hides the recycler view, passes the days to populateDailyViews with the view_daily_item row
     * layout, then builds the chart from the same list.
     */
    private void setupChartLayout(Activity activity, LineChart chart, LinearLayout padding, RecyclerView recyclerView, ArrayList<DayData> data, boolean isFahrenheit) {
        recyclerView.setVisibility(View.GONE);
        populateDailyViews(data, R.layout.view_daily_item);
        fillChartData(activity, chart, padding, data, isFahrenheit);
    }

    private void initViews() {
        this.toolbar = (Toolbar) this.rootView.findViewById(R.id.toolbar);
        this.addressView = (TextView) this.rootView.findViewById(R.id.address);
        this.listView = (ListView) this.rootView.findViewById(R.id.list);

        ((AppCompatActivity) getContext()).setSupportActionBar(this.toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        onSetupHeader();

        // Precondition: the fragment was given an arguments Bundle; otherwise the calls below
        // throw a NullPointerException.
        Bundle arg = getArguments();
        this.sourceDays = (ArrayList) arg.getSerializable("key_weather_day");
        this.posOffset = arg.getInt("key_weather_pos_offset");
        this.timezone = arg.getString("key_weather_timezone");
        this.addressName = arg.getString("key_weather_address_name");
        this.longitude = arg.getDouble("key_longitude");
        this.latitude = arg.getDouble("key_latitude");

        this.addressView.setText(LocalAddrNameMgr.translateAddress(getContext(), this.addressName));
        // Must run before the adapter and the chart are built below, since both read displayDays.
        resetDisplayDays();

        // Unit and clock flags reach the adapter only through this constructor, so onRefresh and
        // onEmptyStateShown build a new adapter to apply changed settings.
        this.adapter = new DailyForecastAdapter2(getActivity(), this.displayDays, this.timezone, this.posOffset, isFahrenheit(), isDistanceKm(), is12HourFormat());
        this.adapter.setListener(this);

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_header_daily2, null, false);
        // The header is added before setAdapter is called further down, which is the order older
        // ListView versions require.
        this.listView.addHeaderView(header);
        bindEmptyView(header);

        RecyclerView recyclerView = (RecyclerView) header.findViewById(R.id.recyclerView);
        recyclerView.setVisibility(View.VISIBLE);

        LineChart chart = (LineChart) header.findViewById(R.id.chart);
        LinearLayout padding = (LinearLayout) header.findViewById(R.id.chartPadding);
        // Chart values are rounded per day and, when isFahrenheit is false, converted to Celsius
        // first.
        setupChartLayout(getActivity(), chart, padding, recyclerView, this.displayDays, isFahrenheit());

        this.listView.setAdapter(this.adapter);
        // With no days, the list is hidden and the activity background is switched instead.
        if (this.displayDays.size() == 0) {
            this.listView.setVisibility(View.GONE);
            activity.setBackgroundRes(2131230858);
        } else {
            this.listView.setVisibility(View.VISIBLE);
        }
        this.rootView.findViewById(R.id.btnInfo).setOnClickListener(this::showInfoDialog);

    }

    /**
     * Disables the description, legend, x axis and both y axes, turns off zooming, fixes the
     * left-axis range from the temperatures, and applies the data last.
     */
    private void styleChart(Activity activity, LineChart chart, LinearLayout padding, float[] maxTemps, float[] minTemps) {
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setDragDecelerationFrictionCoef(0.9f);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(true);
        chart.setPinchZoom(true);

        Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextColor(Color.WHITE);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setEnabled(false);

        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setTextColor(ColorTemplate.getHoloBlue());
        // The left axis spans both series after each is shifted by the highest minimum, with one
        // degree of padding on each side. Example: minTemps {10, 12, 8} and maxTemps {20, 22, 18}
        // with a shift of 12 give a max series {8, 10, 6}, so the top is 11, and a min series {-2,
        // 0, -4}, so the bottom is -5.
        float maxValue = Utils.max(subtractFromAll(maxTemps, Utils.max(minTemps)));
        yAxisLeft.setAxisMaximum(maxValue + ((float) 1));
        yAxisLeft.setAxisMinimum(Utils.min(subtractFromAll(minTemps, Utils.max(minTemps))) - ((float) 1));
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setGranularityEnabled(true);
        yAxisLeft.setEnabled(false);

        // The right axis gets a fixed range but stays disabled; both data sets are tied to the
        // left axis.
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setTextColor(Color.RED);
        yAxisRight.setAxisMaximum(50.0f);
        yAxisRight.setAxisMinimum(-10.0f);
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setDrawZeroLine(false);
        yAxisRight.setGranularityEnabled(false);
        yAxisRight.setEnabled(false);

        // Adds one dp of horizontal padding around the chart container.
        int dp1 = getResources().getDimensionPixelSize(R.dimen.dim1dp);
        padding.setPadding(dp1, 0, dp1, 0);

        chart.setDrawBorders(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(true);
        chart.setScaleYEnabled(false);
        chart.setScaleXEnabled(false);
        chart.invalidate();

        // Data is applied only after the axis limits are set.
        applyChartData(activity, chart, maxTemps, minTemps);
    }

    /**
     * Fills two arrays parallel to data, one slot per day. In a right-to-left layout the days are
     * stored in reverse, so the first day gets the highest x index and sits at the right.
     */
    private void fillChartData(Activity activity, LineChart chart, LinearLayout padding, ArrayList<DayData> data, boolean isFahrenheit) {
        float[] maxTemps = new float[data.size()];
        float[] minTemps = new float[data.size()];

        if (isRtlLayout()) {
            // When isFahrenheit is true the stored values are used as they are; when false, each
            // passes through Utils.fahrenheitToCelsius before rounding.
            if (isFahrenheit) {
                int pos = 0;
                for (int i = data.size() - 1; i >= 0; i--) {
                    maxTemps[pos] = Math.round(((DayData) data.get(i)).getTemperatureMax());
                    minTemps[pos] = Math.round(((DayData) data.get(i)).getTemperatureMin());
                    pos++;
                }
            } else {
                int pos = 0;
                for (int i = data.size() - 1; i >= 0; i--) {
                    maxTemps[pos] = Math.round(Utils.fahrenheitToCelsius(((DayData) data.get(i)).getTemperatureMax()));
                    minTemps[pos] = Math.round(Utils.fahrenheitToCelsius(((DayData) data.get(i)).getTemperatureMin()));
                    pos++;
                }
            }
        } else if (isFahrenheit) {
            for (int i = 0; i < data.size(); i++) {
                maxTemps[i] = Math.round(((DayData) data.get(i)).getTemperatureMax());
                minTemps[i] = Math.round(((DayData) data.get(i)).getTemperatureMin());
            }
        } else {
            for (int i = 0; i < data.size(); i++) {
                maxTemps[i] = Math.round(Utils.fahrenheitToCelsius(((DayData) data.get(i)).getTemperatureMax()));
                minTemps[i] = Math.round(Utils.fahrenheitToCelsius(((DayData) data.get(i)).getTemperatureMin()));
            }
        }

        styleChart(activity, chart, padding, maxTemps, minTemps);

        // The chart becomes visible only after its data has been set.
        chart.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the clicked view only to match the click-listener lambda shape; it just dismisses the
     * dialog.
     */
    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Builds a fresh info popup on each tap of the info button; its accept button closes it.
     */
    private void showInfoDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.view_popup_info_1, null);
        builder.setView(dialogView);
        ImageView acceptBtn = (ImageView) dialogView.findViewById(R.id.btnAccept);
        AlertDialog alertDialog = builder.create();
        acceptBtn.setOnClickListener(view -> dismissDialog(alertDialog, view));
        alertDialog.show();
    }

    /**
     * Builds or updates the data, then disables highlighting and sets every data set to cubic
     * curves with fill. chart.getData() is non-null here because buildChartData has either set new
     * data or updated existing data.
     */
    private void applyChartData(Activity activity, LineChart chart, float[] maxTemps, float[] minTemps) {
        buildChartData(activity, chart, maxTemps, minTemps);

        ((LineData) chart.getData()).setHighlightEnabled(false);

        for (ILineDataSet set : (List<ILineDataSet>) ((LineData) chart.getData()).getDataSets()) {
            LineDataSet lineDataSet = (LineDataSet) set;
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSet.setDrawFilled(true);
        }
    }

    private void buildChartData(Activity activity, LineChart chart, float[] maxTemps, float[] minTemps) {
        ArrayList<Entry> minValues = new ArrayList<>();

        // Both series are shifted by the highest minimum; the maps restore the real temperatures for the labels
        final float[] tempsMin = subtractFromAll(minTemps, Utils.max(minTemps));
        final float[] tempsMax = subtractFromAll(maxTemps, Utils.max(minTemps));

        // Keys are the shifted values as plotted. Every value is shifted by the same amount, so
        // equal keys always map to equal real temperatures. With a shift of 12, a minimum of 10 is
        // plotted at -2 and labelled 10°.
        final Map<Float, Float> minLabels = new HashMap<>();
        final Map<Float, Float> maxLabels = new HashMap<>();
        for (int i = 0; i < tempsMin.length; i++) {
            minLabels.put(tempsMin[i], minTemps[i]);
            minValues.add(new Entry(i, tempsMin[i]));
        }

        ArrayList<Entry> maxValues = new ArrayList<>();
        for (int i = 0; i < tempsMax.length; i++) {
            maxLabels.put(tempsMax[i], maxTemps[i]);
            maxValues.add(new Entry(i, tempsMax[i]));
        }

        // The first call creates and styles both data sets; later calls with existing data take
        // the update path below and keep that styling.
        if (chart.getData() == null || ((LineData) chart.getData()).getDataSetCount() <= 0) {
            LineDataSet minSet = new LineDataSet(minValues, "DataSet 1");

            minSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            minSet.setColor(ColorTemplate.getHoloBlue());
            minSet.setCircleColor(Color.WHITE);
            minSet.setLineWidth(2.0f);
            minSet.setCircleRadius(getResources().getDimensionPixelSize(R.dimen.temp_chart_circleRadius));
            minSet.setCircleHoleRadius(3.0f);
            minSet.setFillAlpha(65);
            minSet.setFillColor(ColorTemplate.getHoloBlue());
            minSet.setHighLightColor(Color.rgb(244, 117, 117));
            minSet.setDrawCircleHole(false);
            minSet.setDrawCircles(true);
            minSet.setDrawValues(true);
            minSet.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    // If a value has no entry in minLabels, unboxing throws. The exception is
                    // printed and the label is left empty.
                    String res = null;
                    try {
                        res = (int) ((float) minLabels.get(value)) + "°";
                    } catch (Exception e) {
                        e.printStackTrace();
                        res = "";
                    }
                    return res;
                }
            });
            minSet.setDrawIcons(true);

            LineDataSet maxSet = new LineDataSet(maxValues, "DataSet 2");

            maxSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            maxSet.setColor(Color.parseColor("#ead709"));
            maxSet.setCircleColor(Color.WHITE);
            maxSet.setLineWidth(2.0f);
            maxSet.setCircleRadius(getResources().getDimensionPixelSize(R.dimen.temp_chart_circleRadius));
            maxSet.setCircleHoleRadius(3.0f);
            maxSet.setFillAlpha(65);
            maxSet.setFillColor(ColorTemplate.getHoloBlue());
            maxSet.setDrawCircleHole(false);
            maxSet.setHighLightColor(Color.rgb(244, 117, 117));
            maxSet.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    String res = null;
                    try {
                        // Same lookup as the min series, but against maxLabels.
                        res = (int) ((float) maxLabels.get(value)) + "°";
                    } catch (Exception e) {
                        e.printStackTrace();
                        res = "";
                    }
                    return res;
                }
            });

            // This argument order makes index 0 the min set and index 1 the max set on the update
            // path.
            LineData data = new LineData(minSet, maxSet);
            data.setValueTextColor(Color.WHITE);
            chart.setData(data);
            return;
        }

        // Index 0 is the min series and index 1 the max series, matching the order given to LineData
        // above.
        LineDataSet minSet = (LineDataSet) ((LineData) chart.getData()).getDataSetByIndex(0);
        LineDataSet maxSet = (LineDataSet) ((LineData) chart.getData()).getDataSetByIndex(1);
        minSet.setValues(minValues);
        maxSet.setValues(maxValues);
        ((LineData) chart.getData()).notifyDataChanged();
        chart.notifyDataSetChanged();
    }

    /**
     * Empty hook, called from initViews after the toolbar is set up.
     */
    public void onSetupHeader() {
    }

    @Override
    public void onPageLoaded() {
        showEmptyView();
    }

    public void setWeatherObj(WeatherObj weatherObj) {
        this.weatherObj = weatherObj;
    }

    @Override
    public void onPageReset() {
        hideEmptyView();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Rebuilds the adapter so the current unit and clock settings take effect.
        this.adapter = new DailyForecastAdapter2(getActivity(), this.displayDays, this.timezone, this.posOffset, isFahrenheit(), isDistanceKm(), is12HourFormat());
        this.adapter.setListener(this);
        this.listView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View v, int position, boolean isEmptyDay) {
        try {
            long time = ((DayData) this.displayDays.get(position)).getTime();
            HourlyForecastFragment hourlyFragment = HourlyForecastFragment.newInstance(this.addressName, this.timezone, this.latitude, this.longitude, time, (DayData) this.displayDays.get(position));
            // Passes weatherObj only for the first day, and only when it has been set.
            if (!(this.weatherObj == null || position != 0)) {
                hourlyFragment.setWeatherObj(this.weatherObj);
            }
            activity.showFragment(hourlyFragment, true);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initViews, which looks up every view through it.
        this.rootView = inflater.inflate(R.layout.fragment_daily_forecast, container, false);
        this.rootLayout = (RelativeLayout) this.rootView.findViewById(R.id.layoutRoot);
        if (getActivity() != null) {
            applyTopPadding(this.rootLayout);
        }
        // Adds one to the shared AdManager counter each time this view is created.
        AdManager.viewCount++;
        initViews();
        // Registered after initViews, so addressView and addressName are ready when a broadcast
        // arrives; onDestroyView unregisters it.
        Utils.registerReceiverCompat(getContext(), this.localNameReceiver, new IntentFilter(ACTION_LIST_LOCAL_NAME_UPDATED));
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        try {
            // Exceptions from unregistering are ignored, so teardown still reaches
            // super.onDestroyView.
            getContext().unregisterReceiver(this.localNameReceiver);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    @Override
    public void onEmptyStateShown() {
        super.onEmptyStateShown();
        // Same adapter rebuild as onRefresh, run after the base class shows the empty state.
        this.adapter = new DailyForecastAdapter2(getActivity(), this.displayDays, this.timezone, this.posOffset, isFahrenheit(), isDistanceKm(), is12HourFormat());
        this.adapter.setListener(this);
        this.listView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected void bindDayItem(View v, final DayData dayData, final int position) {
        TextView tvDayOfWeek = (TextView) v.findViewById(R.id.tvDayOfWeek);
        ImageView imgIcon = (ImageView) v.findViewById(R.id.daily_row_icon);
        TextView tvRainDay = (TextView) v.findViewById(R.id.tv3);
        ImageView ivRain = (ImageView) v.findViewById(R.id.iv2);
        TextView tvHumidity = (TextView) v.findViewById(R.id.tv7);
        tvDayOfWeek.setText(Utils.formatDateInZone(((long) dayData.getTime()) * 1000, this.timezone, "EEE"));
        tvDayOfWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the weekday label opens the same hourly view as a list-item click at
                // this position.
                DailyForecastFragment.this.onItemClick(v, position, false);
            }
        });
        imgIcon.setImageResource(Utils.getLargeIconId(dayData.getIcon()));
        ivRain.setImageResource(Utils.getDailyPrecipIconId(dayData));
        // Fractions become whole percentages: 0.347 gives 35%.
        tvRainDay.setText(Math.round(dayData.getPrecipProbability() * 100.0d) + "%");
        tvHumidity.setText(Math.round(dayData.getHumidity() * 100.0d) + "%");
    }
}
