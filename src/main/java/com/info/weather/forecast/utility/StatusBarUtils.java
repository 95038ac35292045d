package com.info.weather.forecast.utility;

import android.app.Activity;
import android.content.Context;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.info.weather.forecast.data.PrefHelper;

/**
 * Status bar colour and height, and the minutes since the app was first opened.
 */
public class StatusBarUtils {
    /** Colours the activity's status bar with the colour resource colorRes. */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /** The system status bar height in pixels, 0 where the system gives none. */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /** Whole minutes since the first app open (recorded now if it never was). */
    public static int getMinutesSinceFirstOpen(Context context) {
        long first = PrefHelper.getAndSetTimeOpenAppFirst(context);
        return (int) ((System.currentTimeMillis() - first) / 60000L);
    }
}
