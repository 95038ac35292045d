/*
 * A marker interface with no methods, which BaseActivity implements.
 */
package com.info.weather.forecast.atom;

public interface WeatherView {
}
