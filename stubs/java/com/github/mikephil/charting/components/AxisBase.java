/* Stand-in for MPAndroidChart (com.github.mikephil.charting, not on Maven Central): only the members the app calls. */
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawGridLines = true;
    protected boolean mGranularityEnabled;
    public boolean mCustomAxisMax;
    public boolean mCustomAxisMin;
    public float mAxisMaximum;
    public float mAxisMinimum;

    /**
     * Stored only: this chart draws no axis line and no grid lines, unlike the library.
     */
    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }
}
