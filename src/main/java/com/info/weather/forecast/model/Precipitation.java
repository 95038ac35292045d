/*
 * Precipitation units, each carrying a short unit string, with a helper that turns every constant
 * into a display name through Utils.
 */
package com.info.weather.forecast.model;

import android.content.Context;

import com.info.weather.forecast.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public enum Precipitation {

	mm("mm"), in("in");

	protected String value;

	Precipitation(String value) {
		this.value = value;
	}

	/**
	 * Builds the names in declaration order, mm then in, so index 0 is mm and index 1 is in for
	 * any caller that maps a list position back to a constant.
	 */
	public static List<String> getList(Context context) {
		List<String> typeList = new ArrayList<String>();
		for (Precipitation type : Precipitation.values()) {
			typeList.add(Utils.getPrecipitationUnitName(context, type));
		}
		return typeList;
	}

	public String getValue() {
		return value;
	}
}
