/*
 * Read-only contract for chart data, visible-entry count, highlight distance and the y-axis
 * bounds.
 */
package chart;

import data.ChartData;

public interface ChartDataProvider {
    float getMaxHighlightDistance();
    int getMaxVisibleCount();
    float getYChartMax();
    float getYChartMin();
    ChartData getData();
}
