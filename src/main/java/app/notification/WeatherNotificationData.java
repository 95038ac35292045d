/*
 * Serializable holder of display-ready values for the status bar notification, filled by
 * StatusBarNotifier.buildData and read by showStatusBar. The strings come already formatted, with
 * the unit, the percent sign position, the clock pattern and the translated summary applied, so
 * the renderer only places them.
 */
package app.notification;

import java.io.Serializable;

public class WeatherNotificationData implements Serializable {
    /**
     * Chooses between the primary and secondary small-icon sets in showStatusBar.
     */
    private boolean fahrenheit;
    private String time;
    private String temperature;
    /**
     * This is not the shown temperature. Negatives in range are remapped (e.g. -12 °C stored as
     * 72) to index the small icon, while temperature holds the signed text.
     */
    private int temperatureValue;
    private String humidity;
    private String summary;
    private String icon;
    private String address;

    public String getAddress() {
        return address;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getIcon() {
        return icon;
    }

    public String getSummary() {
        return summary;
    }

    public String getTemperature() {
        return temperature;
    }

    public int getTemperatureValue() {
        return temperatureValue;
    }

    public String getTime() {
        return time;
    }

    public boolean isFahrenheit() {
        return fahrenheit;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setFahrenheit(boolean fahrenheit) {
        this.fahrenheit = fahrenheit;
    }

    public void setTemperatureValue(int temperatureValue) {
        this.temperatureValue = temperatureValue;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
