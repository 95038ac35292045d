/*
 * Serializable saved location: formatted address, geometry, id, flags for ad slot and current
 * location, and an update time that decides freshness.
 */
package com.info.weather.forecast.model.loc;

import java.io.Serializable;

public class Address implements Serializable {

	/**
	 * 5 * 60 * 1000 = 300000 ms, so an entry is fresh for five minutes after updateTime.
	 */
	public static final long EXPIRE_TIME = 5 * 60 * 1000;
	private String formatted_address;
	private Geometry geometry;
	private int id;
	private long updateTime;
	private boolean isAdView = false;
	public boolean isCurrentAddress = false;
	public String country = "";
	public String city = "";

	public String getFormatted_address() {
		return formatted_address;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public int getId() {
		return id;
	}


	/**
	 * The formatted address doubles as the lookup key, so two entries with the same text share a
	 * key.
	 */
	public String getLocationKey() {
		return formatted_address;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public boolean isAdView() {
		return isAdView;
	}

	/**
	 * Compares against the current epoch milliseconds. With updateTime still at its default of 0,
	 * the difference is huge, so the entry counts as invalid until setUpdateTime is called.
	 */
	public boolean isValid() {
		return System.currentTimeMillis() - updateTime < EXPIRE_TIME;
	}

	public void setAdView(boolean isAdView) {
		this.isAdView = isAdView;
	}

	public void setFormatted_address(String formatted_address) {
		this.formatted_address = formatted_address;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Sets only the address and the ad flag. Geometry stays null and updateTime stays 0, which
	 * makes isValid false.
	 */
	public Address(String address, boolean isAdView) {
		this.formatted_address = address;
		this.isAdView = isAdView;
	}

	public Address() {

	}
}
