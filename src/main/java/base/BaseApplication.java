package base;

import android.app.Application;

/**
 * The app's Application base; network.BaseModule extends it.
 */
public class BaseApplication extends Application {
}
