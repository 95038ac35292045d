/*
 * One address component holding long and short names and a list of type tags, all starting empty.
 */
package com.info.weather.forecast.model.addr;

import java.util.ArrayList;

public class AddrPart {
	public String long_name = "";
	public String short_name = "";
	public ArrayList<String> types = new ArrayList<String>();

}
