/*
 * Adds touch-point highlighting and the visible x range to the data contract.
 */
package chart;

import highlight.ChartHighlight;

import touch.ChartTouchHandler;

import data.BarData;

public interface ChartHighlighter extends ChartDataProvider {
    ChartHighlight getHighlight(ChartTouchHandler.TouchPoint point);
    /**
     * Overrides getData with a narrower return type, so implementers must return BarData.
     */
    BarData getData();
    float getHighestVisibleX();
    float getLowestVisibleX();
}
