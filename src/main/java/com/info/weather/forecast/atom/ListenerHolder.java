/*
 * Holds one WeatherView listener that subclasses can set, read and clear back to null.
 */
package com.info.weather.forecast.atom;

public abstract class ListenerHolder {
    private WeatherView listener;

    public void setListener(WeatherView listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public WeatherView getListener() {
        return listener;
    }
}
