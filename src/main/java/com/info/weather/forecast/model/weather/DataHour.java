package com.info.weather.forecast.model.weather;

/**
 * One entry of "hourly.data": the same data point as CurrentlyData.
 */
public class DataHour extends CurrentlyData {

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    /**
     * A copy of this hour as a CurrentlyData, used as "currently" when the reply's own one is
     * from another hour.
     */
    @Override
    public CurrentlyData clone() {
        CurrentlyData copy = new CurrentlyData();
        copy.time = time;
        copy.summary = summary;
        copy.icon = icon;
        copy.precipIntensity = precipIntensity;
        copy.precipProbability = precipProbability;
        copy.precipType = precipType;
        copy.temperature = temperature;
        copy.apparentTemperature = apparentTemperature;
        copy.dewPoint = dewPoint;
        copy.humidity = humidity;
        copy.pressure = pressure;
        copy.windSpeed = windSpeed;
        copy.windGust = windGust;
        copy.windBearing = windBearing;
        copy.cloudCover = cloudCover;
        copy.uvIndex = uvIndex;
        return copy;
    }
}
