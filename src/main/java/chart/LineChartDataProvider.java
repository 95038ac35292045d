/*
 * Adds access to line data on top of the highlighting chart contract.
 */
package chart;

import data.LineData;

public interface LineChartDataProvider extends ChartHighlighter {
    LineData getLineData();
}
