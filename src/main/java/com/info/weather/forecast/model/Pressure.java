package com.info.weather.forecast.model;

import android.content.Context;

import com.info.weather.forecast.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pressure units, each carrying its short unit string. getList produces display names for all of
 * them through Utils.
 */
public enum Pressure {
	mmHg("mmHg"), inHg("inHg"), hPa("hPa"), mbar("mbar");
	protected String value;

	Pressure(String value) {
		this.value = value;
	}

	/**
	 * The list follows the enum ordinals (mmHg 0, inHg 1, hPa 2, mbar 3). That numbering is not
	 * the one used by Config's PRESSURE_UNIT_ codes, which put hPa at 1.
	 */
	public static List<String> getList(Context context) {
		List<String> typeList = new ArrayList<String>();
		for (Pressure type : Pressure.values()) {
			typeList.add(Utils.getPressureUnitName(context, type));
		}
		return typeList;
	}

	public String getValue() {
		return value;
	}
}
