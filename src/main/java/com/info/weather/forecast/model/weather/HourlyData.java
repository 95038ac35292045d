/*
 * Holds the hour list; unlike DailyData it has a setter, so a caller can replace the whole list
 * after parsing.
 */
package com.info.weather.forecast.model.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The reply's "hourly" block.
 */
public class HourlyData implements Serializable {
    private ArrayList<DataHour> data;

    public ArrayList<DataHour> getData() {
        return data;
    }

    public void setData(ArrayList<DataHour> data) {
        this.data = data;
    }
}
