package com.info.weather.forecast.model.loc;

import java.io.Serializable;

/**
 * A geocode reply's "geometry.location": latitude and longitude in degrees.
 */
public class Position implements Serializable {
    private double lat;
    private double lng;

    public Position(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
