/*
 * Serializable wrapper for a list of address results that builds a two-part place label from their
 * components.
 */
package com.info.weather.forecast.model.addr;

import java.io.Serializable;
import java.util.ArrayList;

public class CurrentAddr implements Serializable {
	ArrayList<AddressObj> results;

	/**
	 * Scans every component of every result and keeps the first non-blank name for each of level
	 * 3, level 2, level 1 and locality. Because of the continue statements, one part fills at most
	 * one slot, checked in that order. A null results list gives "", and finding nothing gives ",
	 * ".
	 */
	public String getAddressLevel3() {
		if (results == null)
			return "";
		String level3 = "",
				locality = "",
				level2 = "",
				level1 = "";
		for (AddressObj o : results) {
			if (o.address_components == null)
				continue;
			for (AddrPart p : o.address_components) {
				if (p.types == null || p.long_name == null || p.long_name.trim().isEmpty())
					continue;
				if (level3.isEmpty() && p.types.contains("administrative_area_level_3")) {
					level3 = p.long_name;
					continue;
				}
				if (level2.isEmpty() && p.types.contains("administrative_area_level_2")) {
					level2 = p.long_name;
					continue;
				}
				if (level1.isEmpty() && p.types.contains("administrative_area_level_1")) {
					level1 = p.long_name;
					continue;
				}
				if (locality.isEmpty() && p.types.contains("locality")) {
					locality = p.long_name;
				}
			}
		}
		// If level 3 is missing, the locality is used, or level 2 when there is no locality
		// either.
		if (level3.isEmpty()) {
			if (locality.isEmpty())
				level3 = level2;
			else
				level3 = locality;
		}
		// The second part is level 2 unless it is empty or already used as the first part, in
		// which case level 1 is used. For example, locality Springfield, level 2 Greene County and
		// level 1 Missouri give "Springfield, Greene County". With no level 3 and no locality, the
		// result is "Greene County, Missouri".
		return level3 + ", " + (level2.isEmpty() || level2.equals(level3) ? level1 : level2);
	}

	public ArrayList<AddressObj> getResults() {
		return results;
	}

	public void setResults(ArrayList<AddressObj> results) {
		this.results = results;
	}
}
