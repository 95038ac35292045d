package manager;

import com.info.weather.forecast.atom.WeatherForecastFragment;

/**
 * Presenter of a forecast page: holds the page it serves.
 */
public class WeatherPresenter {
    private final WeatherForecastFragment view;

    public WeatherPresenter(WeatherForecastFragment view) {
        this.view = view;
    }
}
