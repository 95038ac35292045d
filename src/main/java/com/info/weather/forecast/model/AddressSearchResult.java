/*
 * Serializable search response that pairs a key with a list of AddressSearch hits.
 */
package com.info.weather.forecast.model;

import java.io.Serializable;
import java.util.List;

public class AddressSearchResult implements Serializable {
    public String key;
    public List<AddressSearch> results;

    /**
     * Only key gets a default here; results stays null until it is assigned.
     */
    public AddressSearchResult() {
        key = "";
    }
}
