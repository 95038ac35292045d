/*
 * Lets Gson deserialize JSON into an Address by capturing that type in a TypeToken subclass.
 */
package com.info.weather.forecast.utility;

import com.google.gson.reflect.TypeToken;
import com.info.weather.forecast.model.loc.Address;

final class AddressTypeToken extends TypeToken<Address> {
}
