/*
 * Values for one chart bar: a progress value with min and max bounds, plus progressMax, tempMax
 * and tempMin, which the constructor leaves at 0.
 */
package com.info.weather.forecast.model;

public class BarChartField {
	public int max, min, progress = 0, progressMax = 0, tempMax = 0, tempMin = 0;

	public BarChartField(int progress, int min, int max) {
		this.progress = progress;
		this.min = min;
		this.max = max;
	}
}
