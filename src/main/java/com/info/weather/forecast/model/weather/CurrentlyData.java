package com.info.weather.forecast.model.weather;

import java.io.Serializable;

/**
 * One data point of the forecast reply ("currently" and each entry of "hourly.data"). Field names
 * are the JSON names. Times are Unix seconds, temperatures °F, wind mph, pressure hPa,
 * precipitation mm; humidity, cloud cover and precipitation probability are fractions 0..1.
 */
public class CurrentlyData implements Serializable {
    protected long time;
    protected String summary;
    protected String icon;
    protected double precipIntensity;
    protected double precipProbability;
    protected String precipType;
    protected double temperature;
    protected double apparentTemperature;
    protected double dewPoint;
    protected double humidity;
    protected double pressure;
    protected double windSpeed;
    protected double windGust;
    protected double windBearing;
    protected double cloudCover;
    /**
     * Text, as the views show it as is.
     */
    protected String uvIndex;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindGust() {
        return windGust;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public String getUvIndex() {
        return uvIndex;
    }
}
