/*
 * Base fragment for weather pages. Subclasses inflate rows of daily or hourly items into the
 * gap_top container through the bind hooks, and hourly temperatures are drawn as a filled line
 * chart that takes no touch input. Hourly rows share one minimum width; the first time, it is
 * measured after a 100 ms delay, then cached per 12h/24h format so later passes apply it at
 * inflation. Preferences, resources and inflation all go through getContext, which returns the
 * current BaseActivity instance rather than the host. The fragment adds itself to AdManager's
 * static listener lists in onCreate and removes itself in onDestroy, and a destroyed flag guards
 * the delayed measuring pass.
 */
package com.info.weather.forecast.atom;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.activity.BaseActivity;
import com.info.weather.forecast.customview.DegreeAxisFormatter;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.weather.CurrentlyData;
import com.info.weather.forecast.model.weather.DataHour;
import com.info.weather.forecast.model.weather.DayData;
import com.info.weather.forecast.utility.AdUtils;
import com.info.weather.forecast.utility.StatusBarUtils;
import com.info.weather.forecast.utility.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import listener.EmptyStateListener;
import listener.LoadStateListener;
import listener.RefreshListener;
import manager.AdManager;
import manager.WeatherPresenter;
import app.weather.request.RequestType;
import app.weather.request.WeatherListener;

public class WeatherForecastFragment extends Fragment implements WeatherListener, Response.ErrorListener,LoadStateListener,EmptyStateListener, RefreshListener {
    /**
     * Never assigned in this class; while it is null, setupHourlyChart returns without drawing.
     */
    protected LineChart chart;

    protected View rootView;
    protected View emptyView;
    /**
     * Cached minimum widths for hourly items, one per time format; 0 means not yet measured, which
     * makes populateHourlyViews schedule equalizeChildWidths.
     */
    protected int hourWidth12h = 0;
    protected int hourWidth24h = 0;

    /**
     * Captured once from HomeActivity.getInstance() when the fragment object is created, so it
     * keeps whatever instance existed at that moment.
     */
    public HomeActivity activity = HomeActivity.getInstance();
    /**
     * Set by onDestroyView and onDestroy and cleared in onCreate and onViewCreated. The delayed
     * width pass checks it so it does not touch views of a torn-down page.
     */
    protected boolean destroyed = false;
    /**
     * Created in onCreate with this fragment passed in as its listener.
     */
    private WeatherPresenter presenter;

    /**
     * Clears gap_top and inflates one item per entry with layout itemLayout. The list must
     * hold only DayData, or the cast throws. Inflating with a null parent drops the item root's
     * layout params, so the container's defaults apply.
     */
    protected void populateDailyViews(ArrayList dayData, int itemLayout) {
        LinearLayout linearLayout = rootView.findViewById(R.id.gap_top);
        linearLayout.removeAllViews();
        for (int ix = 0; ix < dayData.size(); ix++) {
            DayData day = (DayData) dayData.get(ix);
            View itemView = LayoutInflater.from(getContext()).inflate(itemLayout, null, false);
            bindDayItem(itemView, day, ix);
            linearLayout.addView(itemView);
        }
    }

    protected void populateHourlyViews(ArrayList hourData, int itemLayout) {
        LinearLayout linearLayout = rootView.findViewById(R.id.gap_top);
        linearLayout.removeAllViews();
        // The format is read once, so every item in this pass and the delayed measurement use the
        // same format and the same cache slot.
        boolean is12h = is12HourFormat();
        int effectiveHourWidth = is12h ? hourWidth12h : hourWidth24h;
        for (Object obj : hourData) {
            View itemView = LayoutInflater.from(getContext()).inflate(itemLayout, null, false);
            bindHourItem(itemView, (DataHour) obj, is12h);
            // A cached width of 0 leaves each item at its natural width.
            if (effectiveHourWidth > 0) {
                itemView.setMinimumWidth(effectiveHourWidth);
            }
            linearLayout.addView(itemView);
        }
        // No width cached yet for this format: measure once the items are laid out.
        if (effectiveHourWidth == 0) {
            // The 100 ms delay lets the new items be laid out; if they still report width 0, the
            // cache stays 0 and the next call posts again. Handler() binds to the calling thread's
            // looper, so this must run on a thread that has one, such as the main thread.
            new Handler().postDelayed(() -> equalizeChildWidths(linearLayout, is12h), 100);
        }
    }

    public boolean is12HourFormat() {
        // The setting is stored as a string; Boolean.parseBoolean gives true only for "true" in
        // any letter case, so a missing (null) or any other value means 24-hour format.
        return Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_format_time_12h_option", getContext()));
    }

    public boolean isFahrenheit() {
        return Utils.isFahrenheit(getContext());
    }

    public boolean isDistanceKm() {
        // Same string parsing as the time format: a missing or non-"true" value reads as false.
        return Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_distance_km", getContext()));
    }

