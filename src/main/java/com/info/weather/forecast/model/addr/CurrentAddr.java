package com.info.weather.forecast.model.addr;

import java.io.Serializable;
import java.util.ArrayList;

public class CurrentAddr implements Serializable {
	ArrayList<AddressObj> results;

	/**
	 * Keeps the first non-blank level-3, level-2, level-1 and locality names across all results; a
	 * part already taken for one type is not reused for another.
	 */
	public String getAddressLevel3() {
		if (results == null)
			return "";
		String lv3 = "",
				locality = "",
				lv2 = "",
				lv1 = "";
		for (AddressObj o : results) {
			if (o.address_components == null)
				continue;
			for (AddrPart p : o.address_components) {
				if (p.types == null || p.long_name == null || p.long_name.trim().isEmpty())
					continue;
				if (lv3.isEmpty() && p.types.contains("administrative_area_level_3")) {
					lv3 = p.long_name;
					continue;
				}
				if (lv2.isEmpty() && p.types.contains("administrative_area_level_2")) {
					lv2 = p.long_name;
					continue;
				}
				if (lv1.isEmpty() && p.types.contains("administrative_area_level_1")) {
					lv1 = p.long_name;
					continue;
				}
				if (locality.isEmpty() && p.types.contains("locality")) {
					locality = p.long_name;
				}
			}
		}
		// With no level 3, locality is used, then level 2.
		if (lv3.isEmpty()) {
			if (locality.isEmpty())
				lv3 = lv2;
			else
				lv3 = locality;
		}
		// Second part is level 2, or level 1 when level 2 is blank or already used first, e.g.
		// "Springfield, Illinois".
		return lv3 + ", " + (lv2.isEmpty() || lv2.equals(lv3) ? lv1 : lv2);
	}

	public ArrayList<AddressObj> getResults() {
		return results;
	}

	public void setResults(ArrayList<AddressObj> results) {
		this.results = results;
	}
}
