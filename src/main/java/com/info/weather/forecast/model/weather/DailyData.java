/*
 * Holds the day list; getData hands back the stored list itself, not a copy.
 */
package com.info.weather.forecast.model.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The reply's "daily" block.
 */
public class DailyData implements Serializable {
    private ArrayList<DayData> data;

    public ArrayList<DayData> getData() {
        return data;
    }
}
