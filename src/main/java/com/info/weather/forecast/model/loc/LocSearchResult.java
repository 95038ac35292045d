/*
 * Holds the parsed results list; no code here sets it or checks it for absence.
 */
package com.info.weather.forecast.model.loc;

import java.io.Serializable;
import java.util.List;

/**
 * The address-search (forward geocode) reply: {"results":[{"formatted_address":..,"geometry":..}]}.
 */
public class LocSearchResult implements Serializable {
    private List<Address> results;

    public List<Address> getResults() {
        return results;
    }
}
