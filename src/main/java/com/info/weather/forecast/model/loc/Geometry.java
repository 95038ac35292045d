package com.info.weather.forecast.model.loc;

import java.io.Serializable;

/**
 * A geocode reply's "geometry", holding the place's position.
 */
public class Geometry implements Serializable {
    private Position location;

    public Geometry(Position location) {
        this.location = location;
    }

    public Position getLocation() {
        return location;
    }
}
