package radarview;

import com.info.weather.forecast.atom.WeatherView;
import com.info.weather.forecast.model.AppConfig;
import com.info.weather.forecast.model.radar.RadarType;

/**
 * Callbacks of the radar screen: RadarPresenter pushes the units and the address name, and
 * RadarOverlayMenu reports the chosen layer.
 */
public interface RadarView extends WeatherView {
    void onAppConfig(AppConfig config);

    void onAddressName(String address);

    void onRadarTypeSelected(RadarType radarType);
}
