package com.info.weather.forecast.customview;

import chart.ChartContext;

import android.content.Context;

import axis.AxisInfo;

import formatter.AxisLabelFormatter;

public class DegreeAxisFormatter implements AxisLabelFormatter {
    private Context context;

    public DegreeAxisFormatter(Context context) {
        this.context = context;

    }

    @Override
    public String format(float value, AxisInfo axis, int pos, ChartContext chartContext) {
        // Rounds half up to a whole number before adding the suffix, so both 23.5 and 23.6 show as
        // 24.
        return (Math.round(value) + "\u1d52").trim();
    }
}
