/*
 * Describes one radar option with a title, a type string and two int icons, one for the normal
 * state and one for the active state.
 */
package com.info.weather.forecast.model.radar;

public class RadarType {
    public String title, type;
    public int icon, iconActive;

    public RadarType(String title, String type, int icon, int iconActive) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
