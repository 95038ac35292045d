/*
 * Empty abstract base type; it declares no members and holds no state.
 */
package com.info.weather.forecast.utility;

public abstract class BaseUtility {
}
