/*
 * Serializable position that keeps its coordinates as strings, defaulting to "0", along with full
 * and short address names.
 */
package com.info.weather.forecast.model;

import java.io.Serializable;

public class GeoPos implements Serializable {
	public String latitude = "0", longitude = "0", full_address_name = "", short_address_name = "";
}
