/* Stand-in for MPAndroidChart (com.github.mikephil.charting, not on Maven Central): only the members the app calls. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency axisDependency;
    protected boolean mDrawZeroLine;

    public YAxis(AxisDependency position) {
        axisDependency = position;
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }
}
