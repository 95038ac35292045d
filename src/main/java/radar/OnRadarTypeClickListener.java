package radar;

import com.info.weather.forecast.model.radar.RadarType;

/**
 * Click on a radar layer row.
 */
public interface OnRadarTypeClickListener {
    void onRadarTypeClick(RadarType radarType);
}
