/*
 * Serializable holder for one address search hit: name, country and coordinates, with the
 * constructor starting the strings empty and the coordinates at 0.
 */
package com.info.weather.forecast.model;

import java.io.Serializable;

public class AddressSearch implements Serializable {

    public String address_name;
    public String country_name;
    public double latitude;
    public double longitude;

    public AddressSearch() {
        address_name = "";
        country_name = "";
        latitude = 0;
        longitude = 0;
    }


}
