/*
 * A callback that receives loaded weather data, or null when none was found.
 */
package com.info.weather.forecast.atom;

import com.info.weather.forecast.model.weather.WeatherObj;

public interface WeatherListener {
    void onWeatherLoaded(WeatherObj weatherData);
}
