package com.info.weather.forecast.model;

/**
 * Event when weather status change
 */
public enum WeatherEvent {
	/**
	 * The only constant, so every event of this type means a status change.
	 */
	WEATHER_NEWS_STATUS_CHANGED
}
