/*
 * Country names whose bundled city list addDefaultLocalCities may load, compared
 * case-insensitively.
 */
package com.info.weather.forecast.utility;

public interface CountryConstants {
    String[] COUNTRIES = new String[]{"Brazil", "China", "France", "Germany",
            "Indonesia", "Korea_South", "Malaysia", "Mexico", "Portugal",
            "Russia", "Spain", "Sweden", "Thailand", "Turkey",
            "Vietnam"};
}
