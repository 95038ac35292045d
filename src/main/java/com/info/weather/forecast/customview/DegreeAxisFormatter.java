/*
 * Formats chart point values as whole numbers followed by a fixed suffix character, as an
 * MPAndroidChart value formatter.
 */
package com.info.weather.forecast.customview;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class DegreeAxisFormatter implements IValueFormatter {
    private Context context;

    public DegreeAxisFormatter(Context context) {
        this.context = context;

    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // Math.round gives an int, so 21.5 shows as 22 and -3.7 as -4, before the suffix.
        return (Math.round(value) + "\u1d52").trim();
    }
}
