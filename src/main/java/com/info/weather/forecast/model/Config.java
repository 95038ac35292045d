/*
 * Serializable bag of user display settings: a 12-hour time flag, unit choices as booleans or int
 * codes, and lock-screen and notification switches.
 */
package com.info.weather.forecast.model;

import java.io.Serializable;

public class Config implements Serializable {
	/**
	 * Codes 0 to 4 that pressureUnit is compared against.
	 */
	public static final int PRESSURE_UNIT_MMHG = 0;
	public static final int PRESSURE_UNIT_HPA = 1;
	public static final int PRESSURE_UNIT_ATM = 2;
	public static final int PRESSURE_UNIT_MBAR = 3;
	public static final int PRESSURE_UNIT_INHG = 4;
	public boolean isTimeFormat12 = false;
	public boolean isTemperatureF = false;
	public boolean isDistanceKm = true;
	public boolean isLockScreen = false;
	public boolean isDailyNotification = false;
	public boolean isOngoingNotification = false;
	public int precipitationUnit = 0;
	public int windSpeedUnit = 0;
	/**
	 * The default of 1 matches PRESSURE_UNIT_HPA.
	 */
	public int pressureUnit = 1;

}
