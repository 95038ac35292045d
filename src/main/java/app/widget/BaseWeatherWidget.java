/*
 * Shared base for weather home-screen widgets that fetch data in the background and draw it
 * through a subclass's renderWidget. onReceive copies three boolean extras into fields before the
 * framework dispatches to onUpdate. Unless PARAM_UPDATE_FROM_MAIN was set, onUpdate first shows a
 * loading state, then posts a 15-second timeout on the main looper and starts an async fetch. The
 * timeout and the fetch callback race on dataDone: whichever runs first acts, and the other does
 * nothing. A successful result is saved per widget id and drawn through updateWidget, which
 * reloads the unit and clock preferences before each render.
 */
package app.widget;

import app.settings.DateTimeUtils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.info.weather.forecast.R;
import com.info.weather.forecast.activity.SettingUnitActivity;
import com.info.weather.forecast.atom.AsyncTaskGetWeatherData;
import com.info.weather.forecast.data.LocalAddrNameMgr;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.service.WidgetUpdateService;
import com.info.weather.forecast.utility.ErrorReporter;
import com.info.weather.forecast.utility.LocationPermissionUtils;
import com.info.weather.forecast.utility.Utils;

public abstract class BaseWeatherWidget extends AppWidgetProvider {

    /**
     * Either "C" or "F" once loadPrefs has run. Renderers treat stored temperatures as Fahrenheit
     * and convert them only when this is "C".
     */
    protected String tempUnit = "C";
    /**
     * Stays null until loadPrefs sets it to a degree sign plus the localized unit letter, so
     * renderers must run after loadPrefs.
     */
    protected String tempSuffix;
    /**
     * Either "12h" or "24h"; renderers compare against "12h" and fall back to the 24-hour pattern
     * for anything else.
     */
    protected String timeFormat = "12h";
    /**
     * Read from PARAM_REAL_LOCATION in onReceive and passed to the fetch task in onUpdate.
     */
    private boolean realLocation;
    private boolean gotResult;
    /**
     * Set by whichever of the timeout or the fetch callback runs first, so the other becomes a
     * no-op; onUpdate resets it for each new fetch.
     */
    private boolean dataDone;
    /**
     * When true, onUpdate skips the loading indicator, and the failure paths skip restoring the
     * refresh button.
     */
    private boolean fromMain;

    /**
     * A null intent yields the default instead of throwing.
     */
    private boolean readBoolExtra(Intent intent, String key, boolean defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        return intent.getBooleanExtra(key, defaultValue);
    }

    /**
     * Fires 15 s after onUpdate. If no result has arrived, it marks the fetch done so a late
     * result is ignored, and puts the refresh button back while the old content stays.
     */
    private void onDataTimeout(int[] appWidgetIds, Context context, AppWidgetManager appWidgetManager) {
        if (!dataDone) {
            Log.d("[wtapp][BaseWidgetPro]", "[" + this.hashCode() + "]: timeout get data");
            dataDone = true;
            if (!fromMain) {
                for (int i : appWidgetIds) {
                    partialUpdate(context, appWidgetManager, i, false);
                }
            }
        }
    }

    /**
     * Cancels the pending timeout so it cannot reset the view after a render. A null result is
     * treated as failure and only restores the refresh button; otherwise one object is stamped,
     * saved and rendered for every id.
     */
    private void onDataLoaded(Handler timeoutHandler, Context context, int[] appWidgetIds, Context appContext, AppWidgetManager appWidgetManager, WeatherObj weatherObj) {
        Log.d("[wtapp][BaseWidgetPro]", "[" + this.hashCode() + "]: complete: " + dataDone);
        if (!dataDone) {
            dataDone = true;
            timeoutHandler.removeCallbacksAndMessages(null);
            if (weatherObj != null) {
                // Stamped with the receive time; the clock widgets show this value, so their clock
                // reads the last fetch time rather than live time.
                weatherObj.setUpdatedTime(System.currentTimeMillis());
                weatherObj.setAddressFormatted(LocalAddrNameMgr.translateAddress(context, weatherObj.getAddressFormatted()));
                for (int id : appWidgetIds) {
                    // The key is the id in decimal, e.g. 42 becomes "42", which is the same key
                    // onUpdate reads back.
                    PrefHelper.saveWidgetWeatherData(appContext, id + "", weatherObj);
                    updateWidget(appContext, appWidgetManager, id, weatherObj, false);
                }
            } else if (!fromMain) {
                for (int i : appWidgetIds) {
                    partialUpdate(appContext, appWidgetManager, i, false);
                }
            }
        }
    }

