/*
 * Same fields as CommonCity, but the defaults are set by field initialisers instead of a
 * constructor.
 */
package com.info.weather.forecast.model;

import java.io.Serializable;

public class LocalCity implements Serializable {
    public String address_name = "", search_name = "", city_name = "", country_name = "";
    public double latitude = 0, longitude = 0;
    public boolean selected = false;

}
