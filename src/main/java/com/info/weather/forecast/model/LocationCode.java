package com.info.weather.forecast.model;

import java.io.Serializable;

/**
 * The IP-lookup reply: country code, city, country and coordinates of the caller.
 */
public class LocationCode implements Serializable {
    public String country_code;
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
