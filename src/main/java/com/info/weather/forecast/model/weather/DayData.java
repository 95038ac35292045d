/*
 * Read-only record of one forecast day whose fields are set only by deserialization. The getters
 * return the stored values unchanged and convert nothing, so each caller must apply the units and
 * the text parsing itself.
 */
package com.info.weather.forecast.model.weather;

import java.io.Serializable;

/**
 * One entry of "daily.data". Field names are the JSON names; units as in CurrentlyData. The moon
 * phase (0..1) and the UV index are text.
 */
public class DayData implements Serializable {
    private long time;
    private String summary;
    private String icon;
    /**
     * Sunrise and sunset are Unix seconds like time, so they must be multiplied by 1000 before
     * being passed to millisecond-based calls such as UtilsLib.getDateTime.
     */
    private long sunriseTime;
    private long sunsetTime;
    /**
     * Held as text, so a caller must parse it to a number before doing any arithmetic with it.
     */
    private String moonPhase;
    private double precipIntensity;
    private double precipProbability;
    private String precipType;
    /**
     * The minimum and maximum are separate values, and nothing here checks that one is below the
     * other.
     */
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMin;
    private double apparentTemperatureMax;
    private double dewPoint;
    /**
     * Humidity and cloud cover are fractions, so 0.65 stands for 65 %, and a caller must multiply
     * by 100 to show a percentage.
     */
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windGust;
    private double windBearing;
    private double cloudCover;
    private String uvIndex;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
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

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMin() {
        return apparentTemperatureMin;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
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
