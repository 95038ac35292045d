package manager;

/**
 * Navigation events between the home screen and its drawer. Each has an empty default, so a side
 * overrides only what it handles.
 */
public interface OnNavigationListener {
    default void onFragmentShown() {
    }

    default void onWeatherUpdated() {
    }

    default void onFragmentHidden() {
    }
}