    /**
     * The action is set to the widget id because the request code 346 is the same for every
     * widget. Without it, all widgets would share one PendingIntent, and FLAG_UPDATE_CURRENT would
     * overwrite the address extra.
     */
    protected PendingIntent buildSettingsIntent(Context mContext, int appWidgetId, String address_formatted) {
        Intent intent = new Intent(mContext, SettingUnitActivity.class); //Launch setting activity
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("key_weather_location_widget", address_formatted);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(mContext, 346, intent, Utils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Starts WidgetUpdateService for this single id with a real-location request and this class
     * name. Below API 26 it uses a plain service; on API 26–33 it uses a foreground service. On
     * API 34 and up it uses a foreground service only when the current-location preference is on
     * and location permission is held; otherwise it falls back to a broadcast update with
     * realLocation false.
     */
    protected PendingIntent buildReloadIntent(Context mContext, int appWidgetId, String action) {
        Intent intent = new Intent(mContext, WidgetUpdateService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PARAM_LIST_WIDGET_IDS", new int[]{appWidgetId});
        intent.putExtra("PARAM_REQ_REAL_LOC", true);
        intent.putExtra("PARAM_WIDGET_CLASS", this.getClass().getName());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                PrefHelper prefHelper = new PrefHelper();
                boolean currentLoc = prefHelper.getBooleanSPR("key_weather_current_loc", mContext);
                if (currentLoc && LocationPermissionUtils.hasLocationPermission(mContext)) {
                    return PendingIntent.getForegroundService(
                            mContext, appWidgetId + 1000, intent,
                            Utils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
                    );
                } else {
                    // Android 14: fallback giải pháp khác, KHÔNG dùng foreground service
                    return buildUpdateIntent(mContext, appWidgetId, false);
                }
            } else {
                // Android 8 .. 13
                return PendingIntent.getForegroundService(
                        mContext, appWidgetId + 1000, intent,
                        Utils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
                );
            }
        } else {
            // Android < 8: dùng service thường
            return PendingIntent.getService(
                    mContext, appWidgetId + 1000, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }
    }

    /**
     * Broadcasts ACTION_APPWIDGET_UPDATE for one id to this class. onReceive then reads
     * realLocation as PARAM_REAL_LOCATION, and onUpdate runs.
     */
    protected PendingIntent buildUpdateIntent(Context mContext, int appWidgetId, boolean realLocation) {
        Intent intent = new Intent(mContext, this.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        intent.putExtra("PARAM_REAL_LOCATION", realLocation);
        return PendingIntent.getBroadcast(mContext, appWidgetId + 1000, intent, Utils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    protected int getUtcOffset(WeatherObj weatherObj) {
        return DateTimeUtils.getOffsetMillis(weatherObj);
    }

    /**
     * Both preferences are stored as strings and parsed with Boolean.parseBoolean, so any value
     * other than "true" (case-insensitive) selects 24h and Celsius.
     */
    protected void loadPrefs(Context context) {
        boolean format12h = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_format_time_12h_option", context));
        if (format12h) {
            this.timeFormat = "12h";
        } else {
            this.timeFormat = "24h";
        }
        boolean isFahrenheitTemperatureDegree = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_fahrenheit_temperature", context));
        if (isFahrenheitTemperatureDegree) {
            this.tempUnit = "F";
            this.tempSuffix = "°" + context.getString(R.string.unit_temp_degree_f);
        } else {
            this.tempUnit = "C";
            this.tempSuffix = "°" + context.getString(R.string.unit_temp_degree_c);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, WeatherObj weatherObj, boolean isLoading);

    /**
     * Only toggles the refresh button and the spinner on top of the last full layout. This is used
     * when saved content should stay visible.
     */
    public void partialUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean isLoading) {
        RemoteViews rViews = new RemoteViews(context.getPackageName(), getLayoutId());
        if (isLoading) {
            rViews.setViewVisibility(R.id.widget_tiny_refresh, View.GONE);
            rViews.setViewVisibility(R.id.widget_tiny_fetching_data_progress, View.VISIBLE);
        } else {
            rViews.setViewVisibility(R.id.widget_tiny_refresh, View.VISIBLE);
            rViews.setViewVisibility(R.id.widget_tiny_fetching_data_progress, View.GONE);
        }
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, rViews);
    }

    /**
     * Preferences are reread on every render so a unit change shows up at the next draw. Any
     * exception from rendering, such as malformed data, is logged and swallowed, and the widget
     * keeps its previous content.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, WeatherObj weatherObj, boolean isLoading) {
        try {
            loadPrefs(context);
            renderWidget(context, appWidgetManager, appWidgetId, weatherObj, isLoading);
        } catch (Exception ex) {
            Log.d("[wtapp][BaseWidgetPro]", "update widget fail: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set before super.onReceive because that call is what dispatches to onUpdate. Missing
        // extras default to false, so a plain system update fetches without real location and
        // shows the loading state.
        this.realLocation = readBoolExtra(intent, "PARAM_REAL_LOCATION", false);
        this.gotResult = readBoolExtra(intent, "PARAM_GOT_RESULT", false);
        this.fromMain = readBoolExtra(intent, "PARAM_UPDATE_FROM_MAIN", false);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (appWidgetIds == null || appWidgetIds.length == 0) return;

        Log.d("[wtapp][BaseWidgetPro]",
                "[" + this.hashCode() + "]: widget update: " + this.getClass().getName() + ", num widget: " + appWidgetIds.length);

        if (!fromMain) {
            Log.d("[wtapp][BaseWidgetPro]",
                    "[" + this.hashCode() + "]: show refresh animation");
            for (int appId : appWidgetIds) {
                try {
                    WeatherObj saved = PrefHelper.getWidgetWeatherData(context, appId + "");
                    // With nothing saved, a full render with null draws placeholders plus the
                    // spinner; otherwise a partial update keeps the old content and only shows the
                    // spinner.
                    if (saved == null) {
                        updateWidget(context, appWidgetManager, appId, saved, true);
                    } else {
                        partialUpdate(context, appWidgetManager, appId, true);
                    }
                } catch (Exception ex) {
                    Log.d("[wtapp][BaseWidgetPro]",
                            "show refresh animation fail: " + appId, ex);
                    // Caught per widget, so one failing id does not stop the loading state for the
                    // rest.
                    ErrorReporter.recordCrash(ex);
                }
            }
        }

        // The fetch callback and the timeout outlive this call, so they are given the application
        // context.
        Context appContext = context.getApplicationContext();

        // Timeout để xử lý load quá lâu
        Handler timeoutHandler = new Handler(Looper.getMainLooper());
        timeoutHandler.postDelayed(() -> onDataTimeout(appWidgetIds, appContext, appWidgetManager), 15000);

        AsyncTaskGetWeatherData task = new AsyncTaskGetWeatherData(
                appContext,
                weatherObj -> onDataLoaded(timeoutHandler, context, appWidgetIds, appContext, appWidgetManager, weatherObj),
                this.realLocation
        );

        // Reset before the task starts so a true value left over from an earlier run cannot
        // swallow this result.
        dataDone = false;

        // Names for address translation are loaded alongside the fetch only when the translation
        // table is still empty.
        if (!LocalAddrNameMgr.hasData()) {
            task.setLoadNames(true);
        }

        // Chạy task ở background
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        Log.d("[wtapp][BaseWidgetPro]", "[" + this.hashCode() + "]: end onreceive");
    }
}
