/*
 * Holds the location passed in by RadarActivity and, on start, sends its listener the unit
 * settings and then the address name.
 */
package com.info.weather.forecast.activity.radar;

import android.content.Context;

import com.info.weather.forecast.atom.ListenerHolder;
import com.info.weather.forecast.model.AppConfig;
import com.info.weather.forecast.model.WindSpeed;
import com.info.weather.forecast.utility.Utils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import radarview.RadarView;

public class RadarPresenter extends ListenerHolder {
    private Context context;
    private String addressName;
    private double lat = 0;
    private double lng = 0;
    private int zoomLevel = 0;

    private AppConfig config;
    private String temperatureUnit = "";
    private String windSpeedUnit = "";

    RadarPresenter(Context context, String addressName, Double lat, Double lng) {
        this.context = context;
        this.addressName = addressName;
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Sends nothing when addressName is null; a missing listener or a failing call throws inside
     * the try and is only logged.
     */
    private void notifyAddress() {
        try {
            if (addressName != null) {
                ((RadarView) getListener()).onAddressName(addressName);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Temperature is F or C according to Utils.isFahrenheit; wind speed is the stored
     * WIND_SPEED_UNIT string, defaulting to WindSpeed.Kmh's string.
     */
    private void loadUnits() {
        if (Utils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        config = new AppConfig(temperatureUnit, windSpeedUnit);
        if (getListener() != null) {
            ((RadarView) getListener()).onAppConfig(config);
        }
    }

    @Override
    public void clearListener() {
        super.clearListener();
    }

    /**
     * Units are sent before the address name.
     */
    void start() {
        loadUnits();
        notifyAddress();
    }

}
