/*
 * Serializable address result made of a formatted address string and a list of typed components,
 * from which it can derive a short name.
 */
package com.info.weather.forecast.model.addr;

import com.utility.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressObj implements Serializable {
	private String formatted_address;
	public ArrayList<AddrPart> address_components;

	public String getFormatted_address() {
		return formatted_address;
	}

	public void setFormatted_address(String formatted_address) {
		this.formatted_address = formatted_address;
	}

	/**
	 * Joins the long name of each administrative_area_level_1 part and each country part, adding
	 * ", " before a country when text already exists. For example, Bavaria then Germany gives
	 * "Bavaria, Germany". An empty list gives "". A null list throws inside the try, is logged,
	 * and falls back to the formatted address.
	 */
	public String getShortAddressName() {
		try {
			final StringBuilder address = new StringBuilder();
			ArrayList<AddrPart> addressComponents = address_components;
			for (int i = 0; i < addressComponents.size(); i++) {
				if (addressComponents.get(i).types.contains("administrative_area_level_1"))
					address.append(addressComponents.get(i).long_name);
				if (addressComponents.get(i).types.contains("country")) {
					if (address.length() > 0) address.append(", ");
					address.append(addressComponents.get(i).long_name);
				}
			}

			return address.toString().trim();
		} catch (Exception e) {
			DebugLog.loge(e);
		}
		return getFormatted_address();
	}
}
