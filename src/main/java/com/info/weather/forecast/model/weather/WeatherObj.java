/*
 * Serializable weather result for one place. It groups current, daily and hourly sections with the
 * coordinates, timezone, offset, formatted address, flags and an update time, all reached through
 * plain getters and setters.
 */
package com.info.weather.forecast.model.weather;

import java.io.Serializable;

public class WeatherObj implements Serializable{
    /**
     * The coordinates are strings that start empty rather than null.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * The three forecast sections are null until their setters run, so readers must check before
     * using them.
     */
    private CurrentlyData currently;
    private DailyData daily;
    private HourlyData hourly;
    /**
     * Timezone and offset are kept as raw strings, and nothing here parses them.
     */
    private String timezone;
    private String offset;
    /**
     * Address text is stored alongside the weather data and starts null.
     */
    private String addressFormatted;
    private Flags flags;
    /**
     * Stays 0 until setUpdatedTime is called. This class never reads it or compares it with the
     * clock.
     */
    private long updatedTime = 0;

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public CurrentlyData getCurrently() {
        return currently;
    }

    public DailyData getDaily() {
        return daily;
    }

    public Flags getFlags() {
        return flags;
    }

    public HourlyData getHourly() {
        return hourly;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getOffset() {
        return offset;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public void setCurrently(CurrentlyData currently) {
        this.currently = currently;
    }

    public void setDaily(DailyData daily) {
        this.daily = daily;
    }

    public void setFlags(Flags flags) {
        this.flags = flags;
    }

    public void setHourly(HourlyData hourly) {
        this.hourly = hourly;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * The value is stored exactly as given, with no range check.
     */
    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