    public boolean isRtlLayout() {
        return Utils.isRtl(getContext());
    }

    protected boolean isStale() {
        // True once the view or the fragment is torn down, or while the fragment is not attached,
        // so callers can skip UI work.
        return destroyed || !isAdded();
    }

    /**
     * Hooks that fill one inflated item; they are empty here, so without an override the items
     * stay exactly as inflated.
     */
    protected void bindDayItem(View itemView, DayData day, int position) {
    }

    protected void bindHourItem(View itemView, DataHour dataHour, boolean is12h) {
    }

    public void showToast(final String s) {
        // Uses HomeActivity's instance as the context, not getContext; s + "" turns a null message
        // into the text "null".
        Toast.makeText(HomeActivity.getInstance(), s + "", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onError(RequestType requestType, int errorCode, String error) {

    }

    @Override
    public Context getContext() {
        // Overrides the fragment's own host lookup, so every getContext call in this class
        // (inflation, preferences, resources for the chart formatter) resolves to whatever
        // BaseActivity.getCurrentInstance returns.
        return BaseActivity.getCurrentInstance();
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Each add to the static AdManager lists is paired with a remove in onDestroy; until then
        // the lists keep a reference to this fragment.
        presenter = new WeatherPresenter(this);
        AdManager.pageListeners.add(this);
        AdManager.loadListeners.add(this);
        AdManager.refreshListeners.add(this);
        // Reset here so that an instance created again after an earlier onDestroy runs its delayed
        // measuring pass.
        destroyed = false;
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy, so the static lists let go of the fragment before it
        // finishes tearing down.
        AdManager.pageListeners.remove(this);
        AdManager.loadListeners.remove(this);
        AdManager.refreshListeners.remove(this);
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new view after onDestroyView clears the flag, so delayed measuring works again.
        destroyed = false;
    }

    @Override
    public void onDestroyView() {
        // Set before super, so a pending equalizeChildWidths posted earlier finds it and returns
        // without touching the old views.
        destroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onEmptyStateShown() {
    }

    protected void bindEmptyView(View rootView) {
        ViewGroup adContainer = rootView.findViewById(R.id.ll_ads_container);
        // emptyView is assigned only here, so hideEmptyView and showEmptyView must run after this
        // call.
        emptyView = rootView.findViewById(R.id.header_weather_current_data);
        View view = AdManager.bannerView;
        // When the shared banner exists and is visible, it is placed into ll_ads_container;
        // otherwise the header view is hidden.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            AdUtils.showAdIn(getContext(), adContainer, view);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    protected void hideEmptyView() {
        AdUtils.releaseAdView(emptyView);
    }

    protected void showEmptyView() {
        AdUtils.resetAdView(emptyView);
    }

    private void setupHourlyChart(ArrayList dataItems) {
        int size = dataItems.size();
        Log.d("initChartHourly", size + "");
        // The size is logged before the check, so empty lists are still logged; a null chart or an
        // empty list leaves the chart untouched.
        if (chart == null || dataItems.isEmpty()) {
            return;
        }
        // Margins are set first, then axis range and data, then legend and x-axis; all touch, drag
        // and zoom input is turned off, so the chart is static.
        updateChartMargins();
        chart.getDescription().setEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setTouchEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDragDecelerationEnabled(false);
        updateChartData(dataItems);
        chart.getLegend().setEnabled(false);
        XAxis xAxis = this.chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(Color.TRANSPARENT);
        this.chart.getXAxis().setEnabled(false);
    }

    // Gives every child the width of the widest one and caches it for the current time format.
    private void equalizeChildWidths(LinearLayout linearLayout, boolean is12h) {
        // Returns when the view was torn down in the delay before this ran.
        if (destroyed) {
            return;
        }
        int childCount = linearLayout.getChildCount();
        int maxWidth = 0;
        int i;
        // Example: children 80, 95 and 90 px wide all get a minimum of 95, and 95 is cached for
        // the format; if all report 0 because they are not laid out yet, nothing changes and the
        // cache stays 0.
        for (i = 0; i < childCount; i++) {
            int childWidth = linearLayout.getChildAt(i).getWidth();
            if (maxWidth < childWidth) {
                maxWidth = childWidth;
            }
        }
        if (maxWidth > 0) {
            for (i = 0; i < childCount; i++) {
                linearLayout.getChildAt(i).setMinimumWidth(maxWidth);
            }
            linearLayout.requestLayout();
            if (is12h) {
                this.hourWidth12h = maxWidth;
            } else {
                this.hourWidth24h = maxWidth;
            }
        }
        // The hook runs even when no width was found, so subclasses learn the pass finished either
        // way.
        onItemWidthsMeasured();
    }

    protected void onItemWidthsMeasured() {
    }

    private void updateChartData(ArrayList dataItems) {
        // The y range is set from the values before entries are built; each value must be an
        // Integer, or the casts in setAxisRange and below throw.
        YAxis leftAxis = this.chart.getAxisLeft();
        setAxisRange(dataItems, leftAxis);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setEnabled(false);
        this.chart.getAxisRight().setEnabled(false);
        ArrayList entries = new ArrayList();
        for (int i = 0; i < dataItems.size(); i++) {
            // x is the list index, so points are spaced one unit apart in list order.
            entries.add(new Entry(i, ((Integer) dataItems.get(i)).intValue(), null));
        }
        // An existing first data set is refilled in place and keeps its styling; only the first
        // call builds and styles a new set.
        if (this.chart.getData() != null && this.chart.getData().getDataSetCount() > 0) {
            ((LineDataSet) this.chart.getData().getDataSetByIndex(0)).setValues(entries);
            this.chart.getData().notifyDataChanged();
            this.chart.notifyDataSetChanged();
        } else {
            LineDataSet lineDataSet = new LineDataSet(entries, "");
            lineDataSet.setDrawCircles(false);
            lineDataSet.setDrawFilled(true);
            lineDataSet.setColor(Color.parseColor("#ead709"));
            lineDataSet.setLineWidth(2.0f);
            lineDataSet.setCircleRadius(getResources().getDimensionPixelSize(R.dimen.item_xxxlarge_normal));
            lineDataSet.setValueTextColor(Color.WHITE);
            lineDataSet.setValueFormatter(new DegreeAxisFormatter(getContext()));
            lineDataSet.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.chart_gradient_color_ios));
            ArrayList dataSets = new ArrayList();
            dataSets.add(lineDataSet);
            LineData lineData = new LineData(dataSets);
            lineData.setHighlightEnabled(false);
            this.chart.setData(lineData);
        }
        this.chart.invalidate();
    }

    private void updateChartMargins() {
        LinearLayout.LayoutParams chartLayoutParams = (LinearLayout.LayoutParams) chart.getLayoutParams();
        // Both side margins come from a different dimension in 12-hour mode than in 24-hour mode.
        // The chart's current params are reused, so it must sit in a LinearLayout or the cast
        // throws.
        if (is12HourFormat()) {
            int itemWidth = getResources().getDimensionPixelSize(2131165934);
            chartLayoutParams.rightMargin = itemWidth;
            chartLayoutParams.leftMargin = itemWidth;
        } else {
            int itemWidth = getResources().getDimensionPixelSize(R.dimen.scroll_margin);
            chartLayoutParams.rightMargin = itemWidth;
            chartLayoutParams.leftMargin = itemWidth;
        }
        chart.setLayoutParams(chartLayoutParams);
    }

    // Leaves some room above the highest and below the lowest value.
    private void setAxisRange(ArrayList values, YAxis axis) {
        // Sorting a copy keeps the caller's order for the chart, and an empty list leaves the axis
        // as it was. Example: 15, 22, 18 sorts to 15, 18, 22, so the axis spans 10 to 24.
        ArrayList sorted = new ArrayList(values);
        Collections.sort(sorted);
        if (!sorted.isEmpty()) {
            axis.setAxisMaximum(((Integer) sorted.get(sorted.size() - 1)).intValue() + 2);
            axis.setAxisMinimum(((Integer) sorted.get(0)).intValue() - 5);
        }
    }

    public void setHourlyTemperatures(ArrayList hourlyList) {
        ArrayList values = new ArrayList();
        // Items must be DataHour. Temperatures are taken as Fahrenheit and converted only when
        // Fahrenheit is not selected; rounding happens after conversion, and 71.6 shown as
        // Fahrenheit becomes 72.
        boolean fahrenheit = isFahrenheit();
        // In right-to-left layouts the list is walked from the end, so the last hour gets x = 0
        // and the first hour the highest x.
        if (isRtlLayout()) {
            for (int i = hourlyList.size() - 1; i >= 0; i--) {
                CurrentlyData hour = (DataHour) hourlyList.get(i);
                int rounded = (int) Math.round(hour.getTemperature());
                if (!fahrenheit) {
                    rounded = (int) Math.round(Utils.fahrenheitToCelsius(hour.getTemperature()));
                }
                values.add(rounded);
            }
        } else {
            Iterator it = hourlyList.iterator();
            while (it.hasNext()) {
                CurrentlyData hour = (DataHour) it.next();
                int rounded = (int) Math.round(hour.getTemperature());
                if (!fahrenheit) {
                    rounded = (int) Math.round(Utils.fahrenheitToCelsius(hour.getTemperature()));
                }
                values.add(rounded);
            }
        }
        setupHourlyChart(values);
    }

    public interface ViewRefreshListener {
        void onPageLoaded();

        void onPageReset();
    }

    protected void applyTopPadding(View rootView) {
        // Only below API level 35 is the status bar height applied as top padding; the call also
        // sets left, right and bottom padding to 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
            rootView.setPadding(0, statusBarHeight, 0, 0);
        }
    }
}
