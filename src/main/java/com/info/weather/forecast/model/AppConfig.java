/*
 * Holds the temperature and wind speed unit names as strings, defaulting to "C" and "Kmh" when the
 * no-arg constructor is used.
 */
package com.info.weather.forecast.model;

public class AppConfig {
    public String temperature="C",windSpeed ="Kmh";//"Mph" = 0,Kmh =1,Ms =2,Knot = 3, Fts = 4

    public AppConfig() {
    }

    public AppConfig(String temperature, String windSpeed) {
        this.temperature = temperature;
        this.windSpeed = windSpeed;
    }
}
