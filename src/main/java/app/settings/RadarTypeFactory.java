/*
 * Builds the fixed list of map layer choices: eleven RadarType entries, each pairing a localized
 * label with a key string taken from a RadarKind constant's name, an icon drawable and a thumbnail
 * drawable. The list is raw-typed and keeps insertion order. A fresh list is built on every call.
 */
package app.settings;

import android.content.Context;

import com.info.weather.forecast.R;
import com.info.weather.forecast.model.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public abstract class RadarTypeFactory {

    public static List createRadarTypes(Context context) {
        List list = new ArrayList();
        // RadarKind does not override toString, so the key is the constant's name, such as
        // "TEMPERATURE"; renaming a constant changes the key.
        list.add(new RadarType(context.getString(R.string.layer_temperature), RadarKind.TEMPERATURE.toString(), R.drawable.ic_layer_temperature, R.drawable.img_temperature_thumbnail));
        list.add(new RadarType(context.getString(R.string.layer_apparenttemperature), RadarKind.APPARENT_TEMPERATURE.toString(), R.drawable.ic_layer_apparenttemperature, R.drawable.img_apparenttemp_thumbnail));
        list.add(new RadarType(context.getString(R.string.layer_precipitation_radar), RadarKind.RADAR.toString(), R.drawable.ic_layer_precipitation_map, R.drawable.img_radar_thumbnail));
        // Shares the icon and thumbnail of the precipitation radar entry above, so only the label
        // and key tell the two apart.
        list.add(new RadarType(context.getString(R.string.layer_precipitationintensity), RadarKind.PRECIPITATION_RATE.toString(), R.drawable.ic_layer_precipitation_map, R.drawable.img_radar_thumbnail));
        list.add(new RadarType(context.getString(R.string.layer_layer_wind_speed), RadarKind.WIND_SPEED.toString(), R.drawable.ic_layer_wind_speed, R.drawable.img_wind_speed_thumnbail));
        list.add(new RadarType(context.getString(R.string.layer_wind_gust), RadarKind.WIND_GUST.toString(), R.drawable.ic_layer_wind_gust, R.drawable.img_wind_gust_thumnbail));
        list.add(new RadarType(context.getString(R.string.layer_dew_point), RadarKind.DEW_POINT.toString(), R.drawable.ic_layer_dew_point, R.drawable.img_dew_point_thumnbail));
        list.add(new RadarType(context.getString(R.string.layer_uv_index), RadarKind.UV_INDEX.toString(), R.drawable.ic_layer_uv_index, R.drawable.img_uv_index_thumnbail));
        list.add(new RadarType(context.getString(R.string.layer_pressure), RadarKind.SEA_LEVEL_PRESSURE.toString(), R.drawable.ic_layer_pressure, R.drawable.img_pressure_thumnbail));
        // The regex "\\:" matches a literal colon, so a label such as "Ozone:" becomes "Ozone";
        // every colon in the string is removed.
        list.add(new RadarType(context.getString(R.string.layers_ozone).replaceAll("\\:", ""), RadarKind.OZONE.toString(), R.drawable.ic_layer_ozone, R.drawable.img_ozone_thumnbail));
        list.add(new RadarType(context.getString(R.string.layer_amoji), RadarKind.EMOJI.toString(), R.drawable.ic_layer_amoji, R.drawable.img_amoji));
        return list;
    }

    /**
     * Only the constant names are used, as keys; ordinal values play no part above.
     */
    enum RadarKind {
        TEMPERATURE,
        APPARENT_TEMPERATURE,
        RADAR,
        PRECIPITATION_RATE,
        WIND_SPEED,
        WIND_GUST,
        DEW_POINT,
        UV_INDEX,
        SEA_LEVEL_PRESSURE,
        OZONE,
        EMOJI
    }
}
