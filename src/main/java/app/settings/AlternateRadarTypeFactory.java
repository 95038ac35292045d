package app.settings;

import android.content.Context;

import com.info.weather.forecast.R;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.radar.RadarType;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The layer set of the web radar page (RadarActivity, CurrentWeatherFragment). A layer is stored
 * by its enum name (PrefHelper.setRadarType); an unknown name counts as TEMPERATURE. Metrics follow
 * the unit numbering of Utils (read here from PrefHelper, so this class stays buildable without
 * Utils); "" means the page keeps its own metric.
 */
public abstract class AlternateRadarTypeFactory {
    public static final String DEFAULT_TYPE = "TEMPERATURE";

    public enum RadarLayer {
        WIND("wind", R.string.layer_layer_wind_speed, R.drawable.ic_layer_wind_speed, "metricWind"),
        RAIN("rain", R.string.rain, R.drawable.ic_layer_precipitation_map, "metricRain"),
        TEMPERATURE("temp", R.string.layer_temperature, R.drawable.ic_layer_temperature, "metricTemp"),
        CLOUDS("clouds", R.string.cloud_cover, R.drawable.ic_cloud_cover_details, null),
        HUMIDITY("rh", R.string.humidity, R.drawable.ic_humidity_details, null),
        PRESSURE("pressure", R.string.layer_pressure, R.drawable.ic_layer_pressure, "metricPressure"),
        // No title strings exist for these two: the title falls back to "Waves" / "Currents".
        WAVES("waves", 0, R.drawable.ic_layer_wind_gust, null),
        CURRENTS("currents", 0, R.drawable.ic_wind_bearing_details, null);

        final String overlay;
        final int titleRes;
        final int icon;
        final String metricParam;

        RadarLayer(String overlay, int titleRes, int icon, String metricParam) {
            this.overlay = overlay;
            this.titleRes = titleRes;
            this.icon = icon;
            this.metricParam = metricParam;
        }
    }

    static RadarLayer layerOf(String type) {
        try {
            return RadarLayer.valueOf(type.toUpperCase(Locale.US));
        } catch (Exception e) {
            return RadarLayer.TEMPERATURE;
        }
    }

    public static String getOverlayName(String type) {
        return layerOf(type).overlay;
    }

    public static String getTitle(Context context, String type) {
        RadarLayer layer = layerOf(type);
        if (layer.titleRes != 0) {
            return context.getString(layer.titleRes);
        }
        return layer.name().charAt(0) + layer.name().substring(1).toLowerCase(Locale.US);
    }

    /**
     * Wind 0 km/h, 1 mph, else m/s; rain 0 mm, else in; pressure 1 inHg, 0 kPa / 2 kg/m² / 3 psi
     * none (the page lacks them), else mbar (= hPa).
     */
    public static String getMetric(Context context, String type) {
        switch (layerOf(type)) {
            case WIND:
                int wind = PrefHelper.getIntSPR("key_weather_wind_speed_unit", context, 0);
                return wind == 0 ? "km/h" : wind == 1 ? "mph" : "m/s";
            case RAIN:
                return PrefHelper.getIntSPR("key_weather_precipitation_unit", context, 0) == 0 ? "mm" : "in";
            case TEMPERATURE:
                // Same preference as Utils.isFahrenheit.
                return Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_fahrenheit_temperature", context)) ? "°F" : "°C";
            case PRESSURE:
                int pressure = PrefHelper.getIntSPR("key_weather_pressure_unit", context, 1);
                return pressure == 1 ? "inHg" : (pressure == 0 || pressure == 2 || pressure == 3) ? "" : "hPa";
            default:
                return "";
        }
    }

    /** "&metricX=<metric>" for the layer, or "" when it has no metric. */
    public static String getUrlParams(Context context, String type) {
        String metric = getMetric(context, type);
        String param = layerOf(type).metricParam;
        if (param == null || metric.isEmpty()) {
            return "";
        }
        try {
            return "&" + param + "=" + URLEncoder.encode(metric, "utf-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** The radar page at lat,lng with the stored layer, as RadarActivity loads it. */
    public static String buildRadarUrl(Context context, double lat, double lng) {
        String type = PrefHelper.getRadarType(context);
        return "https://radar.weather.example/en/radar-mobile?lat=" + lat + "&lng=" + lng
                + "&overlay=" + getOverlayName(type) + getUrlParams(context, type);
    }

    public static List<RadarType> createRadarTypes(Context context) {
        List<RadarType> list = new ArrayList<>();
        for (RadarLayer layer : RadarLayer.values()) {
            list.add(new RadarType(getTitle(context, layer.name()), layer.name(), layer.icon, layer.icon));
        }
        return list;
    }
}
