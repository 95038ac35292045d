/*
 * An empty abstract base class with no members or behavior.
 */
package com.info.weather.forecast.atom;

public abstract class WeatherBase {
}
