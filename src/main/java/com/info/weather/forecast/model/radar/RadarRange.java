/*
 * Holds a minimum and a maximum temperature as ints, both set together by the constructor.
 */
package com.info.weather.forecast.model.radar;

public class RadarRange {
    public int minTemperature;
    public int maxTemperature;

    public RadarRange(int minTemperature, int maxTemperature) {
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
    }
}
