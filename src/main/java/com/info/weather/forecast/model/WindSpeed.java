/*
 * Wind speed units, each carrying a short unit string, with getList turning them into display
 * names through Utils.
 */
package com.info.weather.forecast.model;

import android.content.Context;

import com.info.weather.forecast.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {

	Mph("Mph"), Kmh("Kmh"), Ms("Ms"), Knot("Knot"), Fts("Fts");

	protected String value;

	WindSpeed(String value) {
		this.value = value;
	}

	/**
	 * Names come out in declaration order: Mph 0, Kmh 1, Ms 2, Knot 3, Fts 4. Callers that store a
	 * list position depend on that order.
	 */
	public static List<String> getList(Context context) {
		List<String> typeList = new ArrayList<>();
		for (WindSpeed type : WindSpeed.values()) {
			typeList.add(Utils.getWindSpeedUnitName(context, type));
		}
		return typeList;
	}

	public String getValue() {
		return value;
	}
}
