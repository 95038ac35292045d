/*
 * Named boolean constants for switching code paths on or off.
 */
package com.info.weather.forecast;

public abstract class FeatureFlags {

    public static final boolean ENABLED = true;
    public static final boolean DISABLED = false;

}
