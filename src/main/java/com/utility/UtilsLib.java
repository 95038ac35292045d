/*
 * Static shortcuts: the network check and the date formatting go through to Utils, while the
 * toast, the keyboard and the dp conversion call Android directly.
 */
package com.utility;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.info.weather.forecast.utility.Utils;

/**
 * Small UI and network helpers.
 */
public class UtilsLib {

    public static boolean isNetworkConnect(Context context) {
        return Utils.isNetworkConnected(context);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the view's window token, so the view has to be attached to a window for the keyboard to
     * be hidden.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Rounds to the nearest pixel; for example, 3 dp at density 1.5 gives 4.5, which rounds up to
     * 5.
     */
    public static int convertDPtoPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getDateTime(long millis, String pattern) {
        return Utils.formatDate(millis, pattern);
    }
}
