/*
 * Serializable city entry with display, search, city and country names, coordinates and a selected
 * flag. The constructor sets empty strings, zero coordinates and unselected.
 */
package com.info.weather.forecast.model;

import java.io.Serializable;

public class CommonCity implements Serializable {
    public String address_name, search_name, city_name, country_name;
    public double latitude, longitude;
    public boolean selected;

    public CommonCity() {
        address_name = "";
        search_name = "";
        city_name = "";
        country_name = "";
        latitude = 0;
        longitude = 0;
        selected = false;
    }

}
